package defaultpackage;

/**
 * Identifies the source a resource was loaded from.
 */
public interface SourceKey {
}
