package defaultpackage;

/**
 * Stand-in for the ad aggregator's loader of an Amazon request: told when the request completed,
 * or destroyed when it failed.
 */
class AmazonAdLoader {

    boolean complete;
    boolean destroyed;

    void onRequestComplete() {
        complete = true;
    }

    void destroy() {
        destroyed = true;
    }
}
