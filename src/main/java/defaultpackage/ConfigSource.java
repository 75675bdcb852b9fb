/*
 * Adds no members of its own; everything comes from BaseSource.
 */
package defaultpackage;

public interface ConfigSource extends BaseSource {
}
