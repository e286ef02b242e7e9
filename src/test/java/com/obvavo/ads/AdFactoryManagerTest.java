/*
 * Checks the factory registry on a plain Activity. Each find method must return one shared
 * factory, and the ad container must be created once per Activity under its content view.
 * destroyAllAd must unload a loaded ad, and an unregistered factory class must be refused.
 */
package com.obvavo.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.obvavo.AppTestSupport;
import com.obvavo.ads.factory2.AdFactory;
import com.obvavo.ads.factory2.inters.IntersAdFactory;
import com.obvavo.ads.manager.ObvavoAdFactoryManager;
import com.obvavo.core.tool.MapWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdFactoryManagerTest extends PlainActivityTestBase {

    @Test
    public void findsEachFactoryOnceAndOneContainerPerActivity() {
        ObvavoAdFactoryManager manager = ObvavoAdFactoryManager.getInstance();
        // The typed finder and the generic lookup by class must return the same object.
        assertSame(ObvavoAdFactoryManager.findIntersAdFactory(), manager.findAdFactory(IntersAdFactory.class));
        assertSame(ObvavoAdFactoryManager.findRewardAdFactory(), ObvavoAdFactoryManager.findRewardAdFactory());
        assertSame(ObvavoAdFactoryManager.findNativeAdFactory(), ObvavoAdFactoryManager.findNativeAdFactory());
        assertSame(ObvavoAdFactoryManager.findFloatIconAdFactory(), ObvavoAdFactoryManager.findFloatIconAdFactory());

        FrameLayout container = manager.findAdContainer(activity);
        assertSame(container, manager.findAdContainer(activity));
        // The container is added as a child of the content view, not used as the content view
        // itself.
        assertSame(activity.findViewById(android.R.id.content), container.getParent());

        InterstitialAd ad = new InterstitialAd(activity, MapWrapper.create().put("ad_placement_id", "inters_m").put("adType", AdType.INTERSTITIAL_AD));
        ObvavoAdFactoryManager.findIntersAdFactory().add(activity, ad, 10);
        AppTestSupport.stock("inters_m", 0);
        ObvavoAdFactoryManager.findIntersAdFactory().loadInters(activity);
        // settle runs the queued background and main-thread work, so the load has finished before
        // the readiness check.
        AppTestSupport.settle();
        assertTrue(ad.isReady());
        ObvavoAdFactoryManager.destroyAllAd(activity);
        assertFalse(ad.isReady());
        // After destroyAllAd, the factory also finds no ready ad for this Activity.
        assertFalse(ObvavoAdFactoryManager.findIntersAdFactory().checkAdReady(activity));
    }

    @Test
    public void unknownFactoryIsRefused() {
        assertThrows(ObvavoAdFactoryManager.AccessUnRegisterException.class,
                () -> ObvavoAdFactoryManager.getInstance().findAdFactory(UnknownFactory.class));
    }

    /**
     * Abstract and never instantiated; only its class object is passed to findAdFactory.
     */
    private abstract static class UnknownFactory implements AdFactory<Ad, AdFactory.AdFactoryPublicListener> {
    }
}
