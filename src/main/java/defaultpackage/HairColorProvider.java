package defaultpackage;

import java.util.ArrayList;
import java.util.List;

/**
 * The hair dye colours of the hair panel; the first is the default.
 */
public class HairColorProvider {

    private static final int[] COLORS = {0xFF8B4513, 0xFF3B2314, 0xFFB5651D, 0xFFD4A017, 0xFF8E2323, 0xFF6A0DAD, 0xFF1F3A93, 0xFF808080};

    public static List<ColorListItem> getColors() {
        List<ColorListItem> items = new ArrayList<ColorListItem>();
        for (int color : COLORS) {
            items.add(new HairColorItem(color));
        }
        return items;
    }
}
