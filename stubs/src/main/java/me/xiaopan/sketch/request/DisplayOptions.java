package me.xiaopan.sketch.request;

/**
 * Stand-in for Sketch's display options: only whether GIFs are decoded as animations.
 */
public class DisplayOptions {

    private boolean decodeGifImage;

    public DisplayOptions setDecodeGifImage(boolean decodeGifImage) {
        this.decodeGifImage = decodeGifImage;
        return this;
    }

    public boolean isDecodeGifImage() {
        return decodeGifImage;
    }
}
