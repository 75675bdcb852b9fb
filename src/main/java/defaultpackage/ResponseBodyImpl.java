/*
 * Response body backed by headers and an already-open buffered source. The content type is parsed
 * from Content-Type and is null when that header is absent; the length is computed by HttpUtil
 * from the headers; source returns the stored source as is.
 */
package defaultpackage;

public final class ResponseBodyImpl extends ResponseBody2 {
    private final Headers2 headers;
    private final BufferedSource2 bodySource;

    public ResponseBodyImpl(Headers2 headers, BufferedSource2 bodySource) {
        this.headers = headers;
        this.bodySource = bodySource;
    }

    @Override
    public MediaType3 contentType() {
        String contentType = headers.get("Content-Type");
        return contentType != null ? MediaType3.parse(contentType) : null;
    }

    @Override
    public long contentLength() {
        return HttpUtil.contentLength(headers);
    }

    @Override
    public BufferedSource2 source() {
        return bodySource;
    }
}
