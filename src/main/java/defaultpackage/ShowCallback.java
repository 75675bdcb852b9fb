package defaultpackage;

/**
 * Told when an ad shown by ImageEditAd has closed.
 */
public interface ShowCallback {
    void onClosed();
}
