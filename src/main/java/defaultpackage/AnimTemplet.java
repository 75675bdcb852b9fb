package defaultpackage;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * An animated sticker of a sticker package: its frames, played over duration milliseconds.
 */
public class AnimTemplet {
    private final Bitmap[] frames;
    private final int duration;
    private final String packageName;

    public AnimTemplet(Bitmap[] frames, int duration, String packageName) {
        this.frames = frames;
        this.duration = duration;
        this.packageName = packageName;
    }

    /**
     * The stickers this animation consists of, placed in area.
     */
    public ArrayList<EditableSticker> createStickers(RectF area) {
        ArrayList<EditableSticker> stickers = new ArrayList<>();
        EditableSticker sticker = new EditableSticker(EditableSticker.TYPE_ANIMATED, frames, duration, packageName);
        sticker.placeIn(area);
        stickers.add(sticker);
        return stickers;
    }
}
