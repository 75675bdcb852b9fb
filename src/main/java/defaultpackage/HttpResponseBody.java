/*
 * A response body backed by already-parsed headers and a buffered source. Content type and length
 * are read from the headers on each call, and the same source object is returned every time.
 */
package defaultpackage;

public final class HttpResponseBody extends ResponseBody {
    private final Headers headers;
    private final BufferedSource source;

    public HttpResponseBody(Headers headers, BufferedSource source) {
        this.headers = headers;
        this.source = source;
    }

    @Override
    public MediaType2 contentType() {
        String contentType = headers.get("Content-Type");
        // Returns null when no Content-Type header is present.
        return contentType != null ? MediaType2.parse(contentType) : null;
    }

    @Override
    public long contentLength() {
        return ContentLengthUtil.contentLength(headers);
    }

    @Override
    public BufferedSource source() {
        return source;
    }
}
