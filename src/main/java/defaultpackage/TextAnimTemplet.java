/*
 * Creates a single TextSticker holding the default string and carrying the animation code given at
 * construction, centred in the given area.
 */
package defaultpackage;

import android.graphics.RectF;

import com.melbera.camera.R;

import java.util.ArrayList;

/**
 * The animated texts of the sticker bar: a fading (114) or popping (115) default text.
 */
public class TextAnimTemplet extends AnimTemplet {
    private final int animation;

    public TextAnimTemplet(int animation) {
        super(null, 0, null);
        this.animation = animation;
    }

    @Override
    public ArrayList<EditableSticker> createStickers(RectF area) {
        ArrayList<EditableSticker> stickers = new ArrayList<>();
        TextSticker sticker = new TextSticker(AppContextHolder.getContext().getString(R.string.default_string),
                area.width() / 10f, animation);
        sticker.moveCentreTo(area.centerX(), area.centerY());
        stickers.add(sticker);
        return stickers;
    }
}
