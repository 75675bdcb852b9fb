/*
 * Builds an intent for a social page, aimed at that network's app package with the app's own URI.
 * It falls back to the web URL in the browser when the package is not installed or the intent
 * cannot start.
 */
package defaultpackage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens web links and the app's social pages. A social page opens in its app when that app is
 * installed, otherwise in the browser.
 */
public class LinkOpener {

    private final Context context;

    public LinkOpener(Context context) {
        this.context = context;
    }

    public void open(String url) {
        BrowserLauncher.open(context, url);
    }

    public void openInstagram(String account) {
        openInApp("com.instagram.android", "http://instagram.com/_u/" + account,
                "https://www.instagram.com/" + account);
    }

    public void openFacebook(String page) {
        String webUrl = "https://www.facebook.com/" + page;
        // The Facebook app is handed the web URL wrapped in its own fb scheme.
        openInApp("com.facebook.katana", "fb://facewebmodal/f?href=" + webUrl, webUrl);
    }

    public void openTwitter(String account) {
        openInApp("com.twitter.android", "twitter://user?screen_name=" + account,
                "https://twitter.com/" + account);
    }

    private void openInApp(String appPackage, String appUri, String webUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));
        intent.setPackage(appPackage);
        // The check short-circuits: when the app is not installed, the intent is never started and
        // the web URL opens directly.
        if (!PackageUtil.isInstalled(context, appPackage) || !BrowserLauncher.start(context, intent)) {
            BrowserLauncher.open(context, webUrl);
        }
    }
}
