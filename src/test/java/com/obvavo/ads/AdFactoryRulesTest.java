/*
 * Checks IntersAdFactory's selection and admission rules and the weighted draw in
 * AdFactory.randomByWeight. Each test adds InterstitialAd views for the test Activity and loads
 * them from the ad network's stock.
 */
package com.obvavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.obvavo.AppTestSupport;
import com.obvavo.ads.factory2.AdFactory;
import com.obvavo.ads.factory2.AdWeight;
import com.obvavo.ads.factory2.inters.IntersAdFactory;
import com.obvavo.ads.manager.ObvavoAdFactoryManager;
import com.obvavo.core.tool.MapWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdFactoryRulesTest extends PlainActivityTestBase {
    private IntersAdFactory factory;

    @Before
    public void setUp() {
        factory = ObvavoAdFactoryManager.findIntersAdFactory();
    }

    /**
     * Builds an ad view whose placement id and type come from the settings map.
     */
    private InterstitialAd ad(String placementId, AdType adType) {
        return new InterstitialAd(activity, MapWrapper.create().put("ad_placement_id", placementId).put("adType", adType));
    }

    @Test
    public void picksOnlyReadyAdsOfTheAskedType() {
        InterstitialAd loaded = ad("pick_a", AdType.INTERSTITIAL_AD);
        // No stock is put for pick_b, so this ad stays unready after the load.
        InterstitialAd unfilled = ad("pick_b", AdType.INTERSTITIAL_VIDEO_AD);
        factory.add(activity, loaded, 5);
        factory.add(activity, unfilled, 5);
        AppTestSupport.stock("pick_a", 0);
        factory.loadInters(activity);
        AppTestSupport.settle();

        assertSame(loaded, factory.findReadyAd(activity));
        assertSame(loaded, factory.findReadyAd(activity, AdType.INTERSTITIAL_AD));
        // The only ready ad is of the other type, so asking for the video type finds nothing.
        assertNull(factory.findReadyAd(activity, AdType.INTERSTITIAL_VIDEO_AD));
        // The expected value is a Set: only the ready ads whose type is in the list, and NATIVE_AD
        // matches none here.
        assertEquals(Collections.singleton(loaded), factory.findReadyAds(activity, Arrays.asList(AdType.INTERSTITIAL_AD, AdType.NATIVE_AD)));
        assertFalse(factory.checkAdReady(activity, AdType.INTERSTITIAL_VIDEO_AD));
    }

    @Test
    public void addRefusesEmptyIdZeroWeightAndDuplicates() {
        factory.add(activity, ad(null, AdType.INTERSTITIAL_AD), 5);
        factory.add(activity, ad("dup", AdType.INTERSTITIAL_AD), 0);
        factory.add(activity, ad("dup", AdType.INTERSTITIAL_AD), 5);
        factory.add(activity, ad("dup", AdType.INTERSTITIAL_AD), 5);
        factory.add(activity, ad("dup", AdType.INTERSTITIAL_VIDEO_AD), 5);
        for (int i = 0; i < 5; i++) {
            // Five creatives, one per add, so stock never limits how many ads can load.
            AppTestSupport.stock("dup", 0);
        }
        factory.loadInters(activity);
        AppTestSupport.settle();

        // Two ready ads from five adds means three adds were refused. The test name puts this down
        // to the null id, the zero weight and the repeated dup of the same type.
        assertEquals(2, factory.findReadyAds(activity).size());
    }

    @Test
    public void weightSlotsAreHalfOpen() {
        List<String> items = Arrays.asList("never", "always");
        for (int i = 0; i < 40; i++) {
            // A weight of 0 gives an empty slot. Forty draws that all return always show it is
            // never picked.
            assertEquals("always", AdFactory.randomByWeight(items, it -> new AdWeight(it.equals("never") ? 0 : 3)));
        }
        // An empty list yields null rather than an exception.
        assertNull(AdFactory.randomByWeight(Collections.<String>emptyList(), it -> new AdWeight(1)));
    }
}
