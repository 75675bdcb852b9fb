package defaultpackage;

import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the app's typefaces to text views: titles and buttons bold, other text regular. The
 * app ships no font files, so these are the system typefaces.
 */
public class FontUtils {

    public static final Typeface REGULAR = Typeface.DEFAULT;
    public static final Typeface BOLD = Typeface.DEFAULT_BOLD;

    public static void applyTitleFont(TextView... textViews) {
        apply(BOLD, textViews);
    }

    public static void applyBoldFont(TextView... textViews) {
        apply(BOLD, textViews);
    }

    public static void applyTextFont(TextView... textViews) {
        apply(REGULAR, textViews);
    }

    public static void applyFont(TextView... textViews) {
        apply(REGULAR, textViews);
    }

    /** Sets the regular typeface on every text view of a dialog that is showing. */
    public static void applyDialogFont(Dialog dialog) {
        if (dialog.getWindow() != null) {
            applyToTree(dialog.getWindow().getDecorView());
        }
    }

    private static void applyToTree(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(REGULAR);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyToTree(group.getChildAt(i));
            }
        }
    }

    private static void apply(Typeface typeface, TextView... textViews) {
        for (TextView textView : textViews) {
            if (textView != null) {
                textView.setTypeface(typeface);
            }
        }
    }
}
