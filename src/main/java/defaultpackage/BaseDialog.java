package defaultpackage;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * A message dialog with a title, a message and one confirm button; the subclass sets the content
 * and finds these views.
 */
public class BaseDialog extends Dialog {

    protected TextView titleView;
    protected TextView messageView;
    protected Button okButton;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setConfirmButton(String text, View.OnClickListener listener) {
        okButton.setText(text);
        okButton.setOnClickListener(listener);
    }
}
