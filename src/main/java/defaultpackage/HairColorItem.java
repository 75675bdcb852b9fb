package defaultpackage;

/**
 * A hair dye colour.
 */
public class HairColorItem extends ColorListItem {

    public HairColorItem(int color) {
        super(color);
    }
}
