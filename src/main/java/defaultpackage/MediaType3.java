/*
 * Parses Content-Type values as MediaType2 does, but parse returns a MediaType3 built by the
 * private constructor from split's three parts.
 */
package defaultpackage;

/**
 * MediaType2 under the second name ResponseBodyImpl uses.
 */
public class MediaType3 extends MediaType2 {

    private MediaType3(String type, String subtype, String charset) {
        super(type, subtype, charset);
    }

    public static MediaType3 parse(String value) {
        String[] parts = split(value);
        return parts == null ? null : new MediaType3(parts[0], parts[1], parts[2]);
    }
}
