/*
 * Drives the reward-video factory with one ad per test and collects each verdict its public
 * listener reports in results, one Boolean per show attempt. The first test plays a stocked video
 * for its full length and expects a single true plus four analytics event ids. The second test
 * covers three ways to get false: a show inside the interval, a close before the video's length
 * has passed, and a creative stocked with length 0, which can't play.
 */
package com.obvavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.obvavo.AppTestSupport;
import com.obvavo.ads.factory2.reward.RewardVideoAdFactory;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.ads.manager.ObvavoAdFactoryManager;
import com.obvavo.core.tool.MapWrapper;
import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdFactoryTest extends PlainActivityTestBase {
    private RewardVideoAdFactory factory;
    private RewardVideoAd ad;
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() {
        factory = ObvavoAdFactoryManager.findRewardAdFactory();
        ad = new RewardVideoAd(activity, MapWrapper.create().put("ad_placement_id", "reward_f").put("adType", AdType.REWARD_VIDEO_AD));
        factory.add(activity, ad, 10);
        factory.registerPublicListener(activity, results::add);
    }

    @Test
    public void rewardsAVideoPlayedToItsEnd() {
        AppTestSupport.stock("reward_f", 3000);
        // Nothing counts as ready straight after stocking, because the network answers later on
        // the main thread; only after settle has run that pending work is the placement ready.
        assertFalse(factory.checkAdReady(activity));
        AppTestSupport.settle();
        assertTrue(factory.checkAdReady(activity));

        factory.showRewardVideoAd(activity);
        AppTestSupport.settle();
        // Advancing the full 3000 ms video length before the close is what makes the close count
        // as watched to the end; the second test closes without advancing and gets false.
        AppTestSupport.advance(3000);
        ad.closeAd();

        assertEquals(Arrays.asList(true), results);
        assertTrue(MobclickAgent.EVENTS.containsAll(Arrays.asList("v_Video_1", "s_Video", "c_Video", "earn_reward")));
    }

    @Test
    public void intervalBlockEarlyCloseAndPlayFailureReportFalse() {
        // A last-show time of now puts this call inside the show interval, so the stocked ad is
        // never shown and the listener reports false.
        ObvavoAdConfSyncManager.Companion.setLastCallShowRewardAdTime(System.currentTimeMillis());
        AppTestSupport.stock("reward_f", 3000);
        assertFalse(factory.checkAdReady(activity));
        factory.showRewardVideoAd(activity);
        AppTestSupport.settle();
        assertEquals(Arrays.asList(false), results);
        assertFalse(ad.isShow());

        // Past the interval, a show with nothing ready loads and shows once the ad arrives.
        ObvavoAdConfSyncManager.Companion.setLastCallShowRewardAdTime(0);
        ad.destroyAd();
        // A new ad on its own placement id keeps this part apart from whatever is left of
        // reward_f's stock.
        ad = new RewardVideoAd(activity, MapWrapper.create().put("ad_placement_id", "reward_g").put("adType", AdType.REWARD_VIDEO_AD));
        factory.add(activity, ad, 10);
        AppTestSupport.stock("reward_g", 3000);
        factory.showRewardVideoAd(activity);
        AppTestSupport.settle();
        assertTrue(ad.isShow());
        // This close comes before any clock advance, so before 3000 ms of play, and the listener
        // adds a second false.
        ad.closeAd();
        assertEquals(Arrays.asList(false, false), results);

        // Reset again so that the interval set by the previous show does not decide this case.
        ObvavoAdConfSyncManager.Companion.setLastCallShowRewardAdTime(0);
        // A length of 0 stocks a video that can't play, so the loaded ad never shows; the third
        // false is already recorded without a settle after the show.
        AppTestSupport.stock("reward_g", 0);
        factory.loadRewardVideoAd(activity);
        AppTestSupport.settle();
        factory.showRewardVideoAd(activity);
        assertFalse(ad.isShow());
        assertEquals(Arrays.asList(false, false, false), results);
    }
}
