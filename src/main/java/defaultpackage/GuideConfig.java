package defaultpackage;

/**
 * The remotely configured launch guides: for a guide slot, the store item it promotes and that
 * item's image. There is no config server here, so every read answers the default, no value,
 * and the callers show no guide.
 */
public class GuideConfig {

    private static GuideConfig instance;

    public static synchronized GuideConfig getInstance() {
        if (instance == null) {
            instance = new GuideConfig();
        }
        return instance;
    }

    /** The item id configured for the slot, or null. */
    public String getGuideItemId(String slot) {
        return null;
    }

    /** The image URL configured for the item, or null. */
    public String getGuideImageUrl(String itemId) {
        return null;
    }

    /** Drops the loaded configuration; the next getInstance starts afresh. */
    public void release() {
        synchronized (GuideConfig.class) {
            instance = null;
        }
    }
}
