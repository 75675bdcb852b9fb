package defaultpackage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.melbera.camera.R;

import java.util.Calendar;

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
                || isToday(AppPreferences.getRatePromptTime())) {
            return;
        }
        if (!force && !(AppPreferences.getDownloadCount() > 0
                && isToday(AppPreferences.getDownloadTime()))) {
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

    private static boolean isToday(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
