/*
 * Playback control contract: play, pause, set a source with a factory callback, seek, and select a
 * track.
 */
package defaultpackage;

public interface MediaPlayerControl {

    void play();

    void pause();

    void setSource(MediaSource source, MediaFactory.MediaCallback factoryListener);

    void seekTo(long position, boolean trimToKeyframe);

    void selectTrack(MediaTrack track);
}
