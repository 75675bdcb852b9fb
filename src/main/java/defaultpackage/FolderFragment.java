/*
 * Builds two stacked lists, folders and the open folder's items, and switches between them by
 * visibility, with viewMode and currentFolderIndex recording which one shows. Folders are rebuilt
 * by grouping thumbnails by their parent directory, so onCreateView must run before reloadFolders
 * does any work. Folder checks live in folderAdapter and are reported through checkListener, while
 * checks of an open folder's items go through the superclass adapter. Back, delete and select-all
 * act on whichever list is showing.
 */
package defaultpackage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.melbera.camera.model.ThumbnailBean;
import com.melbera.camera.ui.gallery.FolderListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The gallery's second page: the folders that hold photos and videos (view mode 0); a tapped
 * folder opens as a date-grouped grid of its items (view mode 1). A long press checks folders.
 */
public class FolderFragment extends AlbumFragment {
    public ListView folderList;
    private final ArrayList<FolderListAdapter.Folder> folders = new ArrayList<>();
    private FolderListAdapter folderAdapter;
    private int viewMode;
    private int currentFolderIndex;

    public FolderFragment(OnItemCheckListener checkListener, PageRefreshListener refreshListener) {
        super(checkListener, refreshListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both lists share one FrameLayout; openFolder and showFolderList toggle which of them is
        // visible.
        FrameLayout root = new FrameLayout(getActivity());
        folderList = newList();
        folderAdapter = new FolderListAdapter(getActivity(), folders);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap toggles the folder's check instead of opening it, then
                // reports the new checked count.
                if (folderAdapter.isSelectionMode()) {
                    folderAdapter.setChecked(position, !folderAdapter.isChecked(position));
                    reportFolderChecks();
                } else {
                    openFolder(position);
                }
            }
        });
        folderList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the first long press turns on selection mode and shows the check panel;
                // later long presses just check one more folder.
                if (!folderAdapter.isSelectionMode()) {
                    folderAdapter.setSelectionMode(true);
                    checkListener.onCheckPanelToggle(true);
                }
                folderAdapter.setChecked(position, true);
                reportFolderChecks();
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        // gridList shows an open folder's items; it starts hidden because the page opens in view
        // mode 0.
        gridList = newList();
        gridList.setVisibility(View.GONE);
        root.addView(folderList);
        root.addView(gridList);
        // Fills the folder list now that folderList exists; earlier calls return at the null check
        // below.
        reloadFolders(false);
        return root;
    }

    @Override
    protected int getPagePosition() {
        // Position 1 is this page in the gallery pager; onDeleteClicked passes it on when asking
        // for a refresh.
        return 1;
    }

    /** 0 while the folder list shows, 1 while a folder is open. */
    public int getViewMode() {
        return viewMode;
    }

    public int getCurrentFolderIndex() {
        return currentFolderIndex;
    }

    public String getFolderTitle(int index) {
        return index >= 0 && index < folders.size() ? folders.get(index).name : "";
    }

    /** Lists the folders again; with refreshFolder also the open folder's items. */
    public void reloadFolders(boolean refreshFolder) {
        if (folderList == null) {
            return;
        }
        // Folders are keyed by full parent path, so two folders with the same name in different
        // places stay apart, and the LinkedHashMap keeps them in the order of their first
        // thumbnail. Example: /a/x/1.jpg, /b/x/2.jpg, /a/x/3.jpg give /a/x with count 2, then /b/x
        // with count 1.
        LinkedHashMap<String, FolderListAdapter.Folder> byPath = new LinkedHashMap<>();
        for (ThumbnailBean bean : loadThumbnails(null)) {
            File parent = new File(bean.getPath()).getParentFile();
            // A file with no parent directory is grouped under "/", which also becomes that
            // folder's name.
            String path = parent == null ? "/" : parent.getPath();
            FolderListAdapter.Folder folder = byPath.get(path);
            if (folder == null) {
                // A folder is created from its first thumbnail, whose path is passed as the third
                // argument.
                folder = new FolderListAdapter.Folder(path, parent == null ? path : parent.getName(), bean.getPath());
                byPath.put(path, folder);
            }
            folder.count++;
        }
        folders.clear();
        folders.addAll(byPath.values());
        folderAdapter.notifyDataSetChanged();
        if (viewMode == 1) {
            // If the open folder's index is now past the end, for example index 2 when only 2
            // folders remain, the page falls back to the folder list.
            if (currentFolderIndex >= folders.size()) {
                showFolderList();
            } else if (refreshFolder) {
                showThumbnails(loadThumbnails(folders.get(currentFolderIndex).path));
            }
        }
    }

    private void openFolder(int position) {
        // The index is kept so reloadFolders can refresh this folder and the title can be
        // restored.
        currentFolderIndex = position;
        viewMode = 1;
        showThumbnails(loadThumbnails(folders.get(position).path));
        folderList.setVisibility(View.GONE);
        gridList.setVisibility(View.VISIBLE);
        getGallery().updateTitleForPosition(1, position);
    }

    private void showFolderList() {
        viewMode = 0;
        gridList.setVisibility(View.GONE);
        folderList.setVisibility(View.VISIBLE);
        // Passes the last open folder's index with mode 0.
        getGallery().updateTitleForPosition(0, currentFolderIndex);
    }

    private void reportFolderChecks() {
        int count = folderAdapter.getCheckedFolders().size();
        checkListener.onCheckedCountChanged(count > 0, count);
    }

    @Override
    public void refresh() {
        reloadFolders(true);
    }

    @Override
    public int getTotalCount() {
        // Counts folders while the list shows, else whatever the superclass counts for the open
        // folder.
        return viewMode == 0 ? folders.size() : super.getTotalCount();
    }

    /** Clears the checks of the open folder's sections. */
    public void clearSelection() {
        // In view mode 0 this does nothing; folder checks are cleared only by resetSelection.
        if (viewMode == 1) {
            super.resetSelection();
        }
    }

    /** Leaves selection mode. */
    @Override
    public void resetSelection() {
        // Folder selection and item selection are each left only when their adapter exists and is
        // in selection mode; only the folder case hides the check panel.
        if (folderAdapter != null && folderAdapter.isSelectionMode()) {
            getGallery().exitFolderSelectMode(folderAdapter);
            checkListener.onCheckPanelToggle(false);
        }
        if (adapter != null && adapter.isSelectionMode()) {
            getGallery().exitListGridSelectMode(adapter);
        }
    }

    /** Checks every folder, or every item of the open folder; false unchecks them. */
    public void setSelectMode(boolean select) {
        if (viewMode == 1) {
            if (adapter != null) {
                adapter.selectAll(select);
            }
            return;
        }
        // Sets every folder's check one by one, then reports the total once.
        for (int i = 0; i < folders.size(); i++) {
            folderAdapter.setChecked(i, select);
        }
        reportFolderChecks();
    }

    @Override
    public boolean onBackClicked(View view) {
        // Back is handled in order: the superclass first, then leaving folder selection, then
        // closing an open folder; false leaves it to the caller.
        if (super.onBackClicked(view)) {
            return true;
        }
        if (folderAdapter != null && folderAdapter.isSelectionMode()) {
            resetSelection();
            return true;
        }
        if (viewMode == 1) {
            showFolderList();
            return true;
        }
        return false;
    }

    @Override
    public void onDeleteClicked(View view) {
        // With the folder list showing, every item of each checked folder is loaded and deleted
        // together, then selection is left and this page asks to be refreshed.
        if (viewMode == 0 && folderAdapter != null) {
            ArrayList<ThumbnailBean> beans = new ArrayList<>();
            for (FolderListAdapter.Folder folder : folderAdapter.getCheckedFolders()) {
                beans.addAll(loadThumbnails(folder.path));
            }
            delete(beans);
            resetSelection();
            refreshListener.onTabRefresh(getPagePosition());
        } else {
            super.onDeleteClicked(view);
        }
    }
}
