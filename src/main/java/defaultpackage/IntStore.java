/*
 * Minimal store of int values keyed by strings, with size and clearing.
 */
package defaultpackage;

public interface IntStore {

    boolean isEmpty();

    int size();

    void put(final String intKey, final int value);

    void clear();
}
