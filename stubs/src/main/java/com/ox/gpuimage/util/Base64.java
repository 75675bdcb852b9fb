package com.ox.gpuimage.util;

/**
 * Stand-in for the Base64 helper of the maker's gpuimage library, on java.util.Base64.
 */
public class Base64 {

    /**
     * Standard Base64 of the bytes; breakLines splits the output into MIME lines of 76.
     */
    public static String encodeBytes(byte[] source, boolean breakLines) {
        return breakLines ? java.util.Base64.getMimeEncoder().encodeToString(source)
                : java.util.Base64.getEncoder().encodeToString(source);
    }

    /**
     * Makes a Base64 string safe in a URL: '+' becomes '-', '/' becomes '_', and padding and line
     * breaks are dropped. Null stays null.
     */
    public static String replaceIllegalUrlString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace('+', '-').replace('/', '_').replace("=", "").replace("\r", "").replace("\n", "");
    }
}
