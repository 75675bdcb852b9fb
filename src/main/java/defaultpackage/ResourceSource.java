package defaultpackage;

/** A source marker type. */
public interface ResourceSource {
}
