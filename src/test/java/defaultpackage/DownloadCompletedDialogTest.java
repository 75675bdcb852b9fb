/*
 * Robolectric test that loads an ad through AdCacheManager and keeps the returned key. It then
 * shows the download-completed dialog with that key and a listener that records its calls. It
 * checks that the ad title inside the dialog's ad layout shows the loaded ad's text, and that the
 * apply button reports apply before the dismissal.
 */
package defaultpackage;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.melbera.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadCompletedDialogTest {

    @Test
    public void showsTheLoadedPlaceholderAdAndApplyReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String adKey = AdCacheManager.getInstance().load(activity, new AdCacheManager.Builder().setName("download_ad"));
        // Idling runs the posted load work, so the ad is ready when the dialog looks up the key.
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> calls = new ArrayList<>();
        DownloadCompletedDialog.showDialog(activity, "sticker.pack", adKey, new DownloadCompletedDialog.DownloadListener() {
            @Override
            public void onDismissed() {
                calls.add("dismissed");
            }

            @Override
            public void onApply() {
                calls.add("apply");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.ad_view_layout).findViewWithTag("ad_title");
        assertEquals("Sample ad", title.getText().toString());
        dialog.findViewById(R.id.btn_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The order is checked as well: the apply call comes first, then the dismissal that the
        // click causes.
        assertEquals(Arrays.asList("apply", "dismissed"), calls);
    }
}
