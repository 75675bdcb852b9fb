/*
 * Keeps an ordered map from pack name to sticker list and rebuilds it on construction and on
 * refresh. The text pack always comes first, followed by each installed pack from CategoryStore
 * that yields at least one picture. A pack is unzipped only when its folder under files/sticker is
 * missing, so later loads reuse the folder. loadStickerBitmap halves the decode size until the
 * longer side fits.
 */
package defaultpackage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melbera.camera.db.ExtraBean;
import com.melbera.camera.model.EmojiBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The stickers of the installed sticker packs, pack by pack. A pack is a zip of pictures; it is
 * unpacked once into the app's sticker folder. The animated texts come first, as their own pack.
 */
public class StickerManager {
    public static final String TEXT_PACKAGE = "text";
    private static final int MAX_STICKER_SIZE = 512;

    private final Activity activity;
    /**
     * Insertion order makes getPackageNames list the text pack first, then the packs in
     * CategoryStore order.
     */
    private final LinkedHashMap<String, List<EmojiBean>> packages = new LinkedHashMap<>();
    private OnStickerRefreshListener listener;

    public StickerManager(Activity activity) {
        this.activity = activity;
        // Loads on the calling thread, so building this may unzip packs.
        load();
    }

    public void setOnRefreshListener(OnStickerRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the installed packs again, e.g. after the store installed or removed one.
     */
    public void refresh() {
        // The listener is told only after the map has been rebuilt.
        load();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void load() {
        // Clearing first drops packs that have been removed since the last load.
        packages.clear();
        List<EmojiBean> texts = new ArrayList<>();
        texts.add(new EmojiBean(TEXT_PACKAGE, 3, null));
        texts.add(new EmojiBean(TEXT_PACKAGE, 4, null));
        // The text pack is present even when no packs are installed.
        packages.put(TEXT_PACKAGE, texts);
        for (ExtraBean pack : CategoryStore.getInstance().getStickers()) {
            List<EmojiBean> stickers = unpack(pack);
            // Packs that unpacked to no pictures, or failed to unpack, are left out.
            if (!stickers.isEmpty()) {
                packages.put(pack.getPkgName(), stickers);
            }
        }
    }

    private List<EmojiBean> unpack(ExtraBean pack) {
        List<EmojiBean> stickers = new ArrayList<>();
        // An existing folder is taken as already unpacked; with a null zip path, whatever the
        // folder holds is used.
        File dir = new File(StorageDirs.getDir(activity, "sticker", true), pack.getPkgName());
        try {
            if (!dir.isDirectory() && pack.getPath() != null) {
                ZipHelper.unzip(new File(pack.getPath()), dir.getAbsolutePath());
            }
        } catch (IOException e) {
            // The partial folder is deleted so that the next load unzips again instead of reusing
            // it.
            FileHelper.delete(dir.getAbsolutePath());
            return stickers;
        }
        addPictures(dir, pack.getPkgName(), stickers);
        return stickers;
    }

    private static void addPictures(File dir, String packageName, List<EmojiBean> stickers) {
        File[] files = dir.listFiles();
        // listFiles gives null when the folder is missing or unreadable.
        if (files == null) {
            return;
        }
        // Files are sorted by path, so sticker order is stable; subfolders are walked depth-first
        // at their sorted place.
        Arrays.sort(files);
        for (File file : files) {
            // Lower-casing lets ".PNG" or ".JPG" match as well.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                addPictures(file, packageName, stickers);
            } else if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".webp")) {
                stickers.add(new EmojiBean(packageName, file.getAbsolutePath()));
            }
        }
    }

    public List<String> getPackageNames() {
        // Returns a copy, so callers cannot change the map's keys.
        return new ArrayList<>(packages.keySet());
    }

    public List<EmojiBean> getStickers(String packageName) {
        List<EmojiBean> stickers = packages.get(packageName);
        // An unknown name gives a new empty list, never null.
        return stickers != null ? stickers : new ArrayList<EmojiBean>();
    }

    public void release() {
        packages.clear();
        listener = null;
    }

    /**
     * A sticker's picture, at most 512 pixels on its longer side; null for an animation.
     */
    public static Bitmap loadStickerBitmap(EmojiBean bean) {
        if (bean.getPath() == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only fills outWidth and outHeight.
        FileUtils.decodeFile(bean.getPath(), options);
        options.inSampleSize = 1;
        // For example, 1500x1000 gives 1500, then 750, then 375, so inSampleSize ends at 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_STICKER_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return FileUtils.decodeFile(bean.getPath(), options);
    }
}
