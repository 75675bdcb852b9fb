package defaultpackage;

/**
 * Marks a wrapper or customizer whose introspectors may be cached and shared.
 */
public interface CacheSafe {
}
