package com.ox.imageutil;

/**
 * Stand-in for the maker's native image library. Its getOxString returns a key that the native
 * code keeps hidden; it is not decoded or replaced here, so the key is empty.
 */
public class NativeImageUtil {

    public static String getOxString() {
        return "";
    }
}
