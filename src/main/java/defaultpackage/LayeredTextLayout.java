/*
 * Static text layout that also carries a z-index so that layouts can be sorted by it. compareTo
 * casts its argument, so comparing with any other type throws ClassCastException.
 */
package defaultpackage;

import android.text.Layout;

final class LayeredTextLayout extends BaseStaticLayout implements Comparable {

    @Override
    public int compareTo(Object other) {
        return compareZIndex((LayeredTextLayout) other);
    }

    public final int zIndex;

    public LayeredTextLayout(CharSequence charSequence,
                      Layout.Alignment alignment,
                      float line,
                      int lineType,
                      int lineAnchor,
                      float position,
                      int positionAnchor,
                      float size,
                      boolean colorSet,
                      int color,
                      int zIndex) {

        super(charSequence, alignment, line, lineType, lineAnchor, position, positionAnchor, size, colorSet, color);

        this.zIndex = zIndex;
    }

    /**
     * Orders by descending z-index. For example, with this=5 and that=2, the result is -1, so this
     * sorts first. Sorting a list puts the highest z-index at the front.
     */
    public int compareZIndex(LayeredTextLayout that) {
        return that.zIndex < this.zIndex ? -1
                : that.zIndex > this.zIndex ? 1
                : 0;
    }
}
