/*
 * Adapts a list of media folders for an AdapterView, building each row in code as a cover, a name
 * with the item count, and a check mark. Checked rows are kept as a set of positions apart from
 * the folder objects, and getCheckedFolders maps them back to folders in list order. The check
 * mark shows only in selection mode, and both setSelectionMode and setChecked refresh the list.
 */
package com.melbera.camera.ui.gallery;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbera.camera.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import defaultpackage.MediaThumbnailLoader;

/** The gallery's folder list: a cover, the name and the item count of each folder, checkable. */
public class FolderListAdapter extends BaseAdapter {

    /** A folder holding media: its path, name, newest item as cover, and how many items. */
    public static class Folder {
        public final String path;
        public final String name;
        public final String coverPath;
        /**
         * The only field that can change after construction; getView shows it in brackets after
         * the name.
         */
        public int count;

        public Folder(String path, String name, String coverPath) {
            this.path = path;
            this.name = name;
            this.coverPath = coverPath;
        }
    }

    private final Context context;
    /**
     * Kept by reference, not copied, so the caller's changes show after notifyDataSetChanged.
     */
    private final ArrayList<Folder> folders;
    /**
     * Holds row positions; getCheckedFolders skips any position not below the current folder
     * count.
     */
    private final Set<Integer> checked = new HashSet<>();
    private boolean selectionMode;

    public FolderListAdapter(Context context, ArrayList<Folder> folders) {
        this.context = context;
        this.folders = folders;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /** Leaving selection mode unchecks every folder. */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            checked.clear();
        }
        notifyDataSetChanged();
    }

    public void setChecked(int position, boolean check) {
        if (check) {
            checked.add(position);
        } else {
            checked.remove(position);
        }
        notifyDataSetChanged();
    }

    public boolean isChecked(int position) {
        return checked.contains(position);
    }

    /**
     * Walks positions in order, so the result follows the list order, not the order of checking:
     * checking 5 then 1 gives folders 1 then 5.
     */
    public ArrayList<Folder> getCheckedFolders() {
        ArrayList<Folder> list = new ArrayList<>();
        for (int i = 0; i < folders.size(); i++) {
            if (checked.contains(i)) {
                list.add(folders.get(i));
            }
        }
        return list;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Folder getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, matching the positions stored in checked.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // One size drives the row: with 120 pixels the cover is 120 square, the name is padded 30
        // on the left and the check mark is 40 square.
        int size = context.getResources().getDimensionPixelSize(R.dimen.gallery_folder_cover_size);
        // A recycled row is used as it is; its children are later read by index (0 cover, 1 name,
        // 2 check), so the build order below must stay the same.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setTextColor(Color.BLACK);
            name.setPadding(size / 4, 0, 0, 0);
            // Zero width with weight 1 lets the name take the free width and pushes the check mark
            // to the row's end.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            ImageView check = new ImageView(context);
            check.setImageResource(R.drawable.gallery_check);
            row.addView(check, new LinearLayout.LayoutParams(size / 3, size / 3));
        }
        Folder folder = folders.get(position);
        MediaThumbnailLoader.getInstance().displayImage(folder.coverPath, 0, (ImageView) row.getChildAt(0), true);
        ((TextView) row.getChildAt(1)).setText(folder.name + " (" + folder.count + ")");
        // INVISIBLE rather than GONE keeps the check mark's space, so the name's width does not
        // change when checking.
        row.getChildAt(2).setVisibility(selectionMode && checked.contains(position) ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
