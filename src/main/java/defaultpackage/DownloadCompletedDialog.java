/*
 * Full-screen dialog shown after a download, offering the cached ad for adKey, or a fallback
 * gift-box image, with apply and close buttons. Static state is shared by every instance: the set
 * of URLs with an open dialog, an in-progress flag and the last show time. show() sets the URL
 * entry and the flag, and clearDownload() releases them and notifies the listener. showDialog
 * checks these guards and a five-second throttle before asking DownloadDialogFragment to show.
 */
package defaultpackage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbera.camera.R;

import java.util.concurrent.CopyOnWriteArraySet;

public class DownloadCompletedDialog extends Dialog implements View.OnClickListener {

    /**
     * onApply fires before dismissal when apply is pressed; onDismissed fires from clearDownload.
     */
    public interface DownloadListener {
        void onDismissed();

        void onApply();
    }

    /**
     * Shared by all instances: a URL is added in show and removed in clearDownload.
     */
    private static CopyOnWriteArraySet<String> activeDownloads = new CopyOnWriteArraySet<>();
    /**
     * While true, showDialog refuses every URL, not just the one being shown.
     */
    private static boolean downloadInProgress = false;
    private static long lastShowTime = 0;

    /**
     * Blocked calls return silently. The listener is handed to the fragment after show is called
     * on it.
     */
    public static void showDialog(Activity activity, String downloadUrl, String adKey, DownloadListener listener) {
        if (activeDownloads.contains(downloadUrl) || downloadInProgress) return;
        long now = System.currentTimeMillis();
        // at most one dialog every 5 seconds
        if (now - lastShowTime < 5000) return;
        // Updated only when a dialog actually goes ahead, so refused calls do not extend the
        // five-second window.
        lastShowTime = now;
        DownloadDialogFragment fragment = DownloadDialogFragment.newInstance(downloadUrl, adKey);
        fragment.show(activity.getFragmentManager(), "download_dialog");
        fragment.setListener(listener);
    }

    private final Context context;
    private final String downloadUrl;
    private final String adKey;
    private RelativeLayout adViewLayout;
    private View applyButton;
    private ImageView closeButton;
    private DownloadListener listener;
    private AdDownloadView downloadView;

    public DownloadCompletedDialog(Context context, String downloadUrl, String adKey) {
        super(context, com.melbera.camera.R.style.dialog_fullscreen);
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.adKey = adKey;

        View contentView = LayoutInflater.from(this.context).inflate(R.layout.ad_download_completed_layout, null);
        adViewLayout = (RelativeLayout) contentView.findViewById(R.id.ad_view_layout);
        applyButton = contentView.findViewById(R.id.btn_apply);
        closeButton = (ImageView) contentView.findViewById(R.id.iv_close);
        TextView header = (TextView) contentView.findViewById(R.id.complete);
        FontUtils.applyFont(header, (TextView) applyButton);
        setContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(contentView);
        closeButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Close dismisses without calling the listener. Apply only acts when a listener is set;
        // without one, the dialog stays open.
        if (closeButton == view) {
            dismiss();
        } else if (applyButton == view && listener != null) {
            listener.onApply();
            dismiss();
        }
    }

    /**
     * Releases the static guards and clears the ad views, but does not dismiss the dialog itself.
     */
    public void clearDownload() {
        activeDownloads.remove(downloadUrl);
        adViewLayout.removeAllViews();
        downloadInProgress = false;
        if (listener != null) {
            listener.onDismissed();
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    private void populateContent() {
        adViewLayout.removeAllViews();
        // With a cached ad, the AdDownloadView is created once and rebound on later shows.
        if (AdCacheManager.getInstance().hasAd(adKey)) {
            Object adData = AdCacheManager.getInstance().getAd(adKey);
            adViewLayout.setVisibility(View.VISIBLE);
            final Intent intent = AdIntentFactory.createIntent(adKey, adData);
            if (downloadView == null) {
                downloadView = AdDownloadView.create(LayoutInflater.from(context), R.layout
                        .ad_download_layout, null);
            }
            downloadView.bind(intent);
            adViewLayout.addView(downloadView.getView());
        } else {
            ImageView fallback = new ImageView(context);
            fallback.setImageResource(R.drawable.giftbox_noad);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            fallback.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // keep the 614x300 aspect ratio of the image within the side margins
            layoutParams.height = (DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 20f)
                    - DensityUtil.dpToPx(context, 15f) * 2) * 300 / 614;
            adViewLayout.addView(fallback, layoutParams);
        }
    }

    @Override
    public void show() {
        // Content is rebuilt only when the dialog is not already visible, so calling show again
        // does not reset the ad view.
        if (!isShowing()) {
            populateContent();
        }
        super.show();
        // Done after super.show so the window exists; decor padding is removed and the window is
        // stretched to full screen.
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                decorView.setPadding(0, 0, 0, 0);
            }
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
            attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attrs);
        }
        // The guards are set on every show call, even when the dialog was already showing.
        activeDownloads.add(downloadUrl);
        downloadInProgress = true;
    }

    public static void logEvent(String action, String... category) {
        // The action is appended to "download"; "click" logs as "downloadclick".
        Analytics.logEvent("download" + action, category);
    }
}
