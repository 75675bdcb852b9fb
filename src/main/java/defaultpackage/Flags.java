/*
 * Holds one global constant flag, a boxed Boolean set to false.
 */
package defaultpackage;

/**
 * Constant flags.
 */
public final class Flags {

    public static final Boolean enabled = false;
}
