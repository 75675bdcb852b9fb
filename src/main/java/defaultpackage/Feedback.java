/*
 * Opens the user's mail app with a feedback message addressed to a fixed address, with a subject
 * from a string resource and a body of blank lines followed by a device summary. Device details
 * are gathered once into a lazily created static DeviceInfo and reused on every later call. A
 * failure to start the activity is printed and swallowed, so the caller gets no signal that
 * nothing opened.
 */
package defaultpackage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ox.component.log.RLog;
import com.ox.component.utils.SystemUtils;
import com.melbera.camera.R;

public class Feedback {

    public static void sendFeedback(Context context) {

        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        String deviceInfoStr = deviceInfo.toString();
        RLog.d(tag, deviceInfoStr);

        String title = context.getString(R.string.feedback_for_photo_editor);
        // The leading blank lines leave room for the user to type above the appended device
        // details.
        String content = "\n\n\n\n\n\n\n\n" + deviceInfoStr;
        String uriText =
                "mailto:" + feedbackEmail;

        Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
        feedbackIntent.setType("message/rfc822");
        // NEW_TASK is needed when the context is not an Activity, such as the application context;
        // without it startActivity would throw.
        feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        feedbackIntent.putExtra(Intent.EXTRA_TEXT, content);
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        Uri uri = Uri.parse(uriText);
        // The intent was built as ACTION_SEND, but this replaces the action with SENDTO; together
        // with the mailto: data, this targets apps that handle mailto: links.
        feedbackIntent.setAction(Intent.ACTION_SENDTO);
        feedbackIntent.setData(uri);

        try {
            context.startActivity(feedbackIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class DeviceInfo {
        String androidId;
        String country;
        String model;
        String androidVersion;
        String locale;
        String resolution;
        String brand;
        String versionName;
        int versionCode;

        private static DeviceInfo instance;

        private DeviceInfo(Context context) {
            androidId = SystemUtils.getAndroidId(context);
            country = SystemUtils.getCountry(context);
            locale = DeviceUtils.getLocale(context);
            model = DeviceUtils.getModel();
            androidVersion = DeviceUtils.getAndroidVersion();
            brand = DeviceUtils.getBrand();
            resolution = DeviceUtils.getResolution(context);
            versionCode = PackageUtil.getVersionCode(context);
            versionName = PackageUtil.getVersionName(context);
        }

        /**
         * Not synchronized, and only the first call's context is used; later contexts are ignored
         * and the cached values are never refreshed.
         */
        public static DeviceInfo getInstance(Context context) {
            if (instance == null) {
                instance = new DeviceInfo(context);
            }

            return instance;
        }

        @Override
        public String toString() {
            // Only country, brand, model, version code, locale and Android version are written;
            // androidId, resolution and versionName are collected but not included.
            StringBuilder builder = new StringBuilder();
            builder.append("Country: ").append(country).append("\n")
                    .append("Brand: ").append(brand).append("\n")
                    .append("Model: ").append(model).append("\n")
                    .append("Version: ").append(versionCode).append("\n")
                    .append("Locale: ").append(locale).append("\n")
                    .append("Android version: ").append(androidVersion);

            return builder.toString();
        }
    }

    private static String tag = "Feedback";
    private static String feedbackEmail = "support@feedback.example";
}
