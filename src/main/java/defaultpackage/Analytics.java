/*
 * Writes usage events to the Android log under one tag and keeps no state between calls. logEvent
 * joins an event name and key=value pairs into one line, and logValue is its single-pair form.
 * Each one-line method below passes its own method name as the kind, so every line reads "kind:
 * name". A log search for a method's name then finds exactly the events that method reported. All
 * members are static, so callers never need an instance.
 */
package defaultpackage;

import android.util.Log;

/**
 * Usage statistics. There is no statistics server here, so every event is written to the local
 * log (tag "Analytics") under the name of the call that reported it.
 */
public class Analytics {

    /**
     * All events share this tag, so one logcat filter shows every one of them.
     */
    private static final String TAG = "Analytics";

    /** An event with optional key/value pairs: logEvent(event, key1, value1, key2, value2, ...). */
    public static void logEvent(String event, String... params) {
        // Trace: logEvent("save", "type", "gif", "count") writes "save type=gif". The trailing
        // "count" has no value and is dropped. With no params the line is just the event name.
        StringBuilder line = new StringBuilder(event);
        // Steps two at a time and stops while a full pair remains, so an odd number of params
        // never reads past the end.
        for (int i = 0; i + 1 < params.length; i += 2) {
            line.append(' ').append(params[i]).append('=').append(params[i + 1]);
        }
        // Written at info level; a log filter set above info hides these lines.
        Log.i(TAG, line.toString());
    }

    public static void logValue(String prefix, String key, String value) {
        // Writes one line, "prefix key=value". A null key or value appears as "null", since
        // StringBuilder.append writes null that way.
        logEvent(prefix, key, value);
    }

    /**
     * Shared body of every one-line method. String concatenation turns a null name into "null"
     * instead of failing.
     */
    private static void log(String kind, String name) {
        Log.i(TAG, kind + ": " + name);
    }

    /**
     * Each method below passes its own name as the kind. For example, logApplyClick("sticker")
     * writes "logApplyClick: sticker". The kind is a literal string, so renaming a method without
     * changing its string leaves the old name in the log.
     */
    public static void logApply(String name) { log("logApply", name); }
    public static void logApplyClick(String name) { log("logApplyClick", name); }
    public static void logApplyEvent(String name) { log("logApplyEvent", name); }
    public static void logApplyFirst(String name) { log("logApplyFirst", name); }
    public static void logApplySecond(String name) { log("logApplySecond", name); }
    public static void logApplyStat(String name) { log("logApplyStat", name); }
    public static void logApplyThird(String name) { log("logApplyThird", name); }
    public static void logBackgroundShow(String name) { log("logBackgroundShow", name); }
    public static void logBeautyClick(String name) { log("logBeautyClick", name); }
    public static void logClick(String name) { log("logClick", name); }
    public static void logClickEvent(String name) { log("logClickEvent", name); }
    public static void logClickFirst(String name) { log("logClickFirst", name); }
    public static void logClickPrepare(String name) { log("logClickPrepare", name); }
    public static void logClickSecond(String name) { log("logClickSecond", name); }
    public static void logClickStart(String name) { log("logClickStart", name); }
    public static void logClickStat(String name) { log("logClickStat", name); }
    public static void logCollageClick(String name) { log("logCollageClick", name); }
    /**
     * The detail, download and filter groups follow the same pattern: the method name, a colon and
     * the given name, at info level.
     */
    public static void logDetail(String name) { log("logDetail", name); }
    public static void logDetailEvent(String name) { log("logDetailEvent", name); }
    public static void logDetailOpen(String name) { log("logDetailOpen", name); }
    public static void logDetailShow(String name) { log("logDetailShow", name); }
    public static void logDownload(String name) { log("logDownload", name); }
    public static void logDownloadClick(String name) { log("logDownloadClick", name); }
    public static void logDownloadEvent(String name) { log("logDownloadEvent", name); }
    public static void logDownloadStart(String name) { log("logDownloadStart", name); }
    public static void logDownloadStat(String name) { log("logDownloadStat", name); }
    public static void logEditClick(String name) { log("logEditClick", name); }
    public static void logFilterClick(String name) { log("logFilterClick", name); }
    public static void logFilterClose(String name) { log("logFilterClose", name); }
    public static void logFilterDone(String name) { log("logFilterDone", name); }
    public static void logFilterOpen(String name) { log("logFilterOpen", name); }
    public static void logFilterShow(String name) { log("logFilterShow", name); }
    public static void logGalleryClick(String name) { log("logGalleryClick", name); }
    public static void logGifClick(String name) { log("logGifClick", name); }
    public static void logItemShow(String name) { log("logItemShow", name); }
    public static void logMainBannerClick(String name) { log("logMainBannerClick", name); }
    public static void logMainBannerExposure(String name) { log("logMainBannerExposure", name); }
    public static void logMainPage(String name) { log("logMainPage", name); }
    public static void logPrepare(String name) { log("logPrepare", name); }
    /**
     * The resource and sticker calls keep the pattern, so a search for "logSticker" finds all
     * sticker lines at once.
     */
    public static void logResourceApply(String name) { log("logResourceApply", name); }
    public static void logResourceUse(String name) { log("logResourceUse", name); }
    public static void logSelfieClick(String name) { log("logSelfieClick", name); }
    public static void logShow(String name) { log("logShow", name); }
    public static void logStart(String name) { log("logStart", name); }
    public static void logStickerClose(String name) { log("logStickerClose", name); }
    public static void logStickerDownload(String name) { log("logStickerDownload", name); }
    public static void logStickerDownloadDone(String name) { log("logStickerDownloadDone", name); }
    public static void logStickerOpen(String name) { log("logStickerOpen", name); }
    public static void logStoreBannerClick(String name) { log("logStoreBannerClick", name); }
    public static void logStoreBannerExposure(String name) { log("logStoreBannerExposure", name); }
    public static void logStoreClick(String name) { log("logStoreClick", name); }
    public static void logStoreShow(String name) { log("logStoreShow", name); }
    public static void logTemplateShow(String name) { log("logTemplateShow", name); }
    public static void logTrack(String name) { log("logTrack", name); }
    public static void logUse(String name) { log("logUse", name); }
    public static void logUseEvent(String name) { log("logUseEvent", name); }
    public static void logView(String name) { log("logView", name); }
    /**
     * recordOpen and recordClose only log; they start or stop no timer, so no duration is measured
     * between them.
     */
    public static void recordClose(String name) { log("recordClose", name); }
    public static void recordOpen(String name) { log("recordOpen", name); }
    /**
     * Despite its name, setProperty stores nothing. It only writes a log line, so a later read
     * cannot recover the value.
     */
    public static void setProperty(String name) { log("setProperty", name); }
    public static void trackApplied(String name) { log("trackApplied", name); }
    public static void trackApply(String name) { log("trackApply", name); }
    public static void trackApplyFunnel(String name) { log("trackApplyFunnel", name); }
    public static void trackButtonClick(String name) { log("trackButtonClick", name); }
    /**
     * The track calls log exactly like the log calls; the prefix of the method name is the only
     * difference in the output.
     */
    public static void trackClick(String name) { log("trackClick", name); }
    public static void trackDownload(String name) { log("trackDownload", name); }
    public static void trackDownloadFunnel(String name) { log("trackDownloadFunnel", name); }
    public static void trackInstall(String name) { log("trackInstall", name); }
    public static void trackPageView(String name) { log("trackPageView", name); }
    /**
     * Last of the one-line methods. Like the rest, it neither batches nor sends anything; each
     * call writes its line at once.
     */
    public static void trackView(String name) { log("trackView", name); }
}
