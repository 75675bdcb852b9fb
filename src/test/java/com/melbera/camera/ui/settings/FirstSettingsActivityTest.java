/*
 * Robolectric tests for the first settings screen, where each test clicks rows and checks either
 * the shutter-sound preference or the intent the row starts. JUnit makes a new test instance for
 * each test method, so each test gets a freshly built activity. The click helper idles the main
 * looper before reading the next started intent, so handlers that the click posted have already
 * run.
 */
package com.melbera.camera.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melbera.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import defaultpackage.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstSettingsActivityTest {

    private final FirstSettingsActivity activity =
            Robolectric.buildActivity(FirstSettingsActivity.class).setup().get();

    /**
     * Returns null when the click started nothing, as with the back row. Callers that expect an
     * intent use the result without a null check.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void soundRowShowsAndTogglesThePreference() {
        SettingItem sound = activity.findViewById(R.id.first_setting_sound);
        // The stored value is read first, so the test holds whichever way the preference happens
        // to start.
        boolean before = AppPreferences.isShutterSoundOn();
        assertEquals(before, sound.isChecked());
        click(R.id.first_setting_sound);
        assertEquals(!before, sound.isChecked());
        assertEquals(!before, AppPreferences.isShutterSoundOn());
    }

    @Test
    public void feedbackSendsTheMailWithDeviceDetails() {
        Intent mail = click(R.id.first_setting_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@feedback.example", mail.getDataString());
        assertEquals(activity.getString(R.string.feedback_for_photo_editor), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android version: "));
    }

    @Test
    public void shareAndFollowRowsOpenTheirIntents() {
        Intent share = click(R.id.first_setting_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser intent wraps the real send intent in EXTRA_INTENT, so the share text is
        // checked on that inner intent.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_app_text), sent.getStringExtra(Intent.EXTRA_TEXT));

        int[] rows = {R.id.first_setting_follow_ins, R.id.first_setting_follow_fb, R.id.first_setting_follow_twitter};
        String[] names = {"exampleaccount", "ExamplePage-000000000000000", "exampleaccount"};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // For these rows the test reads the application's shadow rather than the activity's. A
            // start from an application context needs the new-task flag, which is why the flag is
            // asserted.
            Intent follow = shadowOf(activity.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, follow.getAction());
            assertTrue(follow.getDataString().contains(names[i]));
            assertTrue((follow.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void guideMoreAboutAndBackRows() {
        assertEquals(GuideManualActivity.class.getName(), click(R.id.first_setting_guide_manual).getComponent().getClassName());

        Intent more = click(R.id.first_setting_more);
        assertEquals(SettingsActivity.class.getName(), more.getComponent().getClassName());
        // The intent from the more row is used to build the settings activity, so the about row is
        // reached along the same path a user takes.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, more).setup().get();
        settings.findViewById(R.id.settings_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        assertFalse(activity.isFinishing());
        // The back row starts no activity and only finishes this one, so the returned intent is
        // ignored.
        click(R.id.filter_store_top_back);
        assertTrue(activity.isFinishing());
    }
}
