package defaultpackage;

import com.melbera.camera.store.module.StoreOnlineBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's catalogue: the home module (its recommends are the home banners) followed by
 * the store modules the home feed shows, fetched from the store server as type 0.
 */
public class FilterTypeResolver extends StoreDataManager {

    private static FilterTypeResolver instance;

    public static synchronized FilterTypeResolver getInstance() {
        if (instance == null) {
            instance = new FilterTypeResolver();
        }
        return instance;
    }

    private FilterTypeResolver() {
        super(new int[]{0});
    }

    /** The home module, or null before the first load. */
    public StoreOnlineBean getHomeModule() {
        List<StoreOnlineBean> roots = getModules();
        return roots == null || roots.isEmpty() ? null : roots.get(0);
    }

    /** The modules of the home feed: pages of each type and the GIF module. */
    public List<StoreOnlineBean> getStoreModules() {
        StoreOnlineBean home = getHomeModule();
        return home == null ? new ArrayList<StoreOnlineBean>() : home.getChildModules();
    }

    /** The page a banner of no store type links to. */
    public String getLinkUrl(StoreOnlineBean bean) {
        return bean == null ? null : bean.getDownUrl();
    }
}
