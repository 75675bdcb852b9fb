package defaultpackage;

/**
 * The names of the store's download-ad events, logged through Analytics.
 */
public class EventLogger {

    public static final String STORE_AD_REQUEST = "AdRequest";
    public static final String STORE_AD_LOADED = "AdLoaded";
    public static final String STORE_AD_ERROR = "AdError";
    public static final String STORE_AD_SHOWN = "AdShown";
    public static final String STORE_AD_CLICKED = "AdClicked";
}
