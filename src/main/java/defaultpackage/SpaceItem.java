package defaultpackage;

/**
 * An empty row of a given height in pixels; 0 lets the list use its default gap.
 */
public class SpaceItem implements ListItem {
    private final int height;

    public SpaceItem(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public Object getData() {
        return height;
    }

    @Override
    public int getItemType() {
        return 7;
    }
}
