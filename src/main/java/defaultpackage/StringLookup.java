package defaultpackage;

/**
 * Where the code hides its strings, the calls pass an empty argument: the hidden text is not
 * in this project, and no decoder is written. Each name answers its argument as it is.
 */
public class StringLookup {

    public static String resolve(String value) {
        return value;
    }

    public static String get(String value) {
        return resolve(value);
    }

    public static String lookup(String value) {
        return resolve(value);
    }
}
