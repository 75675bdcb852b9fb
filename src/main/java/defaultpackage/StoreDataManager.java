package defaultpackage;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.melbera.camera.R;
import com.melbera.camera.store.module.StoreOnlineBean;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The store catalogue: fetches the pages of filters (101), stickers (201), backgrounds (301) and
 * templates (401) from the store server, keeps them for an hour, and answers lookups by id, the
 * content type of a node and its parent.
 */
public class StoreDataManager {

    public static final String GIF_PACKAGE = "com.melbera.photoeditor.sticker.gif";
    static final long EXPIRY_MS = 60 * 60 * 1000L;
    static final ExecutorService executor = Executors.newCachedThreadPool();
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The store server's address; when null, the string resource store_server_url. */
    public static volatile String baseUrl;

    private static StoreDataManager instance;

    private final int[] pageTypes;
    private volatile List<StoreOnlineBean> modules;
    private volatile long loadedAt;
    private boolean loading;
    private final List<ItemDownloadCheck.ItemDownloadListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized StoreDataManager getInstance() {
        if (instance == null) {
            instance = new StoreDataManager(new int[]{1, 3, 4, 5});
        }
        return instance;
    }

    StoreDataManager(int[] pageTypes) {
        this.pageTypes = pageTypes;
    }

    public static String getBaseUrl() {
        String url = baseUrl;
        return url != null ? url : AppContextHolder.getContext().getString(R.string.store_server_url);
    }

    public void addListener(ItemDownloadCheck.ItemDownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ItemDownloadCheck.ItemDownloadListener listener) {
        listeners.remove(listener);
    }

    /** True until the catalogue has been loaded, and again an hour after. */
    public boolean isExpired() {
        return modules == null || SystemClock.elapsedRealtime() - loadedAt > EXPIRY_MS;
    }

    /**
     * Fetches the catalogue off the main thread; the listeners then hear on the main thread
     * whether it worked. A request made while one is running waits for that one.
     */
    public void requestData() {
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    List<StoreOnlineBean> pages = new ArrayList<>();
                    for (int type : pageTypes) {
                        pages.add(fetchPages(type));
                    }
                    modules = pages;
                    loadedAt = SystemClock.elapsedRealtime();
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
                synchronized (StoreDataManager.this) {
                    loading = false;
                }
                final boolean result = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ItemDownloadCheck.ItemDownloadListener listener : listeners) {
                            listener.onStoreDataResult(result);
                        }
                    }
                });
            }
        });
    }

    /** Page 1 of that type, with the sections of its later pages added. */
    private StoreOnlineBean fetchPages(int type) throws Exception {
        StoreOnlineBean first = null;
        int pageCount = 1;
        for (int page = 1; page <= pageCount; page++) {
            JSONObject json = new JSONObject(get(getBaseUrl() + "/catalogue?type=" + type + "&page=" + page));
            StoreOnlineBean bean = StoreOnlineBean.parse(json, null);
            if (first == null) {
                first = bean;
                pageCount = json.optInt("pageCount", 1);
            } else {
                first.getChildModules().addAll(bean.getChildModules());
            }
        }
        return first;
    }

    /** Opens the URL, failing unless the server answers 200. */
    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection;
    }

    static String get(String url) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** The loaded pages, or null before the first load. */
    List<StoreOnlineBean> getModules() {
        return modules;
    }

    /** The node with that id: a page, a section, an item or a banner. */
    public StoreOnlineBean getBean(String id) {
        List<StoreOnlineBean> roots = modules;
        if (roots == null || id == null) {
            return null;
        }
        for (StoreOnlineBean root : roots) {
            StoreOnlineBean found = find(root, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static StoreOnlineBean find(StoreOnlineBean node, String id) {
        if (id.equals(node.getId())) {
            return node;
        }
        for (StoreOnlineBean child : node.getChildModules()) {
            StoreOnlineBean found = find(child, id);
            if (found != null) {
                return found;
            }
        }
        for (StoreOnlineBean banner : node.getRecommends()) {
            if (id.equals(banner.getId())) {
                return banner;
            }
        }
        return null;
    }

    /** The node whose children hold a node with the bean's id. */
    public StoreOnlineBean findParent(StoreOnlineBean bean) {
        List<StoreOnlineBean> roots = modules;
        if (roots == null || bean == null || bean.getId() == null) {
            return null;
        }
        for (StoreOnlineBean root : roots) {
            StoreOnlineBean found = findParent(root, bean.getId());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static StoreOnlineBean findParent(StoreOnlineBean node, String id) {
        for (StoreOnlineBean child : node.getChildModules()) {
            if (id.equals(child.getId())) {
                return node;
            }
            StoreOnlineBean found = findParent(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 1 filter, 3 sticker, 4 background, 5 template, 6 GIF, 0 when unknown. */
    public int getType(StoreOnlineBean bean) {
        if (bean == null) {
            return 0;
        }
        if (GIF_PACKAGE.equals(bean.getPkgName())) {
            return 6;
        }
        if (bean.getDataType() > 0) {
            return bean.getDataType();
        }
        StoreOnlineBean known = getBean(bean.getId());
        return known == null ? 0 : known.getDataType();
    }

    /** Whether the item is installed, looked up by the key its type is stored under. */
    public static boolean isDownloaded(StoreOnlineBean bean) {
        return ItemDownloadCheck.isDownloaded(bean);
    }

    /** The key a download and an installed item go by: the id for filters, the name for backgrounds. */
    static String keyOf(StoreOnlineBean bean, int type) {
        return type == 1 ? bean.getId() : type == 4 ? bean.getName() : bean.getPkgName();
    }
}
