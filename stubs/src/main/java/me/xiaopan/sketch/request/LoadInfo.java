package me.xiaopan.sketch.request;

/** Stand-in for Sketch's loaded-image attributes: the uri and the image's size. */
public class LoadInfo {
    public final String uri;
    public final int width;
    public final int height;

    public LoadInfo(String uri, int width, int height) {
        this.uri = uri;
        this.width = width;
        this.height = height;
    }
}
