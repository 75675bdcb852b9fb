/*
 * Builds the gallery's first page. It queries the media store for images and, depending on the
 * gallery's pick mode, for videos as well, sorts them newest first, and has the gallery activity
 * group them by date into rows of four for a ListGridAdapter. onCreateView builds the list and
 * loads it once; the justLoaded flag makes the very next refreshOnStart skip a second load. Later
 * starts, turning selection on and returning from another activity all reload. Back, cancel, share
 * and delete act on the adapter's selected items, and delete asks the refresh listener to reload
 * this page's tab.
 */
package defaultpackage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melbera.camera.model.ThumbnailBean;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.melbera.camera.ui.gallery.ListGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * The gallery's first page: every photo and video of the device's media store that the launch
 * mode accepts, newest first, grouped by date in a grid.
 */
public class AlbumFragment extends BaseFragment {
    /**
     * Thumbnails per grid row, passed both to the date grouping and to the adapter so that the
     * rows and the sections agree.
     */
    protected static final int COLUMNS = 4;

    protected final OnItemCheckListener checkListener;
    protected final PageRefreshListener refreshListener;
    protected ListView gridList;
    protected ListGridAdapter adapter;
    /**
     * The last loaded list. getTotalCount reads its size, so before the first load it is an empty
     * list, not null.
     */
    protected ArrayList<ThumbnailBean> thumbnails = new ArrayList<>();
    /**
     * Set after the load in onCreateView and cleared by the next refreshOnStart, so a start that
     * comes straight after creation does not query the media store a second time.
     */
    private boolean justLoaded;

    public AlbumFragment(OnItemCheckListener checkListener, PageRefreshListener refreshListener) {
        this.checkListener = checkListener;
        this.refreshListener = refreshListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // gridList must be assigned before refresh, because refresh does nothing while it is null.
        gridList = newList();
        refresh();
        justLoaded = true;
        return gridList;
    }

    /**
     * The adapter draws each row of this list as a grid row, so the list itself shows no divider,
     * no visible selector and a transparent cache hint.
     */
    protected ListView newList() {
        ListView list = new ListView(getActivity());
        list.setDivider(null);
        list.setSelector(android.R.color.transparent);
        list.setCacheColorHint(Color.TRANSPARENT);
        return list;
    }

    /** The page's index on the gallery screen. */
    protected int getPagePosition() {
        // Passed to the adapter and to the refresh listener, so it must match the tab index this
        // page occupies.
        return 0;
    }

    protected GalleryActivity getGallery() {
        return (GalleryActivity) getActivity();
    }

    @Override
    public void refresh() {
        // Before onCreateView there is no list to fill, so no query runs. A null folder loads
        // items from all folders.
        if (gridList != null) {
            showThumbnails(loadThumbnails(null));
        }
    }

    @Override
    public void refreshOnStart() {
        // After creation justLoaded is true, so the first start skips the reload and clears the
        // flag; each start after that reloads.
        if (!justLoaded) {
            refresh();
        }
        justLoaded = false;
    }

    @Override
    public void setSelectable(boolean selectable) {
        // Only turning selection on reloads; turning it off leaves the current items in place.
        if (selectable) {
            refresh();
        }
    }

    protected void showThumbnails(ArrayList<ThumbnailBean> list) {
        thumbnails = list;
        // One timestamp is shared by the grouping and the adapter, so both judge the current date
        // from the same instant.
        long now = System.currentTimeMillis();
        // Passed to groupThumbnailsByDate and then to the adapter; a LinkedHashMap keeps its keys
        // in insertion order.
        LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
        ArrayList<Object> items = getGallery().groupThumbnailsByDate(list, counts, new CalendarDate(now), COLUMNS);
        // The adapter is built once, with the selection listener and page index. Later loads only
        // swap its data, so the list keeps the same adapter.
        if (adapter == null) {
            adapter = new ListGridAdapter(items, counts, COLUMNS, getGallery(), now);
            adapter.setSelectionListener(checkListener);
            adapter.setListPosition(getPagePosition());
            gridList.setAdapter(adapter);
        } else {
            adapter.setData(items, counts, now);
        }
    }

