/*
 * Checks the event report made by ReportEventFactory: each event id reaches MobclickAgent in
 * order, and interstitial shows in the first day after install are counted against a threshold
 * fetched from a local HTTP server. The show that reaches the threshold initialises TrackingIO,
 * and from then on show events also reach Tracking.EVENTS as mapped ids; the threshold is 2 when
 * the server has no value or can't be reached. setUp puts the install time at now, and each test
 * points the API base URL at its own server before reporting.
 */
package com.obvavo.xiaomiAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.obvavo.AppTestSupport;
import com.obvavo.core.net.RequestApiService;
import com.obvavo.core.statistics.ReportEvent;
import com.obvavo.core.statistics.ReportEventFactory;
import com.obvavo.xiaomiAdapter.usercenter.UmengAndTrackingEventReport;
import com.reyun.tracking.sdk.Tracking;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UmengAndTrackingEventReportTest {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private ApiServer server;
    private PackageInfo packageInfo;

    @Before
    public void setUp() {
        AppTestSupport.resetState();
        Application application = RuntimeEnvironment.getApplication();
        packageInfo = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName());
        // Install time now keeps the app in its first day; the after-first-day test moves it two
        // days back.
        packageInfo.firstInstallTime = System.currentTimeMillis();
    }

    @After
    public void tearDown() {
        // server is null when a test never started one or already stopped it.
        if (server != null) server.stop();
    }

    private void startServer(Map<String, Integer> table) throws Exception {
        // Port 0 lets the system choose a free port; getPort reads the bound one for the base URL,
        // which ends in a slash.
        server = ApiServer.start(0, table);
        packageInfo.applicationInfo.metaData.putString(RequestApiService.META_API_BASE_URL, "http://127.0.0.1:" + server.getPort() + "/");
    }

    private static void report(String... keys) {
        for (String key : keys) {
            ReportEventFactory.make().onEvent(key);
        }
        // settle lets queued main-thread work started by the reports finish before anything is
        // asserted.
        AppTestSupport.settle();
    }

    /**
     * With a threshold of 2 the first show leaves TrackingIO uninitialised, so nothing is kept;
     * the second reaches the threshold and its mapped event is the first one recorded.
     */
    private static void assertReachedOnTheSecondInterstitial() {
        report("s_Interstitial");
        assertTrue(Tracking.EVENTS.isEmpty());
        report("s_Interstitial");
        assertEquals(Arrays.asList("event_12"), Tracking.EVENTS);
    }

    @Test
    public void firstDayThresholdInitialisesTrackingIoAndReportsShows() throws Exception {
        // This key matches the app's package and version, so the server answers a count of 1 and
        // the first interstitial reaches the threshold.
        startServer(Collections.singletonMap("com.obvavo.game:1.0.0", 1));
        ReportEvent reportEvent = ReportEventFactory.make();
        assertTrue(reportEvent instanceof UmengAndTrackingEventReport);

        report("s_Interstitial");
        report("s_Banner");

        assertEquals(Arrays.asList("s_Interstitial", "s_Banner"), MobclickAgent.EVENTS);
        // TrackingIO's init values come from the stored platform conf; the interstitial and banner
        // shows then appear as event_12 and event_1 in report order.
        assertEquals("obvavo-tracking-app-key", Tracking.getInitParameters().appKey);
        assertEquals("xiaomi", Tracking.getInitParameters().channelId);
        assertEquals(Arrays.asList("event_12", "event_1"), Tracking.EVENTS);
    }

    @Test
    public void thresholdDefaultsToTwoWhenTheServerHasNoValue() throws Exception {
        // A key for another build makes the server answer {}, which gives the default threshold of
        // 2.
        startServer(Collections.singletonMap("other.package:1.0.0", 1));
        assertReachedOnTheSecondInterstitial();
    }

    @Test
    public void thresholdDefaultsToTwoWhenTheServerIsDown() throws Exception {
        // The server is stopped at once, so the count request fails; server is nulled so tearDown
        // does not stop it again.
        startServer(Collections.emptyMap());
        server.stop();
        server = null;
        assertReachedOnTheSecondInterstitial();
    }

    @Test
    public void nothingIsCountedAfterTheFirstDay() throws Exception {
        // Two days back is past the first day, so even two shows with a threshold of 1 leave
        // TrackingIO uninitialised.
        packageInfo.firstInstallTime = System.currentTimeMillis() - 2 * DAY;
        startServer(Collections.singletonMap("com.obvavo.game:1.0.0", 1));
        report("s_Interstitial", "s_Interstitial");
        // The stored count was never raised: raising it now gives 1.
        assertEquals(1, UmengAndTrackingEventReport.updateAndReadPlayIntersTotal());
        assertTrue(Tracking.EVENTS.isEmpty());
    }

    @Test
    public void missingPlatformConfLeavesTrackingIoOffAndDropsShows() throws Exception {
        // Without the platformConf key TrackingIO is never initialised, even past a threshold of
        // 1, while MobclickAgent still gets all three events.
        AppTestSupport.storeConf("\"platformConf\"", "\"noPlatformConf\"");
        startServer(Collections.singletonMap("com.obvavo.game:1.0.0", 1));
        report("s_Interstitial", "s_Interstitial", "s_Banner");
        assertEquals(Arrays.asList("s_Interstitial", "s_Interstitial", "s_Banner"), MobclickAgent.EVENTS);
        assertTrue(Tracking.EVENTS.isEmpty());
    }
}
