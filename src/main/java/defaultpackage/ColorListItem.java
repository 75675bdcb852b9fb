package defaultpackage;

/**
 * One swatch of a colour list.
 */
public class ColorListItem {

    protected final int color;

    public ColorListItem(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
