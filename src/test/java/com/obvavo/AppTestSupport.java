package com.obvavo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.core.tool.ThreadTool;
import com.reyun.tracking.sdk.Tracking;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import java.time.Duration;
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
        for (int i = 0; i < 4; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            ThreadTool.executeOnAsyncThread(latch::countDown);
            try {
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void stock(String placementId, long videoMillis) {
        AdNetwork.putStock(placementId, new AdNetwork.Creative("ad " + placementId, videoMillis));
    }
}
