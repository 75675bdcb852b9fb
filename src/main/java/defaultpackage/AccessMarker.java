package defaultpackage;

/** Marks the public constructor of BitsliceRoundFunction. */
public final class AccessMarker {
}
