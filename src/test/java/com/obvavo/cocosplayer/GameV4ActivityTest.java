/*
 * Covers GameV4Activity's ad calls and the scripts it sends the game through the bridge, cleared
 * after launch so each test sees only its own. Tests check a full reward followed by the other
 * three ads, false rewards for an early close and an empty stock, and requests made when the
 * stored conf lists no placement.
 */
package com.obvavo.cocosplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvavo.AppTestSupport;
import com.obvavo.ads.InterstitialAd;
import com.obvavo.ads.RewardVideoAd;
import com.obvavo.cocosplayer.component.GameV4Activity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameV4ActivityTest {
    private ActivityController<GameV4Activity> controller;
    private GameV4Activity game;

    @Before
    public void setUp() {
        AppTestSupport.resetState();
        controller = AppTestSupport.launch(GameV4Activity.class);
        game = controller.get();
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void rewardIsLoadedShownAndToldToTheGame() {
        assertTrue(game.checkInit());
        AppTestSupport.stock("reward_1", 3000);
        AppTestSupport.stock("inters_1", 0);
        AppTestSupport.stock("banner_1", 0);
        AppTestSupport.stock("native_1", 0);

        game.showRewardVideoAd();
        AppTestSupport.settle();
        // The reward plays its full 3000 ms before the close, so its result is true; the other
        // three ads are requested only after it closes.
        AppTestSupport.advance(3000);
        AppTestSupport.shownAds(game, RewardVideoAd.class).get(0).closeAd();
        game.showInterstitialAd(0);
        game.showBannerAd(0);
        game.showNativeAd(100, 50, 500, 250, 1);
        AppTestSupport.settle();

        // Showing the interstitial, banner and native ads adds no script, so the reward result is
        // the only entry.
        assertEquals(Arrays.asList("ObvavoBridge.onRewardResult(true);"), Cocos2dxJavascriptJavaBridge.SCRIPTS);
        assertEquals("inters_1", AppTestSupport.shownAds(game, InterstitialAd.class).get(0).getPlacementId());
        assertTrue(game.interstitialAdIsShow());
        assertTrue(game.bannerAdIsShow());
        assertTrue(game.nativeAdIsShow());
    }

    @Test
    public void rewardClosedEarlyOrUnfilledTellsTheGameFalse() {
        AppTestSupport.stock("reward_1", 3000);
        game.showRewardVideoAd();
        AppTestSupport.settle();
        // This close comes before 3000 ms pass and reports false; the next show finds reward_1's
        // one creative already used, and after settle reports false as well.
        AppTestSupport.shownAds(game, RewardVideoAd.class).get(0).closeAd();
        game.showRewardVideoAd();
        AppTestSupport.settle();
        assertEquals(Arrays.asList("ObvavoBridge.onRewardResult(false);", "ObvavoBridge.onRewardResult(false);"),
                Cocos2dxJavascriptJavaBridge.SCRIPTS);
    }

    @Test
    public void requestsWithNoPlacementOfTheirTypeShowNothingAndTellTheGameOfFailure() throws Exception {
        // With the placement list given as empty, no ad type has a placement to load.
        AppTestSupport.storeConf("\"adConfList\": [", "\"adConfList\": [], \"unusedConfList\": [");
        game.showBannerAd(0);
        game.showNativeAd(100, 50, 500, 250, 1);
        game.showInterstitialAd(0);
        game.showRewardVideoAd();
        AppTestSupport.settle();
        assertFalse(game.bannerAdIsShow());
        assertFalse(game.nativeAdIsShow());
        // Banner and native fail without a script; the interstitial reports an init failure and
        // the reward a false result, in call order.
        assertEquals(Arrays.asList("ObvavoBridge.onInterstitialInit(false);", "ObvavoBridge.onRewardResult(false);"),
                Cocos2dxJavascriptJavaBridge.SCRIPTS);
    }
}
