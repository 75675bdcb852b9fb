package defaultpackage;

import com.melbera.camera.store.module.StoreOnlineBean;

/**
 * A banner or detail page showing one catalogue node.
 */
public class StoreBannerItem {

    private final StoreOnlineBean bean;

    public StoreBannerItem(StoreOnlineBean bean) {
        this.bean = bean;
    }

    public StoreOnlineBean getBean() {
        return bean;
    }
}
