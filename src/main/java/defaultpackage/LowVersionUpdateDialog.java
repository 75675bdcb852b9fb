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

    public LowVersionUpdateDialog(Context context, int i) {
        super(context, i);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.filter_version_low_dialog_layout);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        okButton = (Button) findViewById(R.id.ok);
        setConfirmButton(getContext().getResources().getString(R.string.emoji_download), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = getContext().getPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    packageName = AppContextHolder.getContext().getPackageName();
                }
                try {
                    Intent launchIntentForPackage = getContext().getPackageManager().getLaunchIntentForPackage("com.android.vending");
                    launchIntentForPackage.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                    launchIntentForPackage.setData(Uri.parse("market://details?id=" + packageName));
                    getContext().startActivity(launchIntentForPackage);
                } catch (Exception e) {
                    try {
                        getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                Analytics.logEvent("filter_update", "action", "download");
                dismiss();
            }
        });
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.update_emoji1);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        titleView.setCompoundDrawables(null, drawable, null, null);
        titleView.setVisibility(0);
        String string = getContext().getResources().getString(R.string.filter_version_low_tip);
        SpannableString valueOf = new SpannableString(string);
        Drawable drawable2 = getContext().getResources().getDrawable(R.drawable.update_emoji2);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        DrawableSpan imageSpan = new DrawableSpan(drawable2);
        int indexOf = string.indexOf("1");
        valueOf.setSpan(imageSpan, indexOf, indexOf + 1, 1);
        Drawable drawable3 = getContext().getResources().getDrawable(R.drawable.update_emoji3);
        drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
        DrawableSpan imageSpan2 = new DrawableSpan(drawable3);
        int indexOf2 = string.indexOf("2");
        valueOf.setSpan(imageSpan2, indexOf2, indexOf2 + 1, 1);
        DrawableSpan imageSpan3 = new DrawableSpan(drawable3);
        int indexOf3 = string.indexOf("3");
        valueOf.setSpan(imageSpan3, indexOf3, indexOf3 + 1, 1);
        DrawableSpan imageSpan4 = new DrawableSpan(drawable3);
        int indexOf4 = string.indexOf("4");
        valueOf.setSpan(imageSpan4, indexOf4, indexOf4 + 1, 1);
        messageView.setVisibility(0);
        messageView.setLineSpacing(DensityUtil.dpToPx(getContext(), 8.0f), 1.0f);
        messageView.setText(valueOf);
        FontUtils.applyFont(messageView);
        FontUtils.applyBoldFont(okButton);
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
        Analytics.logEvent("filter_update", "action", "display");
    }
}
