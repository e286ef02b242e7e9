/*
 * Loads, shows and closes native ads for an activity's wrapper, and supports one automatic show
 * after the first load. firstLoadAutoShow stores the layout and CTA direction and then loads. Each
 * onAdLoaded callback calls autoShow, which shows once when nothing is on screen and then clears
 * the stored data. showAd goes ahead only when the synced config enables native ads and a ready ad
 * exists. On close, the listener records the close time, tells public listeners and may reload;
 * unlike the other two factories, createParam starts no polling task.
 */
package com.obvavo.ads.factory2.nativead;

import android.app.Activity;
import android.widget.FrameLayout;

import com.obvavo.ads.Ad;
import com.obvavo.ads.NativeAd;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.factory2.BaseAdFactory;
import com.obvavo.ads.listen.NativeAdListener;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.ads.manager.ObvavoAdFactoryManager;
import com.obvavo.core.statistics.ReportEventFactory;
import com.obvavo.core.tool.Enhance;
import com.obvavo.core.tool.LogTool;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NativeAdFactory extends BaseAdFactory<NativeAd, NativeAdFactoryListener, NativeAdFactoryParam> {
    /**
     * Null means no auto-show is pending. It is one field on the factory rather than per activity,
     * so the next onAdLoaded that reaches autoShow for any activity can consume it.
     */
    private FirstAutoShowDTO firstAutoShowDTO = null;

    @Override
    public boolean isShow(Activity activity) {
        AdWrapper <NativeAd, NativeAdFactoryListener, NativeAdFactoryParam> wrapper = findTargetAdWrapper(activity);
        Set <NativeAd> isShowList = Enhance.filter(
                new HashSet<>(wrapper.mTAdWeightMap.keySet()),
                NativeAd::isShow
        );
        return isShowList.size() > 0;
    }

    @Override
    protected NativeAdFactoryParam createParam(Activity activity) {
        return new NativeAdFactoryParam(new NativeAdListenerImpl(activity));
    }

    /**
     * Reloads only ads that are not ready. Each one gets the param's listener, so its onAdLoaded
     * drives autoShow.
     */
    public void loadAd(Activity activity) {
        AdWrapper <NativeAd, NativeAdFactoryListener, NativeAdFactoryParam> wrapper = findTargetAdWrapper(activity);
        Enhance.forEach(wrapper.mTAdWeightMap.keySet(), ad -> {
            if (!ad.isReady()) {
                ad.buildLoadAdConf()
                        .setAdListener(wrapper.mParam.mNativeAdFactoryListener)
                        .build();

                ad.loadAd();
            }
        });
    }

    public void showAd(
            Activity activity,
            FrameLayout.LayoutParams layoutParams,
            int ctaDirection
    ) {
        // When native ads are disabled, nothing is shown or loaded; only an error is logged.
        if (ObvavoAdConfSyncManager.Companion.getS_INSTANCE().checkNativeIsEnabled()) {
            NativeAd readyAd = findReadyAd(activity);
            // With no ready ad the call does nothing: no load starts and no event is reported.
            if (readyAd != null) {
                // The layout and CTA direction go on the ad's config just before showAd, so each
                // show can use a different placement.
                readyAd.buildLoadAdConf()
                        .setLayoutParams(layoutParams)
                        .setCtaDirection(ctaDirection);

                readyAd.showAd();

                //上报展示事件
                ReportEventFactory.make().onEvent("s_Native");
            }
        } else {
            LogTool.e("Request to display native ad was rejected , because it was not enabled");
        }
    }

    public void firstLoadAutoShow(
            Activity activity,
            FrameLayout.LayoutParams layoutParams,
            int ctaDirection
    ) {
        // The DTO is stored before the load starts, so a load that finishes instantly still sees it.
        firstAutoShowDTO = new FirstAutoShowDTO(layoutParams, ctaDirection);
        loadAd(activity);
    }

    private void autoShow(Activity activity) {
        if (firstAutoShowDTO != null) {
            // If an ad is already showing, the stored data is kept so a later load can still use
            // it.
            if (!isShow(activity)) {
                showAd(
                    activity,
                    firstAutoShowDTO.layoutParams,
                    firstAutoShowDTO.ctaDirection
                );
                // Cleared even when showAd displayed nothing, such as when native ads are disabled
                // or no ad is ready. So the first auto-show is tried at most once after a load
                // finds nothing on screen.
                firstAutoShowDTO = null;
            }
        }
    }

    /**
     * Closes each ad that reports showing and leaves the others alone.
     */
    public void closeAd(Activity activity) {
        AdWrapper <NativeAd, NativeAdFactoryListener, NativeAdFactoryParam> wrapper = findTargetAdWrapper(activity);
        Enhance.forEach(wrapper.mTAdWeightMap.keySet(), ad -> {
            if (ad.isShow()) ad.closeAd();
        });
    }

    /**
     * 关闭原生广告，
     * 并通知其判定为误点
     */
    public void closeNativeAdMisTouch(Activity activity) {
        AdWrapper <NativeAd, NativeAdFactoryListener, NativeAdFactoryParam> wrapper = findTargetAdWrapper(activity);
        Enhance.forEach(wrapper.mTAdWeightMap.keySet(), ad -> {
            if (ad.isShow()) {
                // Only ads that are currently showing are flagged. The flag is set on the config
                // before closeAd so that the close carries it.
                ad.buildLoadAdConf()
                        .dependingOnMisTouch(true);
                ad.closeAd();
            }
        });
    }

    protected static class NativeAdListenerImpl implements NativeAdListener {
        private final Activity mActivity;

        public NativeAdListenerImpl(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Every successful load tries autoShow. Once the first-show data has been consumed,
            // that call does nothing.
            LogTool.d(NativeAdFactory.class.getSimpleName(), "onAdLoaded " + " AdPlacementId = " + ad.getPlacementId());

            //加载完成后尝试首次自动展示
            ObvavoAdFactoryManager.findNativeAdFactory().autoShow(mActivity);
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // Errors are only logged: nothing retries, and public listeners are not told.
            LogTool.d(NativeAdFactory.class.getSimpleName(), "onError " + " AdPlacementId = " + ad.getPlacementId());
        }

        @Override
        public void onAdClicked(Ad ad) {
            LogTool.d(NativeAdFactory.class.getSimpleName(), "onAdClicked " + " AdPlacementId = " + ad.getPlacementId());

            //上报点击事件
            ReportEventFactory.make().onEvent("c_Native");
        }

        @Override
        public void onAdClose(Ad ad) {
            LogTool.d(NativeAdFactory.class.getSimpleName(), "onAdClose " + " AdPlacementId = " + ad.getPlacementId());

            //更新上一次展示原生广告的时间
            ObvavoAdConfSyncManager.Companion.setLastCallShowNativeAdTime(System.currentTimeMillis());

            //通知广告已被关闭
            AdWrapper <NativeAd, NativeAdFactoryListener, NativeAdFactoryParam> wrapper = ObvavoAdFactoryManager.findNativeAdFactory().findTargetAdWrapper(mActivity);
            // Public listeners hear of the close before any reload is started.
            List <NativeAdFactoryListener> listener = wrapper.mPublicAdListenerList;
            Enhance.forEach(listener, NativeAdFactoryListener::onNativeClosed);

            //加载下一个广告
            if (ObvavoAdFactoryManager.findNativeAdFactory().readAutoLoadAfterClose(mActivity)) ObvavoAdFactoryManager.findNativeAdFactory().loadAd(mActivity);
        }
    }

    /*
     * 首次加载完成后用于自动展示的数据
     */
    private static class FirstAutoShowDTO {
        /**
         * Stored as given and passed unchanged to showAd when the auto-show fires.
         */
        public FrameLayout.LayoutParams layoutParams;
        public int ctaDirection;

        public FirstAutoShowDTO(
                FrameLayout.LayoutParams layoutParams,
                int ctaDirection
        ) {
            this.layoutParams = layoutParams;
            this.ctaDirection = ctaDirection;
        }
    }
}
