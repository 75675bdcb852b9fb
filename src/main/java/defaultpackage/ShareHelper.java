package defaultpackage;

import android.content.Context;
import android.content.Intent;

import com.melbera.camera.R;

/**
 * Opens the system share sheet with a text about the app (or the given text).
 */
public class ShareHelper {

    private final Context context;
    private final String text;
    private String source;

    public ShareHelper(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    /** Where the share was started from, reported with the share event. */
    public void setSource(String source) {
        this.source = source;
    }

    public void show() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text != null ? text : context.getString(R.string.share_app_text));
        Intent chooser = Intent.createChooser(send, context.getString(R.string.share_title));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        Analytics.logEvent("share_" + source);
    }
}
