package defaultpackage;

/**
 * Prepares media for a player.
 */
public interface MediaFactory {

    /** Told when the media is prepared. */
    interface MediaCallback {
    }
}
