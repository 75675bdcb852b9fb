package defaultpackage;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animations of the shortcut row. The row is rebound whenever the home screen comes back, so
 * a rebound button is not cross-faded; buttons added or removed still fade and slide.
 */
public class ShortcutItemAnimator extends DefaultItemAnimator {

    public ShortcutItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
