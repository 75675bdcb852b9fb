/*
 * Builds a dialog telling the user the installed version is too old, with a button that opens the
 * app's store page and analytics events for display, download and cancel. The constructors call
 * initViews, which inflates the layout, wires the button, and builds the title icon and a message
 * whose digit characters are replaced by drawables.
 */
package defaultpackage;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melbera.camera.R;

public class LowVersionUpdateDialog extends BaseDialog {
    public LowVersionUpdateDialog(Context context) {
        this(context, R.style.dialog_style);
    }

    public LowVersionUpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Views are built in the constructor, so the dialog is fully set up before show() can be
        // called.
        initViews();
    }

    private void initViews() {
        // The content view must be set before the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.filter_version_low_dialog_layout);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        okButton = (Button) findViewById(R.id.ok);
        setConfirmButton(getContext().getResources().getString(R.string.emoji_download), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = getContext().getPackageName();
                // Falls back to the package name from AppContextHolder when the dialog's context
                // reports an empty one.
                if (TextUtils.isEmpty(packageName)) {
                    packageName = AppContextHolder.getContext().getPackageName();
                }
                try {
                    // If the Play Store app is not installed, this returns null and setComponent
                    // throws; the catch then falls back to the web URL.
                    Intent intent = getContext().getPackageManager().getLaunchIntentForPackage("com.android.vending");
                    intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    try {
                        // If nothing can handle the web URL either, the error is only printed and
                        // the click still completes.
                        getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                // The download event and dismiss happen whether or not either launch succeeded.
                Analytics.logEvent("filter_update", "action", "download");
                dismiss();
            }
        });
        Drawable titleIcon = getContext().getResources().getDrawable(R.drawable.update_emoji1);
        // Bounds must be set explicitly, because setCompoundDrawables draws with the drawable's
        // existing bounds.
        titleIcon.setBounds(0, 0, titleIcon.getIntrinsicWidth(), titleIcon.getIntrinsicHeight());
        titleView.setCompoundDrawables(null, titleIcon, null, null);
        titleView.setVisibility(View.VISIBLE);
        String tip = getContext().getResources().getString(R.string.filter_version_low_tip);
        SpannableString message = new SpannableString(tip);
        Drawable firstIcon = getContext().getResources().getDrawable(R.drawable.update_emoji2);
        firstIcon.setBounds(0, 0, firstIcon.getMinimumWidth(), firstIcon.getMinimumHeight());
        DrawableSpan span1 = new DrawableSpan(firstIcon);
        // The tip string must contain the characters 1 to 4; each one is replaced by an icon span,
        // and a missing digit gives index -1, which setSpan rejects.
        int index1 = tip.indexOf("1");
        message.setSpan(span1, index1, index1 + 1, 1);
        Drawable otherIcon = getContext().getResources().getDrawable(R.drawable.update_emoji3);
        otherIcon.setBounds(0, 0, otherIcon.getMinimumWidth(), otherIcon.getMinimumHeight());
        DrawableSpan span2 = new DrawableSpan(otherIcon);
        int index2 = tip.indexOf("2");
        message.setSpan(span2, index2, index2 + 1, 1);
        // The single otherIcon drawable instance backs the spans for digits 2, 3 and 4.
        DrawableSpan span3 = new DrawableSpan(otherIcon);
        int index3 = tip.indexOf("3");
        message.setSpan(span3, index3, index3 + 1, 1);
        DrawableSpan span4 = new DrawableSpan(otherIcon);
        int index4 = tip.indexOf("4");
        message.setSpan(span4, index4, index4 + 1, 1);
        messageView.setVisibility(View.VISIBLE);
        // Adds 8 dp of extra spacing between lines, converted to pixels, with a multiplier of 1.0.
        messageView.setLineSpacing(DensityUtil.dpToPx(getContext(), 8.0f), 1.0f);
        messageView.setText(message);
        FontUtils.applyFont(messageView);
        FontUtils.applyBoldFont(okButton);
        // Logs cancel only when the dialog is cancelled; the confirm button's dismiss() does not
        // trigger this listener.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Analytics.logEvent("filter_update", "action", "cancel");
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Logged after super.show(), so the display event follows the window being shown.
        Analytics.logEvent("filter_update", "action", "display");
    }
}
