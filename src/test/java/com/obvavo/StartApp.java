package com.obvavo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.obvavo.ads.Ad;
import com.obvavo.ads.core.conf.AdChannelGameDTO;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.cocosplayer.component.GameV2Activity;
import com.obvavo.cocosplayer.component.GameV3Activity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app on Robolectric, doing the host's part only: ads in the ad network's stock for
 * the shipped config's placements, the phone permission granted as a user would, the launcher
 * activity started (then GameV3Activity), the game API called as the game's script would, and
 * what the game got and which ads show printed. Not a test: the plain test command skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Runs under the test runner only to get Robolectric; it asserts nothing.
     */
    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The manifest's launcher activity. It must be GameV2Activity or a subclass of it, or
        // asSubclass throws.
        Intent launchIntent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        stockShippedPlacements();
        play(Class.forName(launchIntent.getComponent().getClassName()).asSubclass(GameV2Activity.class), launchIntent);
        // The game comes back later: the show intervals have passed.
        AppTestSupport.resetState();
        stockShippedPlacements();
        // GameV3Activity is started directly, not through the launcher.
        play(GameV3Activity.class, new Intent(application, GameV3Activity.class));
    }

    private static void stockShippedPlacements() {
        for (AdChannelGameDTO dto : ObvavoAdConfSyncManager.Companion.getS_INSTANCE().readCacheAdConfList()) {
            // Four creatives per placement, each with a 3000 ms video.
            for (int i = 0; i < 4; i++) {
                AppTestSupport.stock(dto.getId(), 3000);
            }
        }
    }

    private static void play(Class<? extends GameV2Activity> activityClass, Intent intent) {
        System.out.println("== start " + activityClass.getSimpleName());
        GameV2Activity game = Robolectric.buildActivity(activityClass, intent).setup().get();
        // The Activity may ask for the phone permission at start; the answer is given here as
        // granted.
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        if (request != null) {
            System.out.println("asked for " + String.join(", ", request.requestedPermissions) + ": the user allows");
            // Granted first, so a permission check made inside the callback already sees it.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        AppTestSupport.settle();
        System.out.println("checkInit = " + game.checkInit());
        game.showBannerAd(0);
        game.showInterstitialAd(0);
        game.showNativeAd(100, 50, 500, 250, 1);
        game.showRewardVideoAd();
        AppTestSupport.settle();
        // Equal to the stocked video length of 3000 ms.
        AppTestSupport.advance(3000);
        printShownAds(game);
        // Closing every shown ad lets the game receive the close callbacks before the scripts are
        // printed.
        for (Ad ad : AppTestSupport.shownAds(game, Ad.class)) {
            ad.closeAd();
        }
        System.out.println("the game got:");
        for (String script : Cocos2dxJavascriptJavaBridge.SCRIPTS) {
            System.out.println("  " + script);
        }
        // Cleared so that the second play prints only its own scripts.
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
    }

    private static void printShownAds(Activity activity) {
        System.out.println("ads shown:");
        for (Ad ad : AppTestSupport.shownAds(activity, Ad.class)) {
            System.out.println("  " + ad.getClass().getSimpleName() + " " + ad.getPlacementId());
        }
    }
}
