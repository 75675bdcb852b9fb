/*
 * Wraps a list of URIs, keeping the reference it was given.
 */
package defaultpackage;

import android.net.Uri;

import java.util.List;

public class UriList {

    private final List<Uri> uris;

    UriList(List<Uri> list) {
        this.uris = list;
    }
}
