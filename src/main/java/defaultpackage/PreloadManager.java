package defaultpackage;

/**
 * Starts loading, once the home screen is set up, what its later steps offer without waiting:
 * the gift box that Back shows on the home screen.
 */
public class PreloadManager {

    public static void start() {
        GiftBoxManager.init();
    }
}
