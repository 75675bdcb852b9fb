/*
 * Runs the second stage of a card entrance. When the first animator ends, the card slides to the
 * given offset, and its icon, button, description and title animate in on staggered delays (100,
 * 300, 400 and 500 ms). The layout's animating flag is cleared at the end of that callback, while
 * these follow-up animations are still running.
 */
package defaultpackage;

import android.animation.Animator;
import android.view.View;

import com.app.ads.core.ui.view.AdCardViewLayout;

public class CardAnimationListener implements Animator.AnimatorListener {
    final AdCardViewLayout layout;
    /**
     * Target translation for the card: index 0 is x and index 1 is y, so the array needs at least
     * two entries.
     */
    final int[] offsets;
    final View view;

    public CardAnimationListener(AdCardViewLayout layout, int[] offsets, View view) {
        this.layout = layout;
        this.offsets = offsets;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The 300 ms slide hands off to CardMoveEndListener, which receives this listener.
        AdCardViewLayout.getCardView(this.layout).animate().translationX(this.offsets[0]).translationY(this.offsets[1]).setDuration(300L).setListener(new CardMoveEndListener(this)).start();
        AdCardViewLayout.getIconView(this.layout).setScaleX(0.0f);
        AdCardViewLayout.getIconView(this.layout).setScaleY(0.0f);
        AdCardViewLayout.getIconView(this.layout).setAlpha(1.0f);
        AdCardViewLayout.getIconView(this.layout).animate().scaleX(1.0f).scaleY(1.0f).translationY(0.0f).setStartDelay(100L).setDuration(400L).start();
        AdCardViewLayout.getTitleView(this.layout).setAlpha(0.0f);
        // Setting translationY to minus the view's y puts its top at the parent's top. The view
        // then drops back into place as translation returns to 0.
        AdCardViewLayout.getTitleView(this.layout).setTranslationY(-AdCardViewLayout.getTitleView(this.layout).getY());
        AdCardViewLayout.getTitleView(this.layout).animate().alpha(1.0f).translationY(0.0f).setStartDelay(500L).setDuration(500L).start();
        AdCardViewLayout.getDescriptionView(this.layout).setAlpha(0.0f);
        AdCardViewLayout.getDescriptionView(this.layout).setTranslationY(-AdCardViewLayout.getDescriptionView(this.layout).getY());
        AdCardViewLayout.getDescriptionView(this.layout).animate().alpha(1.0f).translationY(0.0f).setStartDelay(400L).setDuration(450L).start();
        AdCardViewLayout.getButtonView(this.layout).setAlpha(0.0f);
        AdCardViewLayout.getButtonView(this.layout).setTranslationY(-AdCardViewLayout.getButtonView(this.layout).getY());
        AdCardViewLayout.getButtonView(this.layout).animate().alpha(1.0f).translationY(0.0f).setStartDelay(300L).setDuration(400L).start();
        AdCardViewLayout.setAnimating(this.layout, false);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
