/*
 * Returns a list of strings for a given StringSource.
 */
package defaultpackage;

import java.util.List;

public interface StringProvider {
    List<String> provideStrings(StringSource sourceString);
}
