package defaultpackage;

import android.graphics.Rect;

/**
 * One enlarge region: a rect in view pixels (the circle is its width) and the bulge scale.
 */
public class EnlargeBean {

    private final Rect rect;
    private float scale;
    private boolean selected;
    private float restX;
    private float restY;

    public EnlargeBean(Rect rect, float scale) {
        this.rect = new Rect(rect);
        this.scale = scale;
    }

    public Rect getRect() {
        return rect;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Moves the rect; fractions of a pixel are carried to the next move.
     */
    public void offset(float dx, float dy) {
        restX += dx;
        restY += dy;
        int x = (int) restX;
        int y = (int) restY;
        restX -= x;
        restY -= y;
        rect.offset(x, y);
    }

    /**
     * Resizes the rect about its centre by factor.
     */
    public void zoom(float factor) {
        float cx = rect.exactCenterX();
        float cy = rect.exactCenterY();
        float halfW = rect.width() * factor / 2f;
        float halfH = rect.height() * factor / 2f;
        rect.set(Math.round(cx - halfW), Math.round(cy - halfH), Math.round(cx + halfW), Math.round(cy + halfH));
    }
}
