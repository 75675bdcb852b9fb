/*
 * Five-star rating row: the stars are found among the inflated children, hidden, then popped in
 * one after another with a springy scale animation, and a tap reports that star's position as a
 * rating to a listener. The five start_* ids must be present in the inflated layout, because each
 * lookup result is used directly. Animation is posted to the UI thread 400 ms after inflation, and
 * each star then waits its own stagger before appearing.
 */
package com.melbera.camera.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ox.component.utils.thread.ThreadPool;
import com.melbera.camera.R;

public class RatingBar extends LinearLayout implements View.OnClickListener {
    protected ImageView starOne;
    protected ImageView starTwo;
    protected ImageView starThree;
    protected ImageView starFour;
    protected ImageView starFive;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No setup happens here; the stars are wired in onFinishInflate, which runs only when the view
     * is inflated from XML, so a view built purely in code leaves the star fields null.
     */
    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        starOne = (ImageView) findViewById(R.id.start_one);
        starTwo = (ImageView) findViewById(R.id.start_two);
        starThree = (ImageView) findViewById(R.id.start_three);
        starFour = (ImageView) findViewById(R.id.start_four);
        starFive = (ImageView) findViewById(R.id.start_five);

        // Every star starts invisible so none shows before its own animation begins.
        starOne.setVisibility(View.INVISIBLE);
        starTwo.setVisibility(View.INVISIBLE);
        starThree.setVisibility(View.INVISIBLE);
        starFour.setVisibility(View.INVISIBLE);
        starFive.setVisibility(View.INVISIBLE);

        starOne.setOnClickListener(this);
        starTwo.setOnClickListener(this);
        starThree.setOnClickListener(this);
        starFour.setOnClickListener(this);
        starFive.setOnClickListener(this);
        // Stars start 80 ms apart from left to right after the 400 ms wait; for example the fifth
        // begins 320 ms after the first, about 720 ms after inflation.
        ThreadPool.runUITask(new Runnable() {
            @Override
            public void run() {
                animateStar(starOne, 0);
                animateStar(starTwo, 80);
                animateStar(starThree, 80 * 2);
                animateStar(starFour, 80 * 3);
                animateStar(starFive, 80 * 4);
            }
        }, 400);
    }

    /**
     * Scales a star in four steps lasting 1480 ms in total: 0.3 to 1.2 over 0 to 240 ms, 1.2 to
     * 0.97 over 240 to 720, 0.97 to 1.01 over 760 to 1240, and 1.01 to 1 over 1240 to 1480. X and
     * Y share the same values, so the star keeps its shape.
     */
    private void animateStar(final View star, int delay) {
        star.setVisibility(View.INVISIBLE);
        ObjectAnimator scaleX0 = ObjectAnimator.ofFloat(star, "scaleX", 0.3f, 1.2f);
        ObjectAnimator scaleY0 = ObjectAnimator.ofFloat(star, "scaleY", 0.3f, 1.2f);
        scaleX0.setDuration(240);
        scaleY0.setDuration(240);

        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(star, "scaleX", 1.2f, 0.97f);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(star, "scaleY", 1.2f, 0.97f);
        scaleX1.setStartDelay(240);
        scaleX1.setDuration(480);
        scaleY1.setStartDelay(240);
        scaleY1.setDuration(480);
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(star, "scaleX", 0.97f, 1.01f);
        scaleX2.setStartDelay(760);
        scaleX2.setDuration(480);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(star, "scaleY", 0.97f, 1.01f);
        scaleY2.setStartDelay(760);
        scaleY2.setDuration(480);
        ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(star, "scaleX", 1.01f, 1);
        scaleX3.setStartDelay(1240);
        scaleX3.setDuration(240);
        ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(star, "scaleY", 1.01f, 1);
        scaleY3.setStartDelay(1240);
        scaleY3.setDuration(240);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX0, scaleX1, scaleX2, scaleX3, scaleY0, scaleY1, scaleY2, scaleY3);
        // Visibility and start happen together after the delay, so the star is first seen at scale
        // 0.3 rather than at full size.
        star.postDelayed(new Runnable() {
            @Override
            public void run() {
                star.setVisibility(View.VISIBLE);
                animatorSet.start();
            }
        }, delay);
    }

    @Override
    public void onClick(View view) {
        // The rating is the star's position counted from starOne, so 1 to 5; any other view leaves
        // it at 0.
        int rating = 0;
        if (view == starOne) {
            rating = 1;
        } else if (view == starTwo) {
            rating = 2;
        } else if (view == starThree) {
            rating = 3;
        } else if (view == starFour) {
            rating = 4;
        } else if (view == starFive) {
            rating = 5;
        }
        if (listener != null) {
            listener.onRatingClick(rating);
        }
    }

    /**
     * Null until set; clicks made before then are dropped.
     */
    private OnRatingClickListener listener;

    public void setOnRatingClickListener(OnRatingClickListener listener) {
        this.listener = listener;
    }

    public interface OnRatingClickListener {
        void onRatingClick(int rating);
    }
}
