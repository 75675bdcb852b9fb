package defaultpackage;

import java.util.Locale;

/**
 * A Content-Type value: type, subtype and charset. parse answers null for a value that is not
 * "type/subtype" with optional ";name=value" parameters.
 */
public class MediaType2 {

    public final String type;
    public final String subtype;
    public final String charset;

    protected MediaType2(String type, String subtype, String charset) {
        this.type = type;
        this.subtype = subtype;
        this.charset = charset;
    }

    public static MediaType2 parse(String value) {
        String[] parts = split(value);
        return parts == null ? null : new MediaType2(parts[0], parts[1], parts[2]);
    }

    /** Splits a Content-Type value into type, subtype and charset (or null). */
    protected static String[] split(String value) {
        String[] params = value.split(";");
        String[] typeAndSubtype = params[0].trim().split("/");
        if (typeAndSubtype.length != 2 || typeAndSubtype[0].isEmpty() || typeAndSubtype[1].isEmpty()) {
            return null;
        }
        String charset = null;
        for (int i = 1; i < params.length; i++) {
            String[] pair = params[i].trim().split("=", 2);
            if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                charset = pair[1].trim().replace("\"", "");
            }
        }
        return new String[]{typeAndSubtype[0].toLowerCase(Locale.US), typeAndSubtype[1].toLowerCase(Locale.US), charset};
    }
}
