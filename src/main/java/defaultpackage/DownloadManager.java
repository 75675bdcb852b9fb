/*
 * Runs each download as one task on StoreDataManager's executor: the key moves from waiting to
 * downloading, the package is fetched into a temporary zip, and then it is unpacked or moved and
 * written to the database by type. Progress and state live in concurrent maps that any thread can
 * read. Every change is posted to the main handler, which loops over the listener list. A key can
 * only start again once its state entry is gone, whether the download succeeded or failed.
 */
package defaultpackage;

import android.content.Context;
import android.text.TextUtils;

import com.melbera.camera.db.BackgroundBean;
import com.melbera.camera.db.ExtraBean;
import com.melbera.camera.db.FilterBean;
import com.melbera.camera.db.FilterCategoryBean;
import com.melbera.camera.store.module.StoreOnlineBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads store items' packages from their download URL, unpacks and records them as installed
 * (filters 1, stickers 3, backgrounds 4, templates 5), and tells the listeners on the main thread.
 * Items go by the key StoreDataManager.keyOf gives: the id for filters, the name for backgrounds,
 * the package name for the others.
 */
public class DownloadManager {

    public static final int STATE_IDLE = 1;
    public static final int STATE_WAITING = 2;
    public static final int STATE_DOWNLOADING = 3;

    private static final DownloadManager instance = new DownloadManager();

