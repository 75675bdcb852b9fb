package defaultpackage;

import com.melbera.camera.store.module.StoreOnlineBean;

/**
 * Whether store items are installed, and the callback for a finished catalogue load.
 */
public class ItemDownloadCheck {

    public interface ItemDownloadListener {
        void onStoreDataResult(boolean success);
    }

    /** Whether a filter pack (by id), background pack (by name) or extra (by package) is installed. */
    public static boolean isDownloaded(String key) {
        return key != null && CategoryStore.getInstance().isDownloaded(key);
    }

    public static boolean isDownloaded(StoreOnlineBean bean) {
        int type = StoreDataManager.getInstance().getType(bean);
        return bean != null && isDownloaded(StoreDataManager.keyOf(bean, type));
    }

    /** Filters and stickers may come as packages from the Play Store. */
    public static boolean isGpType(int type) {
        return type == 1 || type == 3;
    }
}
