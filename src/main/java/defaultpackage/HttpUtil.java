package defaultpackage;

/**
 * ContentLengthUtil under the second name ResponseBodyImpl uses.
 */
public class HttpUtil {

    public static long contentLength(Headers2 headers) {
        return ContentLengthUtil.contentLength(headers);
    }
}
