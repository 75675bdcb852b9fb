/*
 * Decodes icons on a worker thread and applies them on the UI thread, with one shared LRU cache:
 * grid cells are keyed by the sticker's file path, and tabs by the package name. Each load first
 * shows a cached bitmap or clears the view. After decoding, the result is cached and set only if
 * the view still stands for the same sticker or pack, because views may be rebound in the
 * meantime. Both decoders subsample so that the longer side ends up below twice ICON_SIZE.
 */
package defaultpackage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.melbera.camera.db.ExtraBean;
import com.melbera.camera.model.EmojiBean;
import com.melbera.camera.ui.image.emoji.EmojiItem;
import com.melbera.camera.widget.CheckableImageView;
import com.ox.component.utils.thread.ThreadPool;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads sticker icons off the UI thread: a sticker's picture for a grid cell, and a pack's icon
 * (the first picture in its installed package file) for a tab. Icons are cached by source.
 */
public class EmojiIconLoader {

    private static final int ICON_SIZE = 160;
    private static final EmojiIconLoader instance = new EmojiIconLoader();

    /**
     * The budget is 4 MiB of bitmap bytes shared by both kinds of key, e.g. a 200x200 ARGB_8888
     * icon counts 160,000 bytes.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static EmojiIconLoader getInstance() {
        return instance;
    }

    /**
     * Shows the sticker's picture in the cell, unless the cell shows another sticker by then.
     */
    public void loadItemIcon(final EmojiItem item, final EmojiBean bean) {
        if (bean == null || bean.getPath() == null) {
            item.setIconBitmap(null);
            return;
        }
        final String key = bean.getPath();
        Bitmap cached = cache.get(key);
        if (cached != null) {
            item.setIconBitmap(cached);
            return;
        }
        // Clearing first keeps a reused cell from showing the previous sticker while this one
        // decodes.
        item.setIconBitmap(null);
        ThreadPool.runOnNonUIThread(new Runnable() {
            @Override
            public void run() {
                final Bitmap icon = decode(key);
                ThreadPool.runUITask(new Runnable() {
                    @Override
                    public void run() {
                        if (icon != null) {
                            // The cache is written only on the UI thread, after the decode, and
                            // failed decodes are not cached, so they are retried on the next load.
                            cache.put(key, icon);
                        }
                        // Identity check: if the cell was rebound to another bean during decoding,
                        // the icon is cached but not shown.
                        if (item.getItemData() == bean) {
                            item.setIconBitmap(icon);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the pack's icon on the tab, unless the tab stands for another pack by then.
     */
    public void loadPackageIcon(final String packageName, final CheckableImageView button) {
        // The tag records which pack the tab stands for now, and it is compared when decoding
        // ends.
        button.setTag(packageName);
        Bitmap cached = cache.get(packageName);
        if (cached != null) {
            button.setImageBitmap(cached);
            return;
        }
        button.setImageBitmap(null);
        String path = null;
        // The last pack with a matching name wins; with no match the tab stays empty and nothing
        // is decoded.
        for (ExtraBean pack : CategoryStore.getInstance().getStickers()) {
            if (pack.getPkgName().equals(packageName)) {
                path = pack.getPath();
            }
        }
        if (path == null) {
            return;
        }
        final String zipPath = path;
        ThreadPool.runOnNonUIThread(new Runnable() {
            @Override
            public void run() {
                final Bitmap icon = firstPicture(zipPath);
                ThreadPool.runUITask(new Runnable() {
                    @Override
                    public void run() {
                        if (icon != null) {
                            cache.put(packageName, icon);
                        }
                        if (packageName.equals(button.getTag())) {
                            button.setImageBitmap(icon);
                        }
                    }
                });
            }
        });
    }

    /**
     * The first picture entry of the package file, by name, as an icon; null when there is none.
     */
    private static Bitmap firstPicture(String zipPath) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            ZipEntry first = null;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName().toLowerCase();
                // Extensions match case-insensitively, but the order is case-sensitive String
                // order, so the lexicographically smallest picture name is picked.
                if (!entry.isDirectory() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".webp"))
                        && (first == null || entry.getName().compareTo(first.getName()) < 0)) {
                    first = entry;
                }
            }
            if (first == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds pass reads only the size; a fresh stream is opened for the real decode
            // because the first one has been consumed.
            options.inJustDecodeBounds = true;
            try (InputStream in = zip.getInputStream(first)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options);
            options.inJustDecodeBounds = false;
            try (InputStream in = zip.getInputStream(first)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            // A missing file, a broken zip or a failed decode all give null, and the tab shows no
            // icon.
            return null;
        }
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call fills outWidth and outHeight only.
        FileUtils.decodeFile(path, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return FileUtils.decodeFile(path, options);
    }

    private static int sampleSize(BitmapFactory.Options options) {
        int sample = 1;
        // For example, with a 1000 px side: 1000/2=500 and 1000/4=250 are both at least 160, but
        // 1000/8=125 is not, so the sample is 4 and the icon is 250 px; an unknown size of 0 keeps
        // 1.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= ICON_SIZE) {
            sample *= 2;
        }
        return sample;
    }
}
