package defaultpackage;

/**
 * One track (audio, video or text) of a media item.
 */
public interface MediaTrack {
}
