/*
 * Builds a plain dialog in code: the Builder collects string resource ids and click listeners, and
 * create lays out a white vertical panel with an optional title and message and a right-aligned
 * row of buttons. A resource id of 0 means that part is left out. Each button calls its listener
 * with the dialog and its DialogInterface button constant, then dismisses the dialog.
 */
package defaultpackage;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A small dialog with a title, a message and up to two buttons, made by its Builder. */
public class PopupDialog extends Dialog {

    private PopupDialog(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private final Activity activity;
        /**
         * The title, message and button texts are string resource ids; the default of 0 means not
         * set.
         */
        private int title;
        private int message;
        private int positiveText;
        private int negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Each call to create makes a new dialog and new views, so the builder can be reused.
         */
        public PopupDialog create() {
            PopupDialog dialog = new PopupDialog(activity);
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            // 16 dp converted to pixels for the current screen density.
            int padding = DensityUtil.dpToPx(activity, 16);
            layout.setPadding(padding, padding, padding, padding);
            if (title != 0) {
                TextView titleView = new TextView(activity);
                titleView.setText(title);
                // TextView.setTextSize(float) takes scaled pixels, so this size follows the user's
                // font size setting.
                titleView.setTextSize(18);
                titleView.setTextColor(Color.BLACK);
                layout.addView(titleView);
            }
            if (message != 0) {
                TextView messageView = new TextView(activity);
                messageView.setText(message);
                messageView.setTextColor(Color.DKGRAY);
                layout.addView(messageView);
            }
            // The row is added even when both buttons are left out, in which case it stays empty.
            LinearLayout buttons = new LinearLayout(activity);
            buttons.setGravity(Gravity.END);
            // The negative button is added first so it sits left of the positive one; the row's
            // gravity pushes both to the end side.
            addButton(dialog, buttons, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            addButton(dialog, buttons, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            layout.addView(buttons);
            dialog.setContentView(layout);
            return dialog;
        }

        private void addButton(final PopupDialog dialog, LinearLayout buttons, int text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // A button without text is not created, so its listener is never called.
            if (text == 0) {
                return;
            }
            Button button = new Button(activity);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // Dismissal follows the listener on every click, including when no listener
                    // was given.
                    dialog.dismiss();
                }
            });
            buttons.addView(button);
        }
    }
}
