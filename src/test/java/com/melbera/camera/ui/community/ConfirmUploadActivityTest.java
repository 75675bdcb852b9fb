/*
 * Checks that ConfirmUploadActivity.start, called from a plain host activity with a path and a
 * number, queues an intent aimed at ConfirmUploadActivity, and that the screen built from that
 * intent stays open.
 */
package com.melbera.camera.ui.community;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfirmUploadActivityTest {

    @Test
    public void startOpensTheConfirmScreen() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmUploadActivity.start(caller, "/sdcard/a.jpg", 3);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(ConfirmUploadActivity.class.getName(), started.getComponent().getClassName());
        // The recorded intent is passed on unchanged, so the screen gets exactly the extras start
        // packed; if it rejected them, it would already be finishing.
        Activity screen = Robolectric.buildActivity(ConfirmUploadActivity.class, started).setup().get();
        assertFalse(screen.isFinishing());
    }
}
