package defaultpackage;

/**
 * Adjusts how an introspector exposes methods.
 */
public interface IntrospectionCustomizer {
}
