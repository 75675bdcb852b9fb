package defaultpackage;

/**
 * Hears DownloadManager's downloads on the main thread. Keys are those of DownloadManager.download.
 */
public interface DownloadListener {

    /** The key of the item this listener is about. */
    String getPkgName();

    /** 0 when the download starts, 100 once the item is installed. */
    void onProgress(String key, int progress);

    void onFailed(String key);
}
