/*
 * Plays the file at path onto the view's SurfaceTexture through a MediaPlayer. A player is only
 * created once both a path and a surface exist, so a path set before the texture is ready waits
 * for onSurfaceTextureAvailable, and each open releases the previous player first. The paused and
 * prepared flags let pause and resume be called at any time: starting is deferred until preparing
 * ends, and skipped if a pause came in meanwhile.
 */
package com.melbera.camera.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

/** Plays a video file on a TextureView, optionally looping and sized to the video's shape. */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private MediaPlayer player;
    private Surface surface;
    private String path;
    private boolean looping;
    private boolean autoAdjustSize = true;
    private boolean paused;
    /**
     * True only from the end of preparing until the player is next released; resume starts
     * playback only then.
     */
    private boolean prepared;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setAutoAdjustSize(boolean autoAdjustSize) {
        this.autoAdjustSize = autoAdjustSize;
    }

    public void setPlayLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void setVideoFilePath(String path) {
        this.path = path;
        if (surface != null) {
            open();
        }
    }

    private void open() {
        releasePlayer();
        if (path == null) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
        } catch (Exception e) {
            // When the player cannot take the path, no player is left, so pause and resume do
            // nothing until another path or surface opens one.
            releasePlayer();
            return;
        }
        player.setSurface(surface);
        player.setLooping(looping);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // A pause requested while preparing is kept here: the player ends up prepared but
                // not started, until resume.
                if (!paused) {
                    mp.start();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                ViewGroup.LayoutParams params = getLayoutParams();
                if (autoAdjustSize && params != null && width > 0 && height > 0 && getWidth() > 0) {
                    // Height follows the video's aspect at the current width, with integer
                    // division: a view 1080 wide and a 1920x1080 video give 1080*1080/1920 = 607.
                    params.height = getWidth() * height / width;
                    setLayoutParams(params);
                }
            }
        });
        player.prepareAsync();
    }

    public void pause() {
        paused = true;
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        paused = false;
        if (player != null && prepared) {
            player.start();
        }
    }

    public void release() {
        releasePlayer();
        // The path is kept, so a new SurfaceTexture opens the same file again.
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void releasePlayer() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        open();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        release();
        // Returning true lets the TextureView release the SurfaceTexture itself, after release has
        // freed the player and the Surface wrapping it.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /** Playback events of the videos in a collage, by the position of the video in it. */
    public interface MediaPlayerCallback {
        void onPrepared(MediaPlayer mediaPlayer, int position);

        void onCompletion(MediaPlayer mediaPlayer, int position);

        void onBufferingUpdate(MediaPlayer mediaPlayer, int position, int percent);

        void onVideoSizeChanged(MediaPlayer mediaPlayer, int position, int width, int height);

        boolean onError(MediaPlayer mediaPlayer, int position, int what, int extra);

        boolean onInfo(MediaPlayer mediaPlayer, int position, int what, int extra);
    }
}
