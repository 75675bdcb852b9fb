package me.xiaopan.sketch.request;

/** Stand-in for Sketch's error causes. */
public enum ErrorCause {
    DECODE_FAIL
}
