package defaultpackage;

import android.animation.AnimatorListenerAdapter;

/**
 * Ends the card move of an ad card's entrance animation; the card's parts animate in on their
 * own, so nothing is left to do when the move ends.
 */
public class CardMoveEndListener extends AnimatorListenerAdapter {
    private final CardAnimationListener owner;

    public CardMoveEndListener(CardAnimationListener owner) {
        this.owner = owner;
    }
}
