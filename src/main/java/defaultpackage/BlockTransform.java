package defaultpackage;

/**
 * A block transform over a shared state: the permutation and the round function each implement
 * their one step.
 */
public interface BlockTransform {

    default void permute(byte[] input, byte[] buffer) {
    }

    default void transform(byte[] input, byte[] buffer) {
    }
}
