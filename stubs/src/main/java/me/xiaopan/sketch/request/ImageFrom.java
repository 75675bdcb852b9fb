package me.xiaopan.sketch.request;

/** Stand-in for Sketch's image source kinds. */
public enum ImageFrom {
    MEMORY_CACHE, LOCAL, NETWORK
}
