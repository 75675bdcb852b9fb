package defaultpackage;

import android.app.Activity;
import android.widget.Toast;

import com.melbera.camera.R;

/**
 * Shows the one-time tip of a beauty tool: 1 repair, 2 teeth, 3 hair, 4 lip, 5 tail, 6 mopi,
 * 7 whiten, 8 eyes (the guide's messages). Other types show nothing.
 */
public class TipHelper {

    private static final int[] MESSAGES = {
            R.string.guide_message_healing, R.string.guide_message_whiten, R.string.guide_message_hair,
            R.string.guide_message_lipstick, R.string.guide_message_taller, R.string.guide_message_smooth,
            R.string.guide_message_glow, R.string.guide_message_eye};

    private final Activity activity;

    public TipHelper(Activity activity) {
        this.activity = activity;
    }

    public void show(int type) {
        if (type >= 1 && type <= MESSAGES.length) {
            Toast.makeText(activity, MESSAGES[type - 1], Toast.LENGTH_LONG).show();
        }
    }
}
