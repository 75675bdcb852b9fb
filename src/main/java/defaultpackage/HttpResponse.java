package defaultpackage;

/**
 * An HTTP response, as handed to a ResponseCallback.
 */
public interface HttpResponse {
}
