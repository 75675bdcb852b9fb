package defaultpackage;

/**
 * The byte source of a response body.
 */
public interface BufferedSource {
}
