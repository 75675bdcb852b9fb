package defaultpackage;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base of the app's pages (the home feed, the gallery's pages). A page's host asks it to refresh
 * when the page comes into view; work that finishes off the UI thread is handed back to it only
 * while the page is still attached.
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
}
