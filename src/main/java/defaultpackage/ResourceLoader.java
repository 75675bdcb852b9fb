/*
 * Cancellable load contract whose nested callback receives success with data and source keys,
 * failure with the exception, or cancellation.
 */
package defaultpackage;

import com.bumptech.glide.load.DataSource;

public interface ResourceLoader {
  boolean isCancelled();

  void cancel();

  /**
   * Notified when a load succeeds, fails or is cancelled.
   */
  interface LoadCallback {
    /**
     * On success, both the resource key and the key of the load source are passed, together with
     * the fetcher and the DataSource.
     */
    void onLoadSucceeded(SourceKey resource, Object data,
                         Fetcher<?> fetcher,
                         DataSource dataSource, SourceKey loadSource);

    void onLoadFailed(SourceKey loadSource, Exception e,
                      Fetcher<?> fetcher, DataSource dataSource);

    void onLoadCancelled();
  }
}
