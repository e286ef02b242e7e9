/*
 * Loads and shows rewarded video ads for an activity's wrapper while keeping a minimum interval
 * between shows, taken from the synced ad config. showRewardVideoAd first checks that interval. It
 * then either shows a ready ad and stamps the show time, or sets autoShow and loads so that
 * onAdLoaded retries the show. The param's earnRewardResult carries the outcome of one show: it is
 * reset before showing, set by onReward, and read by the close and play-failed callbacks to decide
 * what public listeners receive. createParam also starts a polling reload, and each play start is
 * counted in preferences for reporting.
 */
package com.obvavo.ads.factory2.reward;

import android.app.Activity;

import com.obvavo.ads.Ad;
import com.obvavo.ads.AdType;
import com.obvavo.ads.RewardVideoAd;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.factory2.BaseAdFactory;
import com.obvavo.ads.listen.RewardVideoAdListener;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.ads.manager.ObvavoAdFactoryManager;
import com.obvavo.core.statistics.ReportEventFactory;
import com.obvavo.core.tool.Enhance;
import com.obvavo.core.tool.ObvavoPreferences;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.RandomTool;
import com.obvavo.core.tool.ThreadTool;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

public class RewardVideoAdFactory extends BaseAdFactory<RewardVideoAd, RewardFactoryListener, RewardFactoryParam> {

    @Override
    public boolean isShow(Activity activity) {
        AdWrapper <RewardVideoAd, RewardFactoryListener, RewardFactoryParam> wrapper = findTargetAdWrapper(activity);
        Set <RewardVideoAd> isShowList = Enhance.filter(
                new HashSet<>(wrapper.mTAdWeightMap.keySet()),
                RewardVideoAd::isShow
        );
        return isShowList.size() > 0;
    }

    /**
     * Returns false while the interval blocks, but still starts a load so an ad is ready once the
     * interval ends. Otherwise the base check decides, and a miss also starts a load. isCallBack
     * is false here, so public listeners are not told.
     */
    @Override
    public boolean checkAdReady(Activity activity) {
        if (blockWithIntervalTime(activity, false)) {
            loadRewardVideoAd(activity);
            return false;
        }

        boolean isReady = super.checkAdReady(activity);
        if (!isReady) loadRewardVideoAd(activity);
        return isReady;
    }

    /**
     * Same rule as the one-argument overload, except that the base check is limited to adType.
     */
    @Override
    public boolean checkAdReady(Activity activity, AdType adType) {
        if (blockWithIntervalTime(activity, false)) {
            loadRewardVideoAd(activity);
            return false;
        }

        boolean isReady = super.checkAdReady(activity, adType);
        if (!isReady) loadRewardVideoAd(activity);
        return isReady;
    }

