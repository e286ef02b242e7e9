/*
 * Exercises the game-facing ad calls of GameV3Activity and what the game is told back through the
 * JS bridge, whose SCRIPTS list records each script in order. setUp copies the scripts sent during
 * launch and then clears the list, so the first test can check the login call sent at start while
 * every assert on SCRIPTS sees only scripts from the test's own calls. Tests cover each kind of ad
 * and the reward result, repeat calls dropped within their intervals, picking the interstitial
 * type by position, and false reward results.
 */
package com.obvavo.cocosplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.obvavo.AppTestSupport;
import com.obvavo.ads.BannerAd;
import com.obvavo.ads.InterstitialAd;
import com.obvavo.ads.NativeAd;
import com.obvavo.ads.RewardVideoAd;
import com.obvavo.cocosplayer.component.GameV3Activity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameV3ActivityTest {
    private ActivityController<GameV3Activity> controller;
    private GameV3Activity game;
    private List<String> scriptsAtStart;

    @Before
    public void setUp() {
        AppTestSupport.resetState();
        controller = AppTestSupport.launch(GameV3Activity.class);
        game = controller.get();
        // The copy must be taken before clear, or the scripts from launch would be lost.
        scriptsAtStart = new ArrayList<>(Cocos2dxJavascriptJavaBridge.SCRIPTS);
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * One creative for each fixed placement; only the reward's video length varies, 3000 ms where
     * a full play is tested and 0 where the reward is not the subject.
     */
    private static void stockAll(long rewardMillis) {
        for (String id : Arrays.asList("banner_1", "inters_1", "inters_video_1", "native_1")) {
            AppTestSupport.stock(id, 0);
        }
        AppTestSupport.stock("reward_1", rewardMillis);
    }

    @Test
    public void gameShowsEachKindOfAdAndHearsTheReward() {
        assertTrue(game.checkInit());
        assertEquals(1, scriptsAtStart.size());
        // The account id from sign-in is random after its player- prefix, so only the start of the
        // script is compared.
        assertTrue(scriptsAtStart.get(0).startsWith("ObvavoBridge.onLogin(\"player-"));
        stockAll(3000);

        game.showBannerAd(0);
        game.showInterstitialAd(4); // the id of AdType.INTERSTITIAL_AD
        game.showNativeAd(100, 50, 500, 250, 1);
        game.showRewardVideoAd();
        AppTestSupport.settle();
        // After the full 3000 ms the reward result true has already been sent, though nothing
        // closes the reward ad in this test.
        AppTestSupport.advance(3000);

        assertTrue(game.bannerAdIsShow());
        assertEquals(1, AppTestSupport.shownAds(game, BannerAd.class).size());
        assertTrue(game.interstitialAdIsShow());
        assertTrue(game.nativeAdIsShow());
        int width = game.getWindowManager().getDefaultDisplay().getWidth();
        int height = game.getWindowManager().getDefaultDisplay().getHeight();
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) AppTestSupport.shownAds(game, NativeAd.class).get(0).getLayoutParams();
        // The expected layout is derived from the display size: half the width for both width and
        // height, 13% of the height as top margin and 5% of the width as left margin, each
        // truncated to int; a 320 by 470 display gives 160, 160, 61 and 16.
        assertEquals(Arrays.asList(width / 2, width / 2, (int) (height * 0.13f), (int) (width * 0.05f)),
                Arrays.asList(layout.width, layout.height, layout.topMargin, layout.leftMargin));
        // Only the reward result is present here, so showing the banner, interstitial and native
        // ads sends no script.
        assertEquals(Arrays.asList("ObvavoBridge.onRewardResult(true);"), Cocos2dxJavascriptJavaBridge.SCRIPTS);

        game.closeBannerAd();
        game.closeNativeAd();
        AppTestSupport.shownAds(game, InterstitialAd.class).get(0).closeAd();
        assertFalse(game.bannerAdIsShow());
        assertFalse(game.nativeAdIsShow());
        // Index 1 because the reward result stays at index 0; closing the banner and native ads
        // adds nothing, closing the interstitial adds this script.
        assertEquals("ObvavoBridge.onInterstitialClose();", Cocos2dxJavascriptJavaBridge.SCRIPTS.get(1));
    }

    @Test
    public void callsWithinTheIntervalsAreDroppedAndAThrottledInterstitialFails() {
        // Stocked twice, so a repeat load could still find a creative; the single ads counted
        // below then show the repeat calls were dropped, not left unfilled.
        stockAll(0);
        stockAll(0);
        game.showBannerAd(0);
        game.showInterstitialAd(0);
        game.showNativeAd(100, 50, 500, 250, 1);
        AppTestSupport.settle();
        // The native ad is closed first, so the false below proves the repeat native call was
        // dropped rather than the first ad still being up.
        game.closeNativeAd();
        AppTestSupport.settle();

        game.showBannerAd(0);
        game.showInterstitialAd(0);
        game.showNativeAd(100, 50, 500, 250, 1);
        AppTestSupport.settle();

        assertEquals(1, AppTestSupport.shownAds(game, BannerAd.class).size());
        assertEquals(1, AppTestSupport.shownAds(game, InterstitialAd.class).size());
        assertFalse(game.nativeAdIsShow());
        // Of the three repeat calls only the interstitial one reports back; the banner and native
        // repeats send nothing.
        assertEquals(Arrays.asList("ObvavoBridge.onInterstitialFailed();"), Cocos2dxJavascriptJavaBridge.SCRIPTS);
    }

    @Test
    public void interstitialPositionPicksItsType() {
        AppTestSupport.stock("inters_video_1", 0);
        game.showInterstitialAd(5); // the id of AdType.INTERSTITIAL_VIDEO_AD
        AppTestSupport.settle();
        // Only the video placement is stocked, so the shown ad's placement id shows which type
        // position 5 picked.
        assertEquals("inters_video_1", AppTestSupport.shownAds(game, InterstitialAd.class).get(0).getPlacementId());
    }

    @Test
    public void rewardClosedEarlyOrUnavailableTellsTheGameFalse() {
        AppTestSupport.stock("reward_1", 3000);
        game.showRewardVideoAd();
        AppTestSupport.settle();
        // Closed before 3000 ms of play, so the first result is false.
        AppTestSupport.shownAds(game, RewardVideoAd.class).get(0).closeAd();
        // The first load took the only reward creative, so this call finds nothing; its false is
        // recorded at once, with no settle, and readiness stays false.
        game.showRewardVideoAd();
        assertFalse(game.rewardVideoIsReady());
        assertEquals(Arrays.asList("ObvavoBridge.onRewardResult(false);", "ObvavoBridge.onRewardResult(false);"),
                Cocos2dxJavascriptJavaBridge.SCRIPTS);
    }
}
