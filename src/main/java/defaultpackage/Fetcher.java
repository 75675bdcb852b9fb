package defaultpackage;

/**
 * Fetches the data of a resource.
 */
public interface Fetcher<T> {
}