    /**
     * Same polling reload as the interstitial factory. The period is drawn between 15,000 and
     * 30,000 ms after DELAY_REFRESH_TIME, and the task cancels itself once the activity is null,
     * finishing or destroyed.
     */
    @Override
    protected RewardFactoryParam createParam(Activity activity) {
        //启动定时刷新
        ThreadTool.submitTimedPollingTask(new TimerTask() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    LogTool.d(RewardVideoAdFactory.class.getSimpleName(), "refresh load reward Ad");
                    loadRewardVideoAd(activity);
                } else {
                    cancel();
                }
            }
        }, DELAY_REFRESH_TIME, RandomTool.random(15 * 1000L, 30 * 1000L));

        return new RewardFactoryParam(new RewardAdListenerImpl(activity));
    }

    /**
     * Reloads only ads that are not ready. Each gets the param's listener so that load, reward and
     * close callbacks reach RewardAdListenerImpl.
     */
    public void loadRewardVideoAd(Activity activity) {
        AdWrapper <RewardVideoAd, RewardFactoryListener, RewardFactoryParam> wrapper = findTargetAdWrapper(activity);
        Enhance.forEach(wrapper.mTAdWeightMap.keySet(), ad -> {
            if (!ad.isReady()) {
                ad.buildLoadAdConf()
                        .setAdListener(wrapper.mParam.mRewardAdListener)
                        .build();

                ad.loadAd();
            }
        });
    }

    /**
     * Returns true when too little time has passed since the last stamped show. Example: last show
     * at 100,000 ms, now 130,000 ms and a configured interval of 60,000 ms gives 30,000 < 60,000,
     * so the call is blocked. When blocked, it clears earnRewardResult even on readiness checks.
     * It tells each public listener rewardResult(false) only if isCallBack is true.
     */
    private boolean blockWithIntervalTime(Activity activity, boolean isCallBack) {
        //判断时间间隔是否合理
        long now = System.currentTimeMillis();

        AdWrapper <RewardVideoAd, RewardFactoryListener, RewardFactoryParam> wrapper = findTargetAdWrapper(activity);

        LogTool.d(RewardVideoAdFactory.class.getSimpleName(), "call showRewardVideoAd api" + " interval time = " + (now - ObvavoAdConfSyncManager.Companion.getLastCallShowRewardAdTime()));
        if (now - ObvavoAdConfSyncManager.Companion.getLastCallShowRewardAdTime() < ObvavoAdConfSyncManager.Companion.getS_INSTANCE().obtainCallShowRewardIntervalTime()) {
            LogTool.d(
                RewardVideoAdFactory.class.getSimpleName(),
                "The time interval since the last call to showRewardVideoAd api is less than the minimum interval time configured in the advertising global controller < " + ObvavoAdConfSyncManager.Companion.getS_INSTANCE().obtainCallShowRewardIntervalTime() + " >, " +
                        "this call is invalid"
            );
            wrapper.mParam.earnRewardResult = false;

            //通过此参数决定是否回调获奖结果
            if (isCallBack) Enhance.forEach(wrapper.mPublicAdListenerList, listener -> listener.rewardResult(wrapper.mParam.earnRewardResult));

            return true;
        } else {
            return false;
        }
    }

    public void showRewardVideoAd(Activity activity) {
        AdWrapper <RewardVideoAd, RewardFactoryListener, RewardFactoryParam> wrapper = findTargetAdWrapper(activity);

        // A blocked show reports false to listeners at once and still loads, so the next allowed
        // call has an ad.
        if (blockWithIntervalTime(activity, true)) {
            loadRewardVideoAd(activity);
            return;
        }

        RewardVideoAd ad = findReadyAd(activity);
        if (ad != null) {
            // Reset for each show so that a reward from an earlier show does not hide this show's
            // false result on close.
            wrapper.mParam.earnRewardResult = false;

            ad.showAd();
            // The show time is stamped when show is called, and onReward stamps it again, so the
            // interval counts from the later of the two.
            ObvavoAdConfSyncManager.Companion.setLastCallShowRewardAdTime(System.currentTimeMillis());

            LogTool.d(RewardVideoAdFactory.class.getSimpleName(), "call show reward ad");
        } else {
            // With no ready ad, autoShow makes the next successful onAdLoaded call this method
            // again, and that call rechecks the interval.
            wrapper.mParam.autoShow = true;
            loadRewardVideoAd(activity);
        }
    }

    /**
     * 上报激励视频展示总数量
     */
    protected void reportPlayVideoCount() {
        // Runs on a background thread inside tryCatchRun; the play counter is incremented and read
        // from preferences. Counts up to 100 get their own event name, so 7 gives v_Video_7, and
        // any count above 100 gives v_Video_100+.
        ThreadTool.executeOnAsyncThread(() -> Enhance.tryCatchRun(() -> {
            int videoCount = ObvavoPreferences.updateAndReadPlayVideoTotal();
            String videoCountCode = videoCount <= 100 ? Integer.toString(videoCount)  : "100+";
            String eventName = "v_Video_" + videoCountCode;

            //上报播放视频数量事件
            ReportEventFactory.make().onEvent(eventName);

            //上报视频展示事件
            ReportEventFactory.make().onEvent("s_Video");
        }));
    }

    /**
     * Keeps the activity and looks the wrapper up again through the factory manager in each
     * callback that needs state, so it reads that activity's current param.
     */
    protected static class RewardAdListenerImpl implements RewardVideoAdListener {

        private final Activity mActivity;

        public RewardAdListenerImpl(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void onAdLoaded(Ad ad) {
            LogTool.d(RewardVideoAdFactory.class.getSimpleName(), "onAdLoaded AdPlacementId = " + ad.getPlacementId());

            //如果未能及时拉取到广告数据，那么当加载出来后，
            //你需要尝试自动展示(autoShow)
            if (ObvavoAdFactoryManager.findRewardAdFactory().findTargetAdWrapper(mActivity).mParam.autoShow) {
                // Cleared before showing, so showRewardVideoAd can set it again if no ad was ready.
                ObvavoAdFactoryManager.findRewardAdFactory().findTargetAdWrapper(mActivity).mParam.autoShow = false;
                // Calls showRewardVideoAd again, so the interval check still applies; if it
                // blocks, listeners get a false result.
                ObvavoAdFactoryManager.findRewardAdFactory().showRewardVideoAd(mActivity);
            }
        }

        /**
         * Load errors are ignored: nothing is logged or retried, and autoShow stays set until a
         * later load succeeds.
         */
        @Override
        public void onError(Ad ad, AdError error) {

        }

        @Override
        public void onAdClicked(Ad ad) {
            LogTool.d(RewardVideoAdFactory.class.getSimpleName(), "onAdClicked AdPlacementId = " + ad.getPlacementId());

            //上报点击事件
            ReportEventFactory.make().onEvent("c_reward");
        }

        @Override
        public void onReward(Ad ad) {
            LogTool.d(RewardVideoAdFactory.class.getSimpleName(), "onReward AdPlacementId = " + ad.getPlacementId());

            //上报获奖事件
            ReportEventFactory.make().onEvent("earn_reward");

            //更新激励广告最后一次展示的时间
            AdWrapper <RewardVideoAd, RewardFactoryListener, RewardFactoryParam> wrapper = ObvavoAdFactoryManager.findRewardAdFactory().findTargetAdWrapper(mActivity);
            // Set before listeners are notified, so the close callback sees that a reward was
            // earned and sends no false result.
            wrapper.mParam.earnRewardResult = true;
            ObvavoAdConfSyncManager.Companion.setLastCallShowRewardAdTime(System.currentTimeMillis());

            //通知
            List <RewardFactoryListener> listener = wrapper.mPublicAdListenerList;
            // Each public listener gets true here, and the close callback then adds no second
            // result.
            Enhance.forEach(listener, ls -> ls.rewardResult(true));
        }

        @Override
        public void onRewardVideoClose(Ad ad) {
            LogTool.d(RewardVideoAdFactory.class.getSimpleName(), "receive onRewardVideoClose , placementId = " + ad.getPlacementId());

            if (ObvavoAdFactoryManager.findRewardAdFactory().readAutoLoadAfterClose(mActivity)) {
                // The reload waits 2,000 ms on a background thread instead of starting at the
                // moment of the close.
                ThreadTool.executeOnAsyncThreadDelay(() -> ObvavoAdFactoryManager.findRewardAdFactory().loadRewardVideoAd(mActivity), 2 * 1000L);
            }

            AdWrapper <RewardVideoAd, RewardFactoryListener, RewardFactoryParam> wrapper = ObvavoAdFactoryManager.findRewardAdFactory().findTargetAdWrapper(mActivity);

            boolean result = wrapper.mParam.earnRewardResult;
            // Only a close without a reward reports false; a rewarded show already reported true
            // in onReward.
            if (!result) {
                List <RewardFactoryListener> listener = wrapper.mPublicAdListenerList;
                Enhance.forEach(listener, ls -> ls.rewardResult(false));
            }
        }

        @Override
        public void onRewardVideoPlayStart(Ad ad) {
            LogTool.d(RewardVideoAdFactory.class.getSimpleName(), "receive onRewardVideoPlayStart , placementId = " + ad.getPlacementId());

            //上报展示次数事件
            ObvavoAdFactoryManager.findRewardAdFactory().reportPlayVideoCount();
        }

        @Override
        public void onRewardVideoPlayEnd(Ad ad) {
            LogTool.d(RewardVideoAdFactory.class.getSimpleName(), "receive onRewardVideoPlayEnd , placementId = " + ad.getPlacementId());

            //上报播放完成事件
            ReportEventFactory.make().onEvent("c_Video");
        }

        @Override
        public void onRewardVideoPlayFailed(Ad ad, AdError error) {
            LogTool.d(RewardVideoAdFactory.class.getSimpleName(), "receive onRewardVideoPlayFailed , placementId = " + ad.getPlacementId() + "\t" + error.toString());

            AdWrapper <RewardVideoAd, RewardFactoryListener, RewardFactoryParam> wrapper = ObvavoAdFactoryManager.findRewardAdFactory().findTargetAdWrapper(mActivity);
            List <RewardFactoryListener> listener = wrapper.mPublicAdListenerList;
            // A play failure passes on the current earnRewardResult, so a failure before any
            // reward reports false.
            Enhance.forEach(listener, ls -> ls.rewardResult(wrapper.mParam.earnRewardResult));
        }
    }
}
