package defaultpackage;

/**
 * The Content-Length of a message, or -1 when it is absent or not a number.
 */
public class ContentLengthUtil {

    public static long contentLength(Headers headers) {
        String value = headers.get("Content-Length");
        if (value == null) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
