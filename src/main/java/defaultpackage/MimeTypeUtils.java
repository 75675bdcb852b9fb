/*
 * Maps between MIME types and file extensions through Android's MimeTypeMap; both extension checks
 * look up the extension's MIME type and test its top-level prefix.
 */
package defaultpackage;

import android.webkit.MimeTypeMap;

/** MIME type and file extension lookups. */
public class MimeTypeUtils {
    public static String toExtension(String mimeType) {
        return mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    public static boolean isImageExtension(String extension) {
        return startsWith(extension, "image/");
    }

    public static boolean isVideoExtension(String extension) {
        return startsWith(extension, "video/");
    }

    /**
     * An extension such as "mp4" becomes its MIME type, e.g. "video/mp4", which then passes the
     * "video/" check; a null or unknown extension answers false.
     */
    private static boolean startsWith(String extension, String prefix) {
        String mime = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mime != null && mime.startsWith(prefix);
    }
}
