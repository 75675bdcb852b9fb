/*
 * Callbacks for one HTTP call: either a response, whose handler may throw IOException, or a
 * failure.
 */
package defaultpackage;

import java.io.IOException;

public interface ResponseCallback {
    void onResponse(HttpCall call, HttpResponse response) throws IOException;
    void onFailure(HttpCall call, IOException e);
}
