/*
 * Robolectric tests for the daily rating prompt. show displays a dialog only after a download has
 * been counted and timed, and only once per day, while showForNewDay with true forces the dialog.
 * Choosing rate opens the app's store page and stops even forced prompts from then on.
 */
package defaultpackage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyPromptTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void showsOnceADayAndOnlyAfterADownloadThatDay() {
        DailyPrompt.show(activity);
        // No download has been recorded yet, so no dialog is created at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AppPreferences.setDownloadCount(AppPreferences.getDownloadCount() + 1);
        AppPreferences.recordDownloadTime();
        DailyPrompt.show(activity);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        first.dismiss();

        DailyPrompt.show(activity);
        // The latest dialog is still the dismissed first one, so the second call on the same day
        // created nothing.
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rateOpensTheStorePageAndEndsThePromptForGood() {
        DailyPrompt.showForNewDay(activity, true, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.melbera.camera",
                opened.getDataString());

        // A day later, even a forced prompt stays away.
        activity.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit()
                .putLong("rate_prompt_time", 0L).commit();
        // Reset clears the remembered latest dialog, so the null check below can only see a dialog
        // made by the next call.
        ShadowAlertDialog.reset();
        DailyPrompt.showForNewDay(activity, true, null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
