/*
 * Holds introspection settings that act as a key into a static cache of ClassIntrospector
 * instances held through weak references. equals and hashCode compare the flags and exposure level
 * by value, but the wrapper and customizer by identity, so two keys match only when they point at
 * the very same objects. getOrCreateIntrospector looks up the key under a lock on the map and, on
 * a miss, stores a clone of it with a new introspector. After each cached lookup it drains the
 * reference queue to drop map entries whose introspector has been garbage collected.
 */
package defaultpackage;

import freemarker.ext.beans.MethodAppearanceFineTuner;
import freemarker.ext.beans.SingletonCustomizer;
import freemarker.template.Version;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Settings of a {@link ClassIntrospector}; equal settings share one cached
 * introspector.
 */
final class IntrospectorCacheKey implements Cloneable {
    
    /**
     * Fixed at construction from the version; part of equality, so keys built for versions on
     * different sides of the policy never share an introspector.
     */
    final private boolean cacheable;
    
    /**
     * Starts at 1 and is compared by value in equals and hashCode.
     */
    private int exposureLevel = 1;
    
    private boolean exposeFields;
    /**
     * Compared by reference in equals and hashed with identityHashCode, so an equal but distinct
     * wrapper gives a different key.
     */
    private IntrospectionWrapper objectWrapper;
    private MethodAppearanceFineTuner customizer;
    
    IntrospectorCacheKey(Version version) {
        cacheable = VersionPolicy.isEnabledFor(version);
    }
    
    @Override
    protected Object clone() {
        // Shallow field copy: the clone refers to the same wrapper and customizer objects, so it
        // stays equal to this key and hashes the same.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable in practice because the class implements Cloneable.
            throw new RuntimeException("Failed to clone ClassIntrospectorBuilder", e);
        }
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (cacheable ? 1231 : 1237);
        result = prime * result + (exposeFields ? 1231 : 1237);
        result = prime * result + exposureLevel;
        // identityHashCode matches the == test in equals and yields 0 for a null wrapper or
        // customizer.
        result = prime * result + System.identityHashCode(objectWrapper);
        result = prime * result + System.identityHashCode(customizer);
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, not instanceof, so a subclass instance is never equal to this key.
        if (getClass() != obj.getClass())
            return false;
        final IntrospectorCacheKey other = (IntrospectorCacheKey) obj;
        if (cacheable != other.cacheable)
            return false;
        if (exposeFields != other.exposeFields)
            return false;
        if (exposureLevel != other.exposureLevel)
            return false;
        if (objectWrapper != other.objectWrapper)
            return false;
        if (customizer != other.customizer)
            return false;
        return true;
    }
    
    public int getExposureLevel() {
        return exposureLevel;
    }
    
    public boolean isExposeFields() {
        return exposeFields;
    }
    
    public IntrospectionWrapper getObjectWrapper() {
        return objectWrapper;
    }
    
    public void setObjectWrapper(IntrospectionWrapper objectWrapper) {
        this.objectWrapper = objectWrapper;
    }
    
    public MethodAppearanceFineTuner getCustomizer() {
        return customizer;
    }
    
    // --------------------------------------------------------------------------
    // Global registry of ClassIntrospector objects.
    
    /**
     * Maps {@link IntrospectorCacheKey}-s to {@link WeakReference}-s to
     * {@link ClassIntrospector}-s.
     */
    static private final Map INSTANCE_CACHE = new HashMap();
    
    /** Used for invalidating entries in {@link #INSTANCE_CACHE}. */
    static private final ReferenceQueue cacheQueue = new ReferenceQueue();
    
    /**
     * Empties {@link #cacheQueue} and remove the related references from
     * {@link #INSTANCE_CACHE}.
     */
    static private void expungeStaleEntries() {
        Object r;
        // Each polled reference belongs to an introspector that was collected; the lock is taken
        // per reference and the map values are scanned linearly, stopping at the first match
        // because a given reference object is stored under one key only.
        while ((r = cacheQueue.poll()) != null) {
            synchronized (IntrospectorCacheKey.INSTANCE_CACHE) {
                Iterator it = IntrospectorCacheKey.INSTANCE_CACHE.values().iterator();
                while (it.hasNext()) {
                    if (it.next() == r) {
                        it.remove();
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * If the object wrapper of the introspector is not a {@link SingletonCustomizer}, or the
     * customizer isn't a {@link SingletonCustomizer}, then a new introspector is
     * created on each call.
     */
    ClassIntrospector getOrCreateIntrospector() {
        ClassIntrospector introspector;
        // Only settings whose wrapper and customizer are null or SingletonCustomizer are cached.
        // Others get a fresh introspector on every call, built with the last argument false.
        if ((objectWrapper == null || objectWrapper instanceof SingletonCustomizer)
                && (customizer == null || customizer instanceof SingletonCustomizer)) {
            // Holding the lock across lookup and insert keeps two threads from each building and
            // storing an introspector for equal settings.
            synchronized (INSTANCE_CACHE) {
                final Reference introspectorRef = (Reference) INSTANCE_CACHE
                        .get(this);
                // An entry can exist whose referent was already cleared but not yet expunged; that
                // case is treated as a miss and replaced.
                introspector = introspectorRef != null ? (ClassIntrospector) introspectorRef
                        .get() : null;
                if (introspector == null) {
                    // The map keeps a clone so that later changes to this key, for example through
                    // setObjectWrapper, cannot alter the hash of a key already stored.
                    final IntrospectorCacheKey ibk = (IntrospectorCacheKey) this
                            .clone();
                    final ClassIntrospector newIntrospector = new ClassIntrospector(
                            ibk, new Object(), true, true);
                    INSTANCE_CACHE.put(ibk, new WeakReference(newIntrospector,
                            cacheQueue));
                    introspector = newIntrospector;
                }
            }
            // Called outside the synchronized block; expungeStaleEntries takes the lock itself for
            // each queued reference.
            expungeStaleEntries();
        } else {
            // The uncached path passes this key itself rather than a clone.
            introspector = new ClassIntrospector(this, new Object(), true, false);
        }
        return introspector;
    }
    
    public boolean isCacheable() {
        return cacheable;
    }
    
}
