package defaultpackage;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Applies the app's typefaces to text views: titles bold, body text regular.
 */
public class FontUtils {

    public static void applyTitleFont(TextView textView) {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public static void applyTextFont(TextView textView) {
        textView.setTypeface(Typeface.DEFAULT);
    }
}
