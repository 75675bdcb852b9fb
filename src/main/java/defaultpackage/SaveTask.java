/*
 * Holds the values of one record so that BaseCache.saveRecord can run later on whatever thread
 * runs this Runnable; the fields are final, so the record is fixed when the task is built.
 */
package defaultpackage;

/**
 * Saves one record of a BaseCache on its worker.
 */
class SaveTask implements Runnable {

    private final BaseCache cache;
    private final String key;
    private final String value;
    private final long timeMillis;
    private final String identifier;

    SaveTask(BaseCache cache, String key, String value, long timeMillis, String identifier) {
        this.cache = cache;
        this.key = key;
        this.value = value;
        this.timeMillis = timeMillis;
        this.identifier = identifier;
    }

    @Override
    public void run() {
        cache.saveRecord(key, value, timeMillis, identifier);
    }
}
