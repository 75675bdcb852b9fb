package defaultpackage;

/**
 * The object wrapper an introspector is made for.
 */
public interface IntrospectionWrapper {
}
