package defaultpackage;

/**
 * A store page asks its screen to load the store data again, e.g. after the retry button.
 */
public interface StoreActionListener {

    void onRetry();
}
