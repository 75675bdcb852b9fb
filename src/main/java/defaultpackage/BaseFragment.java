package defaultpackage;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.melbera.camera.model.ThumbnailBean;
import com.melbera.camera.ui.gallery.ListGridAdapter;
import com.melbera.camera.ui.image.PicturePreviewActivity;

/**
 * Base of the app's pages (the home feed, the gallery's pages). A page's host asks it to refresh
 * when the page comes into view; work that finishes off the UI thread is handed back to it only
 * while the page is still attached. The gallery screen talks to its pages through the other
 * members; a page that has no grid, no selection or no keys of its own keeps the defaults.
 */
public class BaseFragment extends Fragment {

    /** Brings the page up to date; pages that show changing data override it. */
    public void refresh() {
    }

    /** Runs the task on the UI thread, unless the page has left its activity. */
    public void runOnUiSafely(final Runnable task) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    task.run();
                }
            }
        });
    }

    /** Re-enables the page after it was refused, e.g. once storage access is granted. */
    public void setSelectable(boolean selectable) {
    }

    /** The page's thumbnail grid, if it shows one. */
    public ListGridAdapter getAdapter() {
        return null;
    }

    /** True when the page handled the back button itself. */
    public boolean onBackClicked(View view) {
        return false;
    }

    public void onCancelClicked(View view) {
    }

    public void onShareClicked(View view) {
    }

    public void onDeleteClicked(View view) {
    }

    /** The number of items the page lists. */
    public int getTotalCount() {
        return 0;
    }

    public void refreshOnStart() {
    }

    /** Opens the item in the preview; its result returns to the screen under requestCode. */
    public void pickThumbnail(ThumbnailBean thumbnail, int requestCode) {
        Intent intent = new Intent(getActivity(), PicturePreviewActivity.class);
        intent.setData(thumbnail.getUri());
        getActivity().startActivityForResult(intent, requestCode);
    }

    /** True when the page handled the key itself. */
    public boolean handleKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
