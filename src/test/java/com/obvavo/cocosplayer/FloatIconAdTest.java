/*
 * Checks when floating icon ads are put up on game activities, and that nothing of them is kept
 * once an activity is destroyed. Every activity is launched through launch, which records its
 * controller so that tearDown can pause, stop and destroy each one. The lifecycle test destroys
 * its game itself and then clears that list, so tearDown does not destroy the game a second time.
 * Per-Activity maps that the factories and the manager keep private are read by reflection to
 * prove the destroyed activity has no entry left.
 */
package com.obvavo.cocosplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.obvavo.AppTestSupport;
import com.obvavo.ads.FloatIconAd;
import com.obvavo.ads.component.ObvavoAdApplication;
import com.obvavo.ads.factory2.BaseAdFactory;
import com.obvavo.ads.factory2.floatIcon.FloatIconAdTimedRefreshTask;
import com.obvavo.ads.manager.ObvavoAdFactoryManager;
import com.obvavo.cocosplayer.component.GameV4Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FloatIconAdTest {
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        AppTestSupport.resetState();
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> controller : controllers) {
            // Pause and stop come before destroy so each activity passes through the same steps as
            // a normal teardown; the float ad reacts to stop, as the first test shows.
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> T launch(Class<T> activityClass) {
        ActivityController<T> controller = AppTestSupport.launch(activityClass);
        controllers.add(controller);
        return controller.get();
    }

    @Test
    public void floatAdFollowsTheGameActivityLifecycle() throws Exception {
        // Each load takes one creative, so every refresh below stocks another before it runs.
        AppTestSupport.stock("float_1", 0);
        GameV4Activity game = launch(GameV4Activity.class);
        List<FloatIconAd> shown = AppTestSupport.shownAds(game, FloatIconAd.class);
        assertEquals(1, shown.size());
        FloatIconAd ad = shown.get(0);

        AppTestSupport.stock("float_1", 0);
        // Running the refresh task directly does one refresh without waiting for its timer; the
        // same ad object is shown again once the new load settles.
        new FloatIconAdTimedRefreshTask(game).run();
        AppTestSupport.settle();
        assertTrue(ad.isShow());

        // Once the game is stopped its ad is hidden, and a refresh does not bring it back; only
        // start followed by settle does.
        controllers.get(0).pause().stop();
        assertFalse(ad.isShow());
        AppTestSupport.stock("float_1", 0);
        new FloatIconAdTimedRefreshTask(game).run();
        AppTestSupport.settle();
        assertFalse(ad.isShow());
        controllers.get(0).start();
        AppTestSupport.settle();
        assertTrue(ad.isShow());

        // Closing by placement id hides the ad while the game still runs; the game is then
        // destroyed and removed from controllers so tearDown skips it.
        ObvavoAdFactoryManager.findFloatIconAdFactory().closeAdByPlacementId("float_1");
        assertFalse(ad.isShow());
        controllers.get(0).pause().stop().destroy();
        controllers.clear();
        // Each of the four factories is checked through the map in their shared BaseAdFactory; all
        // of them, the manager's container map and the game's views must be rid of the destroyed
        // game.
        for (Object factory : Arrays.asList(ObvavoAdFactoryManager.findFloatIconAdFactory(), ObvavoAdFactoryManager.findIntersAdFactory(),
                ObvavoAdFactoryManager.findNativeAdFactory(), ObvavoAdFactoryManager.findRewardAdFactory())) {
            assertFalse(heldIn(BaseAdFactory.class, "mActivityTargetAdMap", factory).containsKey(game));
        }
        assertFalse(heldIn(ObvavoAdFactoryManager.class, "mAdBaseContainerMap", ObvavoAdFactoryManager.getInstance()).containsKey(game));
        assertTrue(AppTestSupport.shownAds(game, FloatIconAd.class).isEmpty());
    }

    /** A private map by which a factory or the manager keeps its per-Activity state. */
    private static Map<?, ?> heldIn(Class<?> declaringClass, String fieldName, Object owner) throws Exception {
        // getDeclaredField finds only fields declared on declaringClass itself, so for a field
        // held in a superclass that superclass must be passed, as BaseAdFactory is for the
        // factories; a wrong name throws NoSuchFieldException and fails the test.
        Field field = declaringClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        return (Map<?, ?>) field.get(owner);
    }

    @Test
    public void onlyGameActivitiesOnlyWhileEnabledAndNotUnregisteredOnes() throws Exception {
        // One creative is stocked, yet none of the three launches shows an ad: a plain Activity is
        // not a game activity, the subclass is unregistered before its launch, and the last game
        // runs with the float switch off.
        AppTestSupport.stock("float_1", 0);
        assertTrue(AppTestSupport.shownAds(launch(Activity.class), FloatIconAd.class).isEmpty());

        ObvavoAdFactoryManager.findFloatIconAdFactory().unRegisterTargetActivityForClass(
                Collections.singletonList(UnregisteredGameActivity.class));
        assertTrue(AppTestSupport.shownAds(launch(UnregisteredGameActivity.class), FloatIconAd.class).isEmpty());

        // storeConf is given the enabled entry and the same entry set to false, so the switch is
        // off before this launch.
        AppTestSupport.storeConf("\"nativeFloatEnabled\": true", "\"nativeFloatEnabled\": false");
        assertTrue(AppTestSupport.shownAds(launch(GameV4Activity.class), FloatIconAd.class).isEmpty());
    }

    @Test
    public void onVivoOtherShownAdsOfThePlacementCloseFirst() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The ad platform is set in the application's meta-data before either game launches, so
        // both launches run with it.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData.putString(ObvavoAdApplication.META_AD_PLATFORM, "VIVO");
        // Two creatives, one per launch; with this platform the second game's ad shows and the
        // first game's ad of the same placement is closed, leaving the first game with none.
        AppTestSupport.stock("float_1", 0);
        AppTestSupport.stock("float_1", 0);
        GameV4Activity first = launch(GameV4Activity.class);
        GameV4Activity second = launch(GameV4Activity.class);

        assertTrue(AppTestSupport.shownAds(first, FloatIconAd.class).isEmpty());
        assertEquals(1, AppTestSupport.shownAds(second, FloatIconAd.class).size());
    }

    /**
     * A subclass exists so one game class can be unregistered without unregistering GameV4Activity
     * itself.
     */
    public static class UnregisteredGameActivity extends GameV4Activity {
    }
}
