package defaultpackage;

/** Broadcast actions of the app. */
public class IntentActions {
    public static final String ACTION_BROADCAST = "com.melbera.camera.action.BROADCAST";
}
