/*
 * Builds a RatingBar by hand, with five star image views under the ids it looks up, then checks
 * that the stars start hidden and show one after another, and that taps report a rating through
 * the listener.
 */
package com.melbera.camera.ui;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.melbera.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingBarTest {

    @Test
    public void starsPopInAndATapReportsItsNumber() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RatingBar bar = new RatingBar(activity);
        // Added in order from one to five; onFinishInflate is then called by hand, as no layout
        // inflation takes place.
        int[] ids = {R.id.start_one, R.id.start_two, R.id.start_three, R.id.start_four, R.id.start_five};
        for (int id : ids) {
            ImageView star = new ImageView(bar.getContext());
            star.setId(id);
            bar.addView(star);
        }
        activity.setContentView(bar);
        bar.onFinishInflate();
        View last = bar.findViewById(R.id.start_five);
        assertEquals(View.INVISIBLE, last.getVisibility());
        // Idles 720 ms, 400 + 80 × 4, by which time the fifth star must be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400 + 80 * 4));
        assertEquals(View.VISIBLE, last.getVisibility());

        List<Integer> ratings = new ArrayList<>();
        bar.setOnRatingClickListener(ratings::add);
        bar.findViewById(R.id.start_three).performClick();
        // A click on the bar itself, not on a star, reports 0, so the list ends as [3, 0].
        bar.onClick(bar);
        assertEquals(List.of(3, 0), ratings);
    }
}
