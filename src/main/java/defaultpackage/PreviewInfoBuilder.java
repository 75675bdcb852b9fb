package defaultpackage;

import android.os.Bundle;

import com.melbera.camera.controller.UseEffectInfo;

/**
 * What the preview screen is told about a saved file.
 */
public class PreviewInfoBuilder {
    public static final String PATH = "path";
    public static final String TYPE = "type";
    public static final String SOURCE = "source";
    public static final String FILTERS = "filters";
    public static final String STICKERS = "stickers";

    /**
     * type: 0 a picture, 4 a video; source: the screen it was made in, if known.
     */
    public static Bundle build(String path, int type, String source, int flags, UseEffectInfo effects) {
        Bundle info = new Bundle();
        info.putString(PATH, path);
        info.putInt(TYPE, type);
        info.putString(SOURCE, source);
        info.putInt("flags", flags);
        if (effects != null) {
            info.putStringArrayList(FILTERS, effects.getFilterPackages());
            info.putStringArrayList(STICKERS, effects.getStickerPackages());
        }
        return info;
    }
}
