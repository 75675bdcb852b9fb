package defaultpackage;

/**
 * Loads one value of a BaseCache on its worker and hands it to the callback.
 */
class ValueLoadTask implements Runnable {

    private final BaseCache cache;
    private final BaseCache.Callback<String> callback;
    private final String key;

    ValueLoadTask(BaseCache cache, BaseCache.Callback<String> callback, String key) {
        this.cache = cache;
        this.callback = callback;
        this.key = key;
    }

    @Override
    public void run() {
        callback.onResult(cache.getValue(key));
    }
}
