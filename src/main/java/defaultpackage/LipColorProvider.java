package defaultpackage;

import java.util.ArrayList;
import java.util.List;

/**
 * The lipstick colours of the lip panel with their tint strengths; the first is the default.
 */
public class LipColorProvider {

    private static final int[] COLORS = {0xFFD2143A, 0xFFE75480, 0xFFB03060, 0xFFFF6F61, 0xFF8B0000, 0xFFC71585};
    private static final float[] TINTS = {0.5f, 0.45f, 0.5f, 0.4f, 0.55f, 0.5f};

    public static List<ColorListItem> getColors() {
        List<ColorListItem> items = new ArrayList<ColorListItem>();
        for (int i = 0; i < COLORS.length; i++) {
            items.add(new LipColorItem(COLORS[i], TINTS[i]));
        }
        return items;
    }
}
