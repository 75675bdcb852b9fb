/*
 * Wraps one StoreOnlineBean as a list row of view type 1; getBean and getData both return that
 * same bean.
 */
package defaultpackage;

import com.melbera.camera.store.module.StoreOnlineBean;

/**
 * A banner or detail page showing one catalogue node.
 */
public class StoreBannerItem implements ListItem {

    private final StoreOnlineBean bean;

    public StoreBannerItem(StoreOnlineBean bean) {
        this.bean = bean;
    }

    public StoreOnlineBean getBean() {
        return bean;
    }

    @Override
    public Object getData() {
        return bean;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
