/*
 * Immutable value pairing the store item that finished downloading with an int type, both set once
 * in the constructor and only read back.
 */
package defaultpackage;

import com.melbera.camera.store.module.StoreOnlineBean;

/**
 * A store item finished downloading and is installed.
 */
public class DownloadFinishEvent {

    private final StoreOnlineBean bean;
    private final int type;

    public DownloadFinishEvent(StoreOnlineBean bean, int type) {
        this.bean = bean;
        this.type = type;
    }

    public StoreOnlineBean getBean() {
        return bean;
    }

    public int getType() {
        return type;
    }
}
