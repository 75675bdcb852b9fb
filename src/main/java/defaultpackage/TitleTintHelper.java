package defaultpackage;

/**
 * The colour of a title between two colours, by progress from 0 (start) to 1 (end). The colours
 * are RGB; the colour given back is opaque.
 */
public class TitleTintHelper {
    private int startColor;
    private int endColor;
    private float progress;

    public TitleTintHelper() {
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
    }

    public int getColor() {
        int red = blend((startColor >> 16) & 0xFF, (endColor >> 16) & 0xFF);
        int green = blend((startColor >> 8) & 0xFF, (endColor >> 8) & 0xFF);
        int blue = blend(startColor & 0xFF, endColor & 0xFF);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    private int blend(int from, int to) {
        return Math.round(from + (to - from) * progress);
    }
}
