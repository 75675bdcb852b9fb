/*
 * Keeps the app's flags, counters and timestamps in one private SharedPreferences file, opened
 * through the application context that AppContextHolder holds. Every public accessor is a one-line
 * wrapper over the six private get and put helpers, each tied to its own key string; getters
 * supply a default when the key has never been written. Because prefs() asks that context on every
 * call, AppContextHolder must have its context set before the first access. Writes use apply,
 * which updates the values in memory at once and saves them to disk in the background.
 */
package defaultpackage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored flags and counters, in one SharedPreferences file. Each value is written at
 * once (apply), so no separate save step is needed.
 */
public class AppPreferences {

    /**
     * Every key lives in this one file. Renaming it would make every getter return its default
     * again.
     */
    private static final String FILE = "app_preferences";

    /**
     * Looked up on every call rather than cached; the platform returns the same object for the
     * same name within one process.
     */
    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(String key, boolean defValue) {
        // defValue is returned only when the key is absent. A key written with a different type
        // throws ClassCastException here.
        return prefs().getBoolean(key, defValue);
    }

    private static void putBoolean(String key, boolean value) {
        // apply does not wait for the disk write, so a read right after this call already sees the
        // new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    private static int getInt(String key) {
        // A counter that was never written reads as 0, so counts start from zero.
        return prefs().getInt(key, 0);
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static long getLong(String key) {
        // A time that was never written reads as 0, so callers can tell it apart from any stored
        // current time.
        return prefs().getLong(key, 0L);
    }

    private static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    // Beauty tool tips, each shown once.

    public static boolean isMopiTipShown() { return getBoolean("tip_mopi", false); }

    /**
     * Each tip pair shares one key and defaults to false, so the tip counts as unseen until its
     * setter is called with true.
     */
    public static void setMopiTipShown(boolean shown) { putBoolean("tip_mopi", shown); }

    public static boolean isRepairTipShown() { return getBoolean("tip_repair", false); }

    public static void setRepairTipShown(boolean shown) { putBoolean("tip_repair", shown); }

    public static boolean isWhitenTipShown() { return getBoolean("tip_whiten", false); }

    public static void setWhitenTipShown(boolean shown) { putBoolean("tip_whiten", shown); }

    public static boolean isHairTipShown() { return getBoolean("tip_hair", false); }

    public static void setHairTipShown(boolean shown) { putBoolean("tip_hair", shown); }

    public static boolean isLipTipShown() { return getBoolean("tip_lip", false); }

    public static void setLipTipShown(boolean shown) { putBoolean("tip_lip", shown); }

    public static boolean isEyesTipShown() { return getBoolean("tip_eyes", false); }

    public static void setEyesTipShown(boolean shown) { putBoolean("tip_eyes", shown); }

    public static boolean isTailTipShown() { return getBoolean("tip_tail", false); }

    public static void setTailTipShown(boolean shown) { putBoolean("tip_tail", shown); }

    public static boolean isTeethTipShown() { return getBoolean("tip_teeth", false); }

    public static void setTeethTipShown(boolean shown) { putBoolean("tip_teeth", shown); }

    /**
     * Unlike the other tips, this flag is phrased as "should show" and defaults to true; the tip
     * stays due until it is set to false.
     */
    public static boolean shouldShowColorTip() { return getBoolean("tip_color", true); }

    public static void setShouldShowColorTip(boolean show) { putBoolean("tip_color", show); }

    // Settings.

    public static boolean isShutterSoundOn() { return getBoolean("shutter_sound", true); }

    /**
     * The shutter sound counts as on until it is turned off.
     */
    public static void setShutterSound(boolean on) { putBoolean("shutter_sound", on); }

    /**
     * This class has no setter for "enabled", so it reads false unless that key is written to this
     * file elsewhere.
     */
    public static boolean isEnabled() { return getBoolean("enabled", false); }

    public static boolean hasLaunched() { return getBoolean("has_launched", false); }

    /**
     * Defaults to false, so the first launch reads as not yet launched until this is set to true.
     */
    public static void setLaunched(boolean launched) { putBoolean("has_launched", launched); }

    // Guides.

    public static boolean isGifStickerGuideChecked() { return getBoolean("guide_gif_sticker_checked", false); }

    public static void setGifStickerGuideChecked(boolean checked) { putBoolean("guide_gif_sticker_checked", checked); }

    /**
     * This shown flag is only written; this class has no getter for it.
     */
    public static void setGifStickerGuideShown(boolean shown) { putBoolean("guide_gif_sticker_shown", shown); }

    public static boolean isBeautifyGuideShown() { return getBoolean("guide_beautify_shown", false); }

    /** The collage guide ("104"), shown from the home screen or the gallery. */
    public static boolean isCollageGuideShown() { return getBoolean("guide_collage_shown", false); }

    public static void setCollageGuideShown(boolean shown) { putBoolean("guide_collage_shown", shown); }

    /**
     * Stores the current wall-clock time in milliseconds; the getter returns 0 until this has been
     * called.
     */
    public static void saveGuideShowTime() { putLong("guide_show_time", System.currentTimeMillis()); }

    public static long getGuideShowTime() { return getLong("guide_show_time"); }

    public static boolean isScrollHintPending() { return getBoolean("scroll_hint_pending", true); }

    /**
     * Defaults to true, so the scroll hint stays pending until this is set to false.
     */
    public static void setScrollHintPending(boolean pending) { putBoolean("scroll_hint_pending", pending); }

    // Daily counters, reset on the first launch of a day.

    public static long getLastLaunchDay() { return getLong("last_launch_day"); }

    /**
     * Stores whatever long the caller passes; the conversion to a day is left to the caller.
     */
    public static void setLastLaunchDay(long time) { putLong("last_launch_day", time); }

    /**
     * These daily counters are only written here; this class has no getters for them.
     */
    public static void setDailyLaunchCount(int count) { putInt("daily_launch_count", count); }

    public static void setDailyEditCount(int count) { putInt("daily_edit_count", count); }

    public static void setDailySaveCount(int count) { putInt("daily_save_count", count); }

    public static void setDailyShareCount(int count) { putInt("daily_share_count", count); }

    public static void setDailyAdShowCount(int count) { putInt("daily_ad_show_count", count); }

    // Store downloads and the rating prompt (DailyPrompt).

    public static int getDownloadCount() { return getInt("download_count"); }

    public static void setDownloadCount(int count) { putInt("download_count", count); }

    /**
     * Timestamps the latest download in milliseconds; getDownloadTime reads 0 before the first
     * call.
     */
    public static void recordDownloadTime() { putLong("download_time", System.currentTimeMillis()); }

    public static long getDownloadTime() { return getLong("download_time"); }

    public static boolean isRatePromptDone() { return getBoolean("rate_prompt_done", false); }

    public static void setRatePromptDone(boolean done) { putBoolean("rate_prompt_done", done); }

    /**
     * Paired with getRatePromptTime, which reads 0 until a prompt time has been saved.
     */
    public static void saveRatePromptTime() { putLong("rate_prompt_time", System.currentTimeMillis()); }

    public static long getRatePromptTime() { return getLong("rate_prompt_time"); }

    // Permissions, each asked once.

    public static boolean shouldAskStorage() { return getBoolean("ask_storage", true); }

    /**
     * Both permission flags default to true, so each request stays due until its setter is given
     * false.
     */
    public static void setShouldAskStorage(boolean ask) { putBoolean("ask_storage", ask); }

    public static boolean shouldRequestOverlayPermission() { return getBoolean("ask_overlay", true); }

    public static void setShouldRequestOverlayPermission(boolean ask) { putBoolean("ask_overlay", ask); }

    // Collage.

    public static boolean isWatermarkDefaultSet() { return getBoolean("watermark_default_set", false); }

    public static void setWatermarkDefaultSet(boolean set) { putBoolean("watermark_default_set", set); }

    /**
     * The magazine counts as new until this is set to false.
     */
    public static boolean isMagazineNew() { return getBoolean("magazine_new", true); }

    public static void setMagazineNew(boolean isNew) { putBoolean("magazine_new", isNew); }

    public static boolean isGifToVideoConfirmed() { return getBoolean("gif_to_video_confirmed", false); }

    /**
     * Can only set the flag to true; this class offers no call to clear it.
     */
    public static void setGifToVideoConfirmed() { putBoolean("gif_to_video_confirmed", true); }

    public static int getSaveCount() { return getInt("save_count"); }

    /**
     * Together with getSaveCount, this keeps a total that never resets, unlike the daily counters
     * above.
     */
    public static void setSaveCount(int count) { putInt("save_count", count); }
}
