package defaultpackage;

/**
 * An HTTP call, as handed to a ResponseCallback.
 */
public interface HttpCall {
}