    /**
     * Photos and videos of the media store, newest first; with a folder only those in it. The
     * gallery's pick mode chooses the kinds: "0" all, "1" still photos, "2" videos, "3" photos,
     * GIFs and videos, "4" photos and GIFs.
     */
    protected ArrayList<ThumbnailBean> loadThumbnails(String folder) {
        String pickMode = getGallery().getPickMode();
        ArrayList<ThumbnailBean> list = new ArrayList<>();
        // For example, mode "1" queries images without GIFs and no videos, and mode "3" queries
        // images with GIFs and then videos. A mode outside "0" to "4", null included, gets images
        // with GIFs and no videos.
        if (!"2".equals(pickMode)) {
            boolean gifs = !"1".equals(pickMode);
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.ORIENTATION,
                    gifs, folder, list);
        }
        if ("0".equals(pickMode) || "2".equals(pickMode) || "3".equals(pickMode)) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DURATION,
                    false, folder, list);
        }
        // Sorted by dateTaken, largest first, over the results of both queries, so photos and
        // videos interleave by time.
        Collections.sort(list, new Comparator<ThumbnailBean>() {
            @Override
            public int compare(ThumbnailBean a, ThumbnailBean b) {
                return Long.compare(b.getDateTaken(), a.getDateTaken());
            }
        });
        return list;
    }

    private void query(Uri uri, String extraColumn, boolean gifs, String folder, ArrayList<ThumbnailBean> out) {
        // The reads below use these column positions: 0 id, 1 path, 2 MIME type, 3 date taken, 4
        // date modified, 5 the extra column (orientation for images, duration for videos).
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.MediaColumns.DATE_MODIFIED, extraColumn};
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor cursor;
        try {
            // Without storage permission the query throws SecurityException. That kind then adds
            // nothing, and the page shows whatever the other query found.
            cursor = resolver.query(uri, projection, null, null, null);
        } catch (SecurityException e) {
            return;
        }
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                int type = MediaType.fromMimeType(cursor.getString(2));
                // Skipped: rows without a path, GIFs when gifs is false, and, with a folder, files
                // whose parent directory is not exactly that folder, so files in subfolders are
                // left out.
                if (path == null || (!gifs && type == MediaType.GIF)
                        || (folder != null && !folder.equals(new File(path).getParent()))) {
                    continue;
                }
                boolean video = type == MediaType.VIDEO;
                // Column 5 is a duration only for a video. For an image it is the orientation,
                // which is read into the degree below.
                ThumbnailBean bean = new ThumbnailBean(path, path, false, path, video ? cursor.getLong(5) : 0, type);
                // Share and delete use this content URI, built from the row id.
                bean.setUri(ContentUris.withAppendedId(uri, cursor.getLong(0)));
                bean.setDegree(video ? 0 : cursor.getInt(5));
                long taken = cursor.getLong(3);
                // DATE_TAKEN is in milliseconds and DATE_MODIFIED in seconds, so a missing or zero
                // taken date falls back to modified times 1000. For example, modified 1,000 gives
                // 1,000,000.
                bean.setDateTaken(taken > 0 ? taken : cursor.getLong(4) * 1000);
                out.add(bean);
            }
        } finally {
            // Closing in finally releases the cursor even when a read throws partway through the
            // loop.
            cursor.close();
        }
    }

    @Override
    public ListGridAdapter getAdapter() {
        return adapter;
    }

    @Override
    public int getTotalCount() {
        return thumbnails.size();
    }

    /** Clears the section checks; the checked items stay. */
    public void resetSelection() {
        // No adapter exists before the view is built, so there is nothing to clear.
        if (adapter != null) {
            adapter.clearSectionSelection();
        }
    }

    @Override
    public boolean onBackClicked(View view) {
        // In selection mode, back only leaves that mode and returns true. Otherwise false lets the
        // caller handle back as usual.
        if (adapter != null && adapter.isSelectionMode()) {
            getGallery().exitListGridSelectMode(adapter);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        // onBackClicked does not read its view, so null is passed.
        return keyCode == KeyEvent.KEYCODE_BACK && onBackClicked(null);
    }

    @Override
    public void onCancelClicked(View view) {
        onBackClicked(view);
    }

    @Override
    public void onShareClicked(View view) {
        if (adapter == null) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        // One content URI per selected item. With nothing selected, no chooser opens.
        for (ThumbnailBean bean : adapter.getSelectedBeans()) {
            uris.add(bean.getUri());
        }
        if (uris.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The selection can mix images and videos, so the type is left fully open.
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public void onDeleteClicked(View view) {
        if (adapter != null) {
            delete(adapter.getSelectedBeans());
            getGallery().exitListGridSelectMode(adapter);
        }
        // Runs even when there is no adapter, so every delete press reloads this tab.
        refreshListener.onTabRefresh(getPagePosition());
    }

    /** Removes the items from the media store and from storage. */
    protected void delete(ArrayList<ThumbnailBean> beans) {
        ContentResolver resolver = getActivity().getContentResolver();
        for (ThumbnailBean bean : beans) {
            // The media store row is removed by URI and the file by path. The loop goes on to the
            // next item whatever either call returns.
            resolver.delete(bean.getUri(), null, null);
            new File(bean.getPath()).delete();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from an activity started here reloads the list, whatever the request or
        // result code.
        refresh();
    }
}
