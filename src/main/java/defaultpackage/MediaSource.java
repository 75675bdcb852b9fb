package defaultpackage;

/**
 * A media item that a player plays.
 */
public interface MediaSource {
}
