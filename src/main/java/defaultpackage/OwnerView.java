package defaultpackage;

/**
 * A view that handles a key handed to it by OwnerKeyTask.
 */
interface OwnerView {

    void handleKey(String key);
}
