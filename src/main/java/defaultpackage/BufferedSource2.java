package defaultpackage;

/**
 * BufferedSource under the second name ResponseBodyImpl uses.
 */
public interface BufferedSource2 extends BufferedSource {
}
