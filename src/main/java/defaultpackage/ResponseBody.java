package defaultpackage;

/**
 * The body of an HTTP response: its media type, its length and its bytes.
 */
public abstract class ResponseBody {

    public abstract MediaType2 contentType();

    public abstract long contentLength();

    public abstract BufferedSource source();
}
