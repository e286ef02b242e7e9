/*
 * Checks the native factory with one NativeAd of weight 10 added in setUp. The first load must
 * show it with the given layout, and a mis-touch close must count as a click and tell the
 * listener. A config with native ads disabled must block showing but not loading.
 */
package com.obvavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.obvavo.AppTestSupport;
import com.obvavo.ads.factory2.nativead.NativeAdFactory;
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
public class NativeAdFactoryTest extends PlainActivityTestBase {
    private NativeAdFactory factory;
    private NativeAd ad;

    @Before
    public void setUp() {
        factory = ObvavoAdFactoryManager.findNativeAdFactory();
        ad = new NativeAd(activity, MapWrapper.create().put("ad_placement_id", "native_f").put("adType", AdType.NATIVE_AD));
        factory.add(activity, ad, 10);
    }

    @Test
    public void firstLoadShowsAtTheGivenPlaceAndMisTouchCloseCountsAsClick() {
        List<String> told = new ArrayList<>();
        factory.registerPublicListener(activity, () -> told.add("closed"));
        AppTestSupport.stock("native_f", 0);
        // The LayoutParams given here must end up on the shown ad, as the width check below
        // confirms.
        factory.firstLoadAutoShow(activity, new FrameLayout.LayoutParams(200, 100), 1);
        AppTestSupport.settle();

        assertTrue(factory.isShow(activity));
        assertEquals(200, ad.getLayoutParams().width);

        factory.closeNativeAdMisTouch(activity);
        assertFalse(factory.isShow(activity));
        // Two events, show then click, even though only a close was requested.
        assertEquals(Arrays.asList("s_Native", "c_Native"), MobclickAgent.EVENTS);
        assertEquals(Arrays.asList("closed"), told);
        assertTrue(ObvavoAdConfSyncManager.Companion.getLastCallShowNativeAdTime() > 0);
    }

    @Test
    public void showIsRefusedWhileNativeAdsAreDisabled() throws Exception {
        // Edits the shipped config's JSON text and stores the result in preferences, where it
        // replaces the shipped config.
        AppTestSupport.storeConf("\"nativeEnabled\": true", "\"nativeEnabled\": false");
        AppTestSupport.stock("native_f", 0);
        factory.loadAd(activity);
        AppTestSupport.settle();

        factory.showAd(activity, new FrameLayout.LayoutParams(200, 100), 0);
        assertFalse(factory.isShow(activity));
        // The ad still loaded, so the refusal comes from the config, not from missing stock.
        assertTrue(ad.isReady());
    }
}
