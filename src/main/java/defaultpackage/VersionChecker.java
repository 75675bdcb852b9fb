package defaultpackage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.melbera.camera.R;

/**
 * The newest plugin versions this app can use: filter packs up to FILTER_SUPPORT_VERSION, other
 * items up to the app's own version code. UpgradeDialog asks the user to update the app.
 */
public class VersionChecker {

    public static final int FILTER_SUPPORT_VERSION = 1;

    /** The newest filter pack version the app supports. */
    public static int getLatestVersionCode() {
        return FILTER_SUPPORT_VERSION;
    }

    /** The app's version code, the newest sticker, background or template version it supports. */
    public static int getAppVersionCode() {
        Context context = AppContextHolder.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isSupported(Context context, int type, int versionCode) {
        return versionCode <= (type == 1 ? getLatestVersionCode() : getAppVersionCode());
    }

    public static class UpgradeDialog {

        private final Activity activity;

        public UpgradeDialog(Activity activity) {
            this.activity = activity;
        }

        /** Offers to open the app's store page. */
        public void show() {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.store_upgrade_title)
                    .setMessage(R.string.store_upgrade_message)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.store_upgrade_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String pkg = activity.getPackageName();
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                            } catch (ActivityNotFoundException e) {
                                BrowserLauncher.open(activity, "https://play.google.com/store/apps/details?id=" + pkg);
                            }
                        }
                    })
                    .show();
        }
    }
}
