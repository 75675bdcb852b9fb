/*
 * Privileged action that finds the Unsafe instance by reflection. It makes each declared field of
 * Unsafe accessible in turn and returns the first whose static value is an Unsafe, or null if none
 * is.
 */
package defaultpackage;

import java.lang.reflect.Field;
import java.security.PrivilegedExceptionAction;

import sun.misc.Unsafe;

final class UnsafeFetcher implements PrivilegedExceptionAction {
    @Override
    public final Object run() throws Exception {
        Unsafe unsafe = null;
        Field[] fields = Unsafe.class.getDeclaredFields();

        for (int i = 0; i < fields.length; ++i) {
            Field unsafeField = fields[i];
            unsafeField.setAccessible(true);
            Object unsafeObj = unsafeField.get(null);
            if(Unsafe.class.isInstance(unsafeObj)) {
                unsafe = Unsafe.class.cast(unsafeObj);
                break;
            }
        }

        return unsafe;
    }
}
