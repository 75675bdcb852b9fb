/*
 * Button view with a static icon, a Lottie animation and a red dot. Only type 4 has behaviour:
 * setType loads the collage animation and an icon from its image folder. updateState then picks
 * what to show from the collage-guide flag. Once that guide has been shown, only the icon appears.
 * Before that, the first call plays the animation: its listener hides the icon while it runs and
 * slides the red dot in at its end. Later calls show the icon with the dot. Detaching stops the
 * animation and removes the listener.
 */
package com.melbera.camera.ui.entrance;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.melbera.camera.R;

import defaultpackage.AppPreferences;
import defaultpackage.AssetBitmapLoader;
import defaultpackage.DensityUtil;

public class FunButtonView extends RelativeLayout {

    private int type;

    private LottieAnimationView animationView;
    private ImageView iconView;
    private ImageView redDotView;
    /**
     * Makes the animation play only on the first updateState that finds the collage guide unseen.
     */
    private boolean firstShow = true;

    public FunButtonView(Context context) {
        super(context);
        findViews();
    }

    public FunButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        findViews();
    }

    public FunButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        findViews();
    }

    /**
     * Called from the constructors and again in onFinishInflate. For an XML-inflated view,
     * children are not added until inflation finishes, so the earlier lookups return null.
     */
    private void findViews() {
        animationView = findViewById(R.id.animation_view);
        iconView = findViewById(R.id.iv_icon);
        redDotView = findViewById(R.id.red_dot);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    /**
     * Dereferences the child views, so it must be called after inflation. Each call first resets
     * to icon only.
     */
    public void setType(int type) {
        this.type = type;
        iconView.setVisibility(View.VISIBLE);
        animationView.setVisibility(View.GONE);
        redDotView.setVisibility(View.GONE);

        if (this.type == 4) {
            animationView.setImageAssetsFolder("images");
            animationView.setAnimation("collage.json");

            Bitmap firstImg = AssetBitmapLoader.loadBitmap(getResources(), "images/img_0.png");
            iconView.setImageBitmap(firstImg);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void updateState() {
        if (type == 4) {
            if (AppPreferences.isCollageGuideShown()) {
                animationView.cancelAnimation();

                animationView.setVisibility(View.GONE);
                redDotView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
            } else {
                if (!firstShow) {
                    animationView.setVisibility(View.GONE);
                    redDotView.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    redDotView.setVisibility(View.GONE);
                    animationView.setVisibility(View.VISIBLE);
                    animationView.addAnimatorListener(animatorListener);
                    // Avoids restarting an animation that is already running.
                    if (!animationView.isAnimating())
                        animationView.playAnimation();

                    // Later calls while the guide is still unseen take the icon-plus-dot branch
                    // instead.
                    firstShow = false;
                }
            }
        } else {
            // Non-collage types only stop any animation; their visibility stays as setType left
            // it.
            animationView.cancelAnimation();
        }
    }

    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            iconView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            showRedDotAnimation();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            iconView.setVisibility(View.VISIBLE);
        }

        // Checks the guide flag again, because the guide may have been shown while the animation
        // played. Example: 4 dp at density 2 is 8 px, so the dot moves from -8 px to +8 px while
        // alpha goes from 0.3 to 1 over 200 ms.
        private void showRedDotAnimation() {
            if (type == 4) {
                if (!AppPreferences.isCollageGuideShown()) {
                    redDotView.setVisibility(View.VISIBLE);
                    int top = DensityUtil.dpToPx(getContext(), 4);
                    redDotView.setTranslationY(-top);
                    redDotView.setAlpha(0.3f);
                    ViewCompat.animate(redDotView).translationY(top).alpha(1f).setDuration(200).start();
                }
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animationView.cancelAnimation();
        // Removing the listener prevents callbacks into a detached view.
        animationView.removeAnimatorListener(animatorListener);
    }
}
