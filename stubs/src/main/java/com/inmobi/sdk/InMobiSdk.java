package com.inmobi.sdk;

/** Stand-in for the InMobi SDK (not served here): its log level is only taken. */
public class InMobiSdk {

    public enum LogLevel {
        DEBUG
    }

    public static void setLogLevel(LogLevel level) {
    }
}
