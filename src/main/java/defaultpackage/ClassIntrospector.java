/*
 * Holds the settings key, a lock object and two flags for one introspector; the constructor stores
 * each value as given, and every field is final, so none changes afterwards.
 */
package defaultpackage;

/**
 * The class introspector made for one set of settings (an IntrospectorCacheKey).
 */
final class ClassIntrospector {

    final IntrospectorCacheKey settings;
    final Object sharedLock;
    final boolean hasSharedInstanceRestrictions;
    final boolean shared;

    ClassIntrospector(IntrospectorCacheKey settings, Object sharedLock,
                      boolean hasSharedInstanceRestrictions, boolean shared) {
        this.settings = settings;
        this.sharedLock = sharedLock;
        this.hasSharedInstanceRestrictions = hasSharedInstanceRestrictions;
        this.shared = shared;
    }
}
