package defaultpackage;

/**
 * The header fields of an HTTP message, given as name, value, name, value, ...; names are
 * matched without regard to case, and the last field of a name wins.
 */
public class Headers {

    private final String[] namesAndValues;

    public Headers(String... namesAndValues) {
        if (namesAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Expected alternating header names and values");
        }
        this.namesAndValues = namesAndValues.clone();
    }

    public String get(String name) {
        for (int i = namesAndValues.length - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase(namesAndValues[i])) {
                return namesAndValues[i + 1];
            }
        }
        return null;
    }
}
