/*
 * Manages interstitial ads for the wrapper found for an activity, which holds a weighted set of
 * ads, a param carrying one listener, and the public listeners. createParam starts a polling task
 * that reloads every ad that is not ready. It also creates that listener, which loadInters
 * attaches to each ad before loading it. isShow reports whether any ad of the wrapper is on
 * screen. The listener reports click, display and dismiss events and records the dismiss time. It
 * may reload after a close, and it passes closes and errors on to the wrapper's public listeners.
 */
package com.obvavo.ads.factory2.inters;

import android.app.Activity;

import com.obvavo.ads.Ad;
import com.obvavo.ads.InterstitialAd;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.factory2.BaseAdFactory;
import com.obvavo.ads.listen.InterstitialAdListener;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.ads.manager.ObvavoAdFactoryManager;
import com.obvavo.core.statistics.ReportEventFactory;
import com.obvavo.core.tool.Enhance;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.RandomTool;
import com.obvavo.core.tool.ThreadTool;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

public class IntersAdFactory extends BaseAdFactory<InterstitialAd, IntersFactoryListener, IntersFactoryParam> {

    private IntersAdFactory() {
    }

    /**
     * Only ads that are not ready are loaded, so an ad that already holds a fill is kept. Each
     * load first rebuilds the ad's config with the param's listener so its callbacks reach
     * IntersAdListenerImpl. Both the polling task and the dismiss callback call this.
     */
    public void loadInters(Activity activity) {
        AdWrapper <InterstitialAd, IntersFactoryListener, IntersFactoryParam> wrapper = findTargetAdWrapper(activity);
        Enhance.forEach(wrapper.mTAdWeightMap.keySet(), ad -> {
            if (!ad.isReady()) {
                ad.buildLoadAdConf()
                        .setAdListener(wrapper.mParam.mAdListener)
                        .build();

                ad.loadAd();
            }
        });
    }

    @Override
    public boolean isShow(Activity activity) {
        AdWrapper <InterstitialAd, IntersFactoryListener, IntersFactoryParam> wrapper = findTargetAdWrapper(activity);
        // Filters a new HashSet copy of the key set, so the map's own key view is not handed to
        // the filter. The result is true when at least one ad reports that it is showing.
        Set <InterstitialAd> isShowList = Enhance.filter(
                new HashSet<>(wrapper.mTAdWeightMap.keySet()),
                InterstitialAd::isShow
        );
        return isShowList.size() > 0;
    }

    /**
     * Each call starts its own polling task. Its period is drawn once, between 15,000 and 30,000
     * ms, after a first delay of DELAY_REFRESH_TIME. For example, a draw of 22,000 ms reloads the
     * not-ready ads every 22 s.
     */
    @Override
    protected IntersFactoryParam createParam(Activity activity) {
        //启动定时刷新
        ThreadTool.submitTimedPollingTask(new TimerTask() {
            @Override
            public void run() {
                // The timer can outlive the activity, so a finishing or destroyed activity cancels
                // the task instead of loading ads into it.
                if (
                        activity != null &&
                                !activity.isFinishing() &&
                                !activity.isDestroyed()
                ) {
                    LogTool.d(IntersAdFactory.class.getSimpleName(), "refresh load intersAd");
                    loadInters(activity);
                } else {
                    cancel();
                }
            }
        }, DELAY_REFRESH_TIME, RandomTool.random(15 * 1000L, 30 * 1000L));

        // Creating the param also starts the polling task, which runs until its activity is gone.
        return new IntersFactoryParam(new IntersAdListenerImpl(activity));
    }

    /**
     * Keeps the activity rather than a wrapper. Each callback that needs state looks up that
     * activity's wrapper again through the factory manager.
     */
    protected static class IntersAdListenerImpl implements InterstitialAdListener {
        private final Activity mActivity;

        public IntersAdListenerImpl(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void onAdClicked(Ad ad) {
            LogTool.d(IntersAdFactory.class.getSimpleName(), "onAdClicked adPlacementId = " + ad.getPlacementId());

            //上报点击事件
            ReportEventFactory.make().onEvent("c_Interstitial");
        }

        @Override
        public void onDisplayed(Ad ad) {
            LogTool.d(IntersAdFactory.class.getSimpleName(), "onDisplayed adPlacementId = " + ad.getPlacementId());

            //上报展示事件
            ReportEventFactory.make().onEvent("s_Interstitial");
        }

        @Override
        public void onDismissed(Ad ad) {
            LogTool.d(IntersAdFactory.class.getSimpleName(), "onDismissed adPlacementId = " + ad.getPlacementId());

            //上报关闭事件
            ReportEventFactory.make().onEvent("dm_inters");

            //更新广告最后展示时间参数
            ObvavoAdConfSyncManager.Companion.setLastCallShowIntersAdTime(System.currentTimeMillis());

            // The dismiss time is stored before this check. A reload happens only when
            // readAutoLoadAfterClose is true for this activity.
            IntersAdFactory factory = ObvavoAdFactoryManager.findIntersAdFactory();
            if (factory.readAutoLoadAfterClose(mActivity)) factory.loadInters(mActivity);

            //通知
            AdWrapper <InterstitialAd, IntersFactoryListener, IntersFactoryParam> wrapper = ObvavoAdFactoryManager.findIntersAdFactory().findTargetAdWrapper(mActivity);
            // Every public listener registered on this activity's wrapper gets onIntersClosed; an
            // empty list notifies no one.
            List <IntersFactoryListener> listener = wrapper.mPublicAdListenerList;
            Enhance.forEach(listener, IntersFactoryListener::onIntersClosed);
        }

        @Override
        public void onError(Ad ad, AdError error) {
            LogTool.d(IntersAdFactory.class.getSimpleName(), "onError adPlacementId = " + ad.getPlacementId() + "\t" + error.toString());

            //通知
            AdWrapper <InterstitialAd, IntersFactoryListener, IntersFactoryParam> wrapper = ObvavoAdFactoryManager.findIntersAdFactory().findTargetAdWrapper(mActivity);
            // The AdError is only logged. Public listeners get onIntersFailed with no error
            // detail.
            List <IntersFactoryListener> listener = wrapper.mPublicAdListenerList;
            Enhance.forEach(listener, IntersFactoryListener::onIntersFailed);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // A finished load is only logged; this factory never shows an interstitial on its own
            // when a load completes.
            LogTool.d(IntersAdFactory.class.getSimpleName(), "onAdLoaded adPlacementId = " + ad.getPlacementId());
        }
    }

}
