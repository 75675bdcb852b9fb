/*
 * Robolectric test checking that needsRewardAd asks for a video only for a bean parsed with isBuy
 * true. It also checks that a helper shown for that paid bean hands the bean to its listener once
 * onRewarded is called.
 */
package defaultpackage;

import android.app.Activity;

import com.melbera.camera.store.module.StoreOnlineBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RewardAdHelperTest {

    @Test
    public void onlyAPaidItemNeedsAVideoAndItIsHandedOnWhenTheVideoRewards() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StoreOnlineBean paid = StoreOnlineBean.parse("{\"id\":\"7\",\"name\":\"Gold\",\"isBuy\":true}");
        // Both calls pass the same 3, so the different answers come from the isBuy field alone.
        assertTrue(RewardAdHelper.needsRewardAd(paid, 3));
        assertFalse(RewardAdHelper.needsRewardAd(StoreOnlineBean.parse("{\"id\":\"8\"}"), 3));

        final List<StoreOnlineBean> claimed = new ArrayList<>();
        RewardAdHelper helper = new RewardAdHelper(activity);
        helper.setListener(new RewardAdHelper.RewardAdListener() {
            @Override
            public void onRewardClaimed(StoreOnlineBean bean) {
                claimed.add(bean);
            }
        });
        // only a test grants a reward: the ad stand-in never does
        helper.showRewardAd(paid, null);
        // The helper keeps the bean it got in showRewardAd, so even with a null argument
        // onRewarded reports the paid bean.
        helper.onRewarded(null);
        assertEquals(Collections.singletonList(paid), claimed);
    }
}
