/*
 * Robolectric test that builds the about screen from its own factory intent and checks the version
 * and title texts. It then clicks the privacy row and the ad row and checks that each one starts a
 * view intent for its own page.
 */
package com.melbera.camera.ui.settings;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melbera.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndOpensPrivacyAndAdPages() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class,
                AboutActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
        assertEquals(activity.getString(R.string.about), ((TextView) activity.findViewById(R.id.filter_store_top_name)).getText().toString());

        activity.findViewById(R.id.about_privacy).performClick();
        // A click may post its work to the main looper, so the looper is idled to run that work
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://privacy.example/policy", privacy.getDataString());

        activity.findViewById(R.id.about_ad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off the queue as it reads it, so this one is the
        // intent from the ad row and not a second copy of the privacy intent.
        assertEquals("https://m.facebook.com/ads/audience_network/", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
