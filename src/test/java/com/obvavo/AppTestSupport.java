package com.obvavo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obvavo.ads.Ad;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.ads.manager.ObvavoAdFactoryManager;
import com.obvavo.core.tool.ObvavoPreferences;
import com.obvavo.core.tool.SpPreferences;
import com.obvavo.core.tool.ThreadTool;
import com.reyun.tracking.sdk.Tracking;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adnetwork.AdNetwork;

/**
 * Shared steps of the tests: a clean slate of the process-wide state, and running the queued
 * background and main-thread work to its end.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * Clears the fakes' recorded events, scripts and ad stock, and zeroes the last show times so
     * show intervals do not hold back the next test.
     */
    public static void resetState() {
        AdNetwork.clearStock();
        MobclickAgent.EVENTS.clear();
        Tracking.EVENTS.clear();
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
        ObvavoAdConfSyncManager.Companion.setLastCallShowBannerAdTime(0);
        ObvavoAdConfSyncManager.Companion.setLastCallShowIntersAdTime(0);
        ObvavoAdConfSyncManager.Companion.setLastCallShowNativeAdTime(0);
        ObvavoAdConfSyncManager.Companion.setLastCallShowRewardAdTime(0);
    }

    /** Runs the work queued on the background thread and the main thread, until both are idle. */
    public static void settle() {
        // Several rounds, because work on one thread can queue more work on the other; each round
        // lets what the previous one queued run.
        for (int i = 0; i < 4; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            // The async thread runs tasks in order, so this marker counts down only after
            // everything queued before it.
            ThreadTool.executeOnAsyncThread(latch::countDown);
            try {
                // Returns after at most ten seconds either way.
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs the main-thread posts that are due now; delayed ones wait for advance.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void advance(long millis) {
        // Moves the fake clock forward, running main-thread posts that fall due within it, such as
        // a delay of 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void stock(String placementId, long videoMillis) {
        AdNetwork.putStock(placementId, new AdNetwork.Creative("ad " + placementId, videoMillis));
    }

    /** Starts an Activity as the host does, with the phone permission granted, and settles. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> activityClass) {
        // Granted before setup, so the Activity finds the permission already held when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        settle();
        return controller;
    }

    /** Stores an ad config in place of the shipped one, with the given edit of its JSON text. */
    public static void storeConf(String from, String to) throws Exception {
        String json = new String(RuntimeEnvironment.getApplication().getAssets()
                .open(ObvavoAdConfSyncManager.ASSET_AD_CONF).readAllBytes(), "UTF-8");
        // Plain text replacement: from must match the asset's text exactly, spacing included, or
        // the stored config is unchanged.
        SpPreferences.findCache(ObvavoPreferences.CACHE_NAME).putAndCommit(ObvavoAdConfSyncManager.KEY_AD_CONF, json.replace(from, to));
    }

    /** The ads of a kind on the Activity's screen, searched through its ad container. */
    public static <T extends Ad> List<T> shownAds(Activity activity, Class<T> adClass) {
        List<T> ads = new ArrayList<>();
        collect(ObvavoAdFactoryManager.getInstance().findAdContainer(activity), adClass, ads);
        return ads;
    }

    private static <T extends Ad> void collect(View view, Class<T> adClass, List<T> ads) {
        // An Ad counts only while shown, and the search never looks inside an Ad view.
        if (adClass.isInstance(view) && ((Ad) view).isShow()) {
            ads.add(adClass.cast(view));
        } else if (view instanceof ViewGroup && !(view instanceof Ad)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), adClass, ads);
            }
        }
    }
}
