/*
 * Store contract: objects are put by class, then read or removed by int key.
 */
package defaultpackage;

public interface KeyValueStore {

    <T> T get(int key, Class<T> tClass);

    void clear();

    void remove(int key);

    <T> void put(T obj, Class<T> tClass);
}
