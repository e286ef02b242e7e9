/*
 * Checks the interstitial life cycle on one ad. It covers loading from stock, show, click and
 * close with events reported and the listener told, the reload enabled by
 * controlAutoLoadAfterClose, and a no-fill load reported as a failure.
 */
package com.obvavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.obvavo.AppTestSupport;
import com.obvavo.ads.factory2.inters.IntersAdFactory;
import com.obvavo.ads.factory2.inters.IntersFactoryListener;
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
public class IntersAdFactoryTest extends PlainActivityTestBase {
    private IntersAdFactory factory;
    /**
     * The registered listener appends each callback here, so the assertions can check which
     * callbacks came and in what order.
     */
    private final List<String> told = new ArrayList<>();

    @Before
    public void setUp() {
        factory = ObvavoAdFactoryManager.findIntersAdFactory();
        factory.registerPublicListener(activity, new IntersFactoryListener() {
            @Override
            public void onIntersClosed() {
                told.add("closed");
            }

            @Override
            public void onIntersFailed() {
                told.add("failed");
            }
        });
    }

    private InterstitialAd add(String placementId) {
        InterstitialAd ad = new InterstitialAd(activity, MapWrapper.create().put("ad_placement_id", placementId).put("adType", AdType.INTERSTITIAL_AD));
        factory.add(activity, ad, 10);
        return ad;
    }

    @Test
    public void showsReportsAndReloadsAfterClose() {
        InterstitialAd ad = add("inters_f");
        // Two creatives: the first serves the load below, the second the reload after close.
        AppTestSupport.stock("inters_f", 0);
        AppTestSupport.stock("inters_f", 0);
        factory.controlAutoLoadAfterClose(activity, true);
        factory.loadInters(activity);
        AppTestSupport.settle();

        ad.showAd();
        assertTrue(factory.isShow(activity));
        ad.getChildAt(0).performClick();
        ad.closeAd();
        assertFalse(factory.isShow(activity));
        // Exactly these three events, in this order, must follow the show, the click on the ad's
        // first child and the close.
        assertEquals(Arrays.asList("s_Interstitial", "c_Interstitial", "dm_inters"), MobclickAgent.EVENTS);
        // A time above zero shows the flow stamped the last interstitial show.
        assertTrue(ObvavoAdConfSyncManager.Companion.getLastCallShowIntersAdTime() > 0);
        assertEquals(Arrays.asList("closed"), told);

        // settle runs the reload queued by the close. Being ready again shows the second creative
        // was taken.
        AppTestSupport.settle();
        assertTrue(ad.isReady());
    }

    @Test
    public void noFillIsToldAndNoReloadWithoutAutoLoad() {
        InterstitialAd ad = add("inters_none");
        factory.loadInters(activity);
        AppTestSupport.settle();
        assertFalse(ad.isReady());
        // With empty stock, the load ends unready and the listener hears failed exactly once.
        assertEquals(Arrays.asList("failed"), told);

        AppTestSupport.stock("inters_none", 0);
        factory.loadInters(activity);
        AppTestSupport.settle();
        ad.showAd();
        // This creative is stocked before the close yet stays unused. That shows the close starts
        // no reload without controlAutoLoadAfterClose.
        AppTestSupport.stock("inters_none", 0);
        ad.closeAd();
        AppTestSupport.settle();
        assertFalse(ad.isReady());
    }
}
