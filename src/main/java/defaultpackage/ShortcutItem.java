package defaultpackage;

/**
 * One button of the home screen's shortcut row: the id says what it opens, the label and icon
 * what it shows. An icon of 0 means the button draws its own (the collage animation).
 */
public class ShortcutItem {
    private final int id;
    private final int labelRes;
    private final int iconRes;

    public ShortcutItem(int id, int labelRes, int iconRes) {
        this.id = id;
        this.labelRes = labelRes;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
