/*
 * Robolectric test that opens the guide screen with an extra_position of 8. It checks that the
 * list holds nine entries, that it is scrolled so entry 8 is the last visible one, and that the
 * back row finishes the activity.
 */
package com.melbera.camera.ui.settings;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melbera.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideManualActivityTest {

    @Test
    public void listsTheNineGuidesScrolledToThePositionAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideManualActivity.class)
                .putExtra("extra_position", 8);
        GuideManualActivity activity = Robolectric.buildActivity(GuideManualActivity.class, intent).setup().get();
        // Idling the main looper lets posted layout and scroll work run before any positions are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.rv_guide_manual);
        assertEquals(9, list.getAdapter().getItemCount());
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // With nine entries, position 8 being the last visible one means the list has scrolled to
        // its end.
        assertEquals(8, layout.findLastVisibleItemPosition());

        activity.findViewById(R.id.filter_store_top_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
