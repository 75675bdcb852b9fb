package me.xiaopan.sketch.request;

/** Stand-in for Sketch's cancel causes. */
public enum CancelCause {
    BE_REPLACED
}
