package defaultpackage;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.melbera.camera.ui.collage.CollageActivity;
import com.melbera.camera.ui.entrance.EntranceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the app's open screens: whether the home screen is open, and which open screen takes a
 * store item that the user applies (filter 1, sticker 3, background 4, template 5, GIF 6). With no
 * such screen open, callers open the gallery's pick flow for the item instead. The application
 * attaches it at its start.
 */
public class ActivityRouter implements Application.ActivityLifecycleCallbacks {

    public static Class<?> homeActivity = EntranceActivity.class;

    private static final ActivityRouter instance = new ActivityRouter();

    /** Created and not yet destroyed, oldest first. */
    private final List<Activity> openActivities = new ArrayList<>();

    public static ActivityRouter getInstance() {
        return instance;
    }

    /** Follows the application's activities from its start, when none is open. */
    public void attach(Application application) {
        openActivities.clear();
        application.registerActivityLifecycleCallbacks(this);
    }

    public boolean isHomeActive() {
        for (Activity activity : openActivities) {
            if (activity.getClass() == homeActivity && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /** The open screen that takes an item of this type, the latest opened first; null for none. */
    public Class<?> getTargetActivity(int type) {
        for (int i = openActivities.size() - 1; i >= 0; i--) {
            Activity activity = openActivities.get(i);
            if (!activity.isFinishing() && takes(activity, type)) {
                return activity.getClass();
            }
        }
        return null;
    }

    /**
     * The collage screen takes filters, stickers and GIFs through its store events, and templates
     * only while its template bar is up.
     */
    private static boolean takes(Activity screen, int type) {
        return screen instanceof CollageActivity && (type == 1 || type == 3 || type == 6
                || type == 5 && ((CollageActivity) screen).takesTemplates());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        openActivities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        openActivities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
