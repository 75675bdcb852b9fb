package defaultpackage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;

import com.melbera.camera.R;

/**
 * The daily prompt that asks the user to rate the app. It shows at most once a day, only after
 * the user downloaded something from the store that day (or when the caller forces it), and never
 * again once the user chose to rate.
 */
public class DailyPrompt {

    public static void show(Context context) {
        showForNewDay(context, false, null);
    }

    /**
     * @param force show even without a download today
     * @param dismissListener told when the prompt closes; may be null
     */
    public static void showForNewDay(Context context, boolean force,
                                     DialogInterface.OnDismissListener dismissListener) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()
                || AppPreferences.isRatePromptDone()
                || DateUtils.isToday(AppPreferences.getRatePromptTime())) {
            return;
        }
        if (!force && !(AppPreferences.getDownloadCount() > 0
                && DateUtils.isToday(AppPreferences.getDownloadTime()))) {
            return;
        }
        AppPreferences.saveRatePromptTime();
        final Context appContext = context.getApplicationContext();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.daily_prompt_title)
                .setMessage(R.string.daily_prompt_message)
                .setPositiveButton(R.string.daily_prompt_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPreferences.setRatePromptDone(true);
                        BrowserLauncher.open(appContext, "https://play.google.com/store/apps/details?id="
                                + appContext.getPackageName());
                    }
                })
                .setNegativeButton(R.string.daily_prompt_later, null)
                .create();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        Analytics.logEvent("daily_prompt_show");
    }
}
