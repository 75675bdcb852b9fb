package defaultpackage;

import android.text.Layout;

/**
 * A positioned text cue: the text, its alignment, the line and position with their types and
 * anchors, the width as a fraction of the viewport, and an optional window colour.
 */
public class BaseStaticLayout {

    public final CharSequence text;
    public final Layout.Alignment textAlignment;
    public final float line;
    public final int lineType;
    public final int lineAnchor;
    public final float position;
    public final int positionAnchor;
    public final float size;
    public final boolean windowColorSet;
    public final int windowColor;

    public BaseStaticLayout(CharSequence text, Layout.Alignment textAlignment, float line, int lineType, int lineAnchor,
                            float position, int positionAnchor, float size, boolean windowColorSet, int windowColor) {
        this.text = text;
        this.textAlignment = textAlignment;
        this.line = line;
        this.lineType = lineType;
        this.lineAnchor = lineAnchor;
        this.position = position;
        this.positionAnchor = positionAnchor;
        this.size = size;
        this.windowColorSet = windowColorSet;
        this.windowColor = windowColor;
    }
}