    /**
     * Copy-on-write lets the posted loops iterate while listeners are added or removed from other
     * code, without a ConcurrentModificationException.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Only keys with a waiting or running download have an entry; an absent entry reads as
     * STATE_IDLE.
     */
    private final Map<String, Integer> states = new ConcurrentHashMap<>();
    /**
     * Last reported percent per key: kept at 100 after success so getProgress still answers 100,
     * and removed on failure so it reads 0 again.
     */
    private final Map<String, Integer> progresses = new ConcurrentHashMap<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void addListener(DownloadListener listener) {
        // Null and repeated listeners are skipped, so each listener hears an event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /** 1 when no download of the item runs, 2 while it waits, 3 while it downloads. */
    public int getState(String key) {
        // ConcurrentHashMap rejects null keys, so a null key is answered as idle without a lookup.
        Integer state = key == null ? null : states.get(key);
        return state == null ? STATE_IDLE : state;
    }

    public int getProgress(String key) {
        Integer progress = key == null ? null : progresses.get(key);
        return progress == null ? 0 : progress;
    }

    /** Starts downloading the item unless it is already under way. */
    public void download(final StoreOnlineBean bean, final int type) {
        final String key = StoreDataManager.keyOf(bean, type);
        // The idle check and the put happen under one lock, so two calls for the same key cannot
        // both pass and start two downloads.
        synchronized (this) {
            if (key == null || getState(key) != STATE_IDLE) {
                return;
            }
            states.put(key, STATE_WAITING);
            progresses.put(key, 0);
        }
        StoreDataManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Waiting turns into downloading only when the executor actually starts the task.
                states.put(key, STATE_DOWNLOADING);
                notifyProgress(key, 0);
                Context context = AppContextHolder.getContext();
                File tmp = null;
                try {
                    // The temporary zip goes to the downloadtmp folder and is deleted on both the
                    // success and the failure path.
                    tmp = File.createTempFile("package", ".zip", new File(StorageDirs.getDir(context, "downloadtmp", true)));
                    fetch(bean.getDownUrl(), tmp, key);
                    install(context, bean, type, tmp);
                    tmp.delete();
                    // The state entry is removed before listeners hear 100, so at that point
                    // getState already answers idle.
                    states.remove(key);
                    progresses.put(key, 100);
                    notifyProgress(key, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (tmp != null) {
                        tmp.delete();
                    }
                    states.remove(key);
                    progresses.remove(key);
                    notifyFailed(key);
                }
            }
        });
    }

    /** Saves the URL's body to the file; progress runs up to 90 while the body arrives. */
    private void fetch(String url, File file, String key) throws IOException {
        HttpURLConnection connection = StoreDataManager.open(url);
        try {
            // The length is -1 when the server sends none, and then progress stays 0 until install
            // finishes.
            long length = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int reported = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // 90 rather than 100 leaves room for the install step, e.g. 500,000 of
                    // 1,000,000 bytes gives 45.
                    int progress = length > 0 ? (int) (done * 90 / length) : 0;
                    // Only a rise in whole percent is posted, so one fetch posts at most 90
                    // updates.
                    if (progress > reported) {
                        reported = progress;
                        progresses.put(key, progress);
                        notifyProgress(key, progress);
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private void install(Context context, StoreOnlineBean bean, int type, File zip) throws IOException {
        DbManager db = DbManager.getInstance();
        if (type == 1) {
            String dir = StorageDirs.getDir(context, "filterzip", true);
            // The entry names are read from the zip itself and later matched to the child filters.
            ArrayList<String> entries = ZipHelper.listEntries(zip);
            ZipHelper.unzip(zip, dir);
            FilterCategoryBean category = BeanConverter.toFilterCategory(bean);
            ArrayList<FilterBean> filters = new ArrayList<>();
            // Each child takes the first entry starting with its package name; children with no
            // name or no matching entry are left out.
            for (StoreOnlineBean child : bean.getChildModules()) {
                for (String entry : entries) {
                    if (child.getPkgName() != null && entry.startsWith(child.getPkgName())) {
                        filters.add(BeanConverter.toFilter(child, dir + File.separator + entry));
                        break;
                    }
                }
            }
            // The category's icon and first filter come from the first matched child; with no
            // match both stay as BeanConverter set them.
            if (!filters.isEmpty()) {
                category.setIconUrl(filters.get(0).getIcon());
                category.setFirstFilterId(filters.get(0).getPackageName());
            }
            db.insertCategory(category);
            db.insertFilters(filters);
        } else if (type == 4) {
            File dir = new File(StorageDirs.getDir(context, "background", true), bean.getName());
            ZipHelper.unzip(zip, dir.getAbsolutePath());
            List<BackgroundBean> backgrounds = new ArrayList<>();
            for (String entry : ZipHelper.listEntries(zip)) {
                // Each zip entry becomes one background row pointing at its unpacked file.
                backgrounds.add(new BackgroundBean(null, entry, 4, 0, new File(dir, entry).getAbsolutePath()));
            }
            db.insertBackgrounds(bean.getName(), backgrounds);
        } else {
            String pkg = bean.getPkgName();
            String path;
            // Templates (5) are unpacked into a folder; other types are moved as a single file
            // into the sticker folder.
            if (type == 5) {
                path = StorageDirs.getDir(context, "template", true) + File.separator + pkg;
                ZipHelper.unzip(zip, path);
            } else {
                path = DownloadChecker.getSavePath(DownloadChecker.extraDir, pkg);
                File target = new File(path);
                // The old file is deleted so the rename can replace it; a failed rename throws,
                // which leads to the failure path.
                target.delete();
                if (!zip.renameTo(target)) {
                    throw new IOException("Cannot move the package to " + path);
                }
            }
            // The name is the text after the last dot, e.g. a.b.pack gives pack; with no dot
            // lastIndexOf is -1 and the whole name is used.
            ExtraBean extra = ExtraBean.create(pkg.substring(pkg.lastIndexOf('.') + 1), pkg, type == 5 ? 5 : 0,
                    bean.isBuy(), bean.getVersioncode(), 1, path, bean.isDownloadOnGP());
            // For templates the param is the image count; a non-numeric value throws
            // NumberFormatException and the download counts as failed.
            if (type == 5 && !TextUtils.isEmpty(bean.getParam())) {
                extra.setImageCount(Integer.parseInt(bean.getParam()));
            }
            db.insertExtra(extra);
        }
    }

    private void notifyProgress(final String key, final int progress) {
        // Posting keeps listener calls on the main thread and in the order the updates were made.
        StoreDataManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onProgress(key, progress);
                }
            }
        });
    }

    private void notifyFailed(final String key) {
        StoreDataManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    listener.onFailed(key);
                }
            }
        });
    }
}
