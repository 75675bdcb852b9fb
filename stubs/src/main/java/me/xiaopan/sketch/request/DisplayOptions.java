package me.xiaopan.sketch.request;

/**
 * Stand-in for Sketch's display options: only whether GIFs are decoded as animations. The
 * obfuscated setter name the app calls (aQ) is kept.
 */
public class DisplayOptions {

    private boolean decodeGifImage;

    public DisplayOptions aQ(boolean decodeGifImage) {
        this.decodeGifImage = decodeGifImage;
        return this;
    }

    public boolean isDecodeGifImage() {
        return decodeGifImage;
    }
}
