package defaultpackage;

/**
 * A lipstick colour and how strongly it tints the lips (0..1).
 */
public class LipColorItem extends ColorListItem {

    private final float tint;

    public LipColorItem(int color, float tint) {
        super(color);
        this.tint = tint;
    }

    public float getTint() {
        return tint;
    }
}
