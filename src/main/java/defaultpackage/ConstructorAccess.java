package defaultpackage;

/** Marks the public constructor of BitslicePermutation. */
public final class ConstructorAccess {
}
