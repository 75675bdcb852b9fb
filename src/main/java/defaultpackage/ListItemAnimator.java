package defaultpackage;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the horizontal store rows: changes are swapped in place without a cross-fade,
 * so a row that receives new modules does not flash.
 */
public class ListItemAnimator extends DefaultItemAnimator {

    public ListItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
