/*
 * Empty abstract WebViewClient base that adds no behaviour of its own.
 */
package defaultpackage;

import android.webkit.WebViewClient;

public abstract class BaseWebViewClient extends WebViewClient {
}
