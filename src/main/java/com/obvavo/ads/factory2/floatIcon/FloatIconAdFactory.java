/*
 * Manages floating icon ads per Activity on top of BaseAdFactory. add refuses Activities whose
 * class is on a blocked list. showAd, for a GameCoreActivity with native float enabled, shows a
 * weight-picked ready ad; when none is ready it sets autoShowTag and loads every not-ready ad with
 * that Activity's listener, whose onAdLoaded shows the loaded ad while the tag is set and then
 * clears it. On the VIVO platform, before any show, other showing ads with the same placement id
 * in any Activity are closed. startTimedRefresh schedules at most one refresh task per wrapper.
 */
package com.obvavo.ads.factory2.floatIcon;

import android.app.Activity;

import com.obvavo.ad.AdPlatformType;
import com.obvavo.ads.Ad;
import com.obvavo.ads.FloatIconAd;
import com.obvavo.ads.component.ObvavoAdApplication;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.factory2.AdFactory;
import com.obvavo.ads.factory2.BaseAdFactory;
import com.obvavo.ads.listen.FloatIconAdListener;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.ads.manager.ObvavoAdFactoryManager;
import com.obvavo.core.component.GameCoreActivity;
import com.obvavo.core.tool.Enhance;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.ObjEmptySafety;
import com.obvavo.core.tool.ThreadTool;

import java.util.ArrayList;
import java.util.List;

public class FloatIconAdFactory extends BaseAdFactory<FloatIconAd, AdFactory.AdFactoryPublicListener, FloatIconFactoryParam> {
    /**
     * Matched by exact class through getClass, so a subclass of a listed Activity is not blocked.
     */
    private final List<Class<? extends Activity>> mFilterTargetActivityClassList = new ArrayList<>();

    /**
     * 注册某些 targetActivity 过滤掉广告，即这些 targetActivity 不会展示广告
     * */
    public void unRegisterTargetActivityForClass(List<Class<? extends Activity>> filterTargetActivityList){
        // Blocks future adds and also destroys and clears ads already stored for matching
        // Activities.
        mFilterTargetActivityClassList.addAll(filterTargetActivityList);

        findGlobalAd(globalAd -> {
            // Exact class match again; wrappers of other Activities are left alone.
            if(filterTargetActivityList.contains(globalAd.getKey().getClass())){
                LogTool.w(FloatIconAdFactory.class.getSimpleName(), "unlock float icon ad bound to target activity [ " + globalAd.getKey().getClass().getName() + " ] , size = " + globalAd.getValue().mTAdWeightMap.size() );
                Enhance.forEach(globalAd.getValue().mTAdWeightMap.keySet(), FloatIconAd::destroyAd);
                globalAd.getValue().mTAdWeightMap.clear();
            }
        });
    }

    @Override
    public void add(Activity targetActivity, FloatIconAd ad, int weight) {
        if(!mFilterTargetActivityClassList.contains(targetActivity.getClass())){
            super.add(targetActivity, ad, weight);
        }else{
            LogTool.w(FloatIconAdFactory.class.getSimpleName(), "Refuse to add floating window ads to target activity [ " + targetActivity.getClass().getName() + " ]");
        }
    }

    @Override
    public boolean isShow(Activity targetActivity) {
        // Creates a wrapper if none exists, and answers true as soon as any of this Activity's ads
        // is showing.
        AdWrapper<FloatIconAd, AdFactoryPublicListener, FloatIconFactoryParam> rsAdWrapper = findTargetAdWrapper(targetActivity);
        for(FloatIconAd floatIconAd : rsAdWrapper.mTAdWeightMap.keySet()){
            if(floatIconAd.isShow()){
                return true;
            }
        }
        return false;
    }

    @Override
    protected FloatIconFactoryParam createParam(Activity targetActivity) {
        // Each wrapper gets its own listener bound to its Activity, and loadAd passes that same
        // listener to every load for the Activity.
        return new FloatIconFactoryParam(new FloatIconAdListenerImpl(targetActivity));
    }

    public void showAd(Activity targetActivity){
        // Any Activity that is not a GameCoreActivity is ignored without a log.
        if(targetActivity instanceof GameCoreActivity){
            boolean checkNativeFloatEnabled = ObvavoAdConfSyncManager.Companion.getS_INSTANCE().checkNativeFloatEnabled();
            if(checkNativeFloatEnabled){
                // Picks among ready ads by weight, so with two ready ads of weights 1 and 3 the
                // second is chosen about three times in four.
                FloatIconAd fetchTargetFloatAd = findReadyAd(targetActivity);
                if(fetchTargetFloatAd != null){
                    boolean vivoPlatform = ObvavoAdApplication.queryAdPlatform() == AdPlatformType.VIVO;
                    if(vivoPlatform){
                        // Closes ads with this placement id that are showing in other Activities,
                        // leaving the chosen ad untouched, before it is shown.
                        closeAdByPlacementIdFilterTargetAd(fetchTargetFloatAd.getPlacementId(), fetchTargetFloatAd);
                    }

                    fetchTargetFloatAd.showAd();
                    LogTool.d(FloatIconAdFactory.class.getSimpleName(), "call float icon showAd , placementId = " + fetchTargetFloatAd.getPlacementId());
                }else{
                    FloatIconFactoryParam floatIconFactoryParam = findTargetAdWrapper(targetActivity).mParam;
                    // Set before loading so that whichever ad reports onAdLoaded first is shown by
                    // the listener.
                    floatIconFactoryParam.autoShowTag.set(true);

                    LogTool.d(FloatIconAdFactory.class.getSimpleName(), "float icon ad not ready , requesting...");
                    loadAd(targetActivity, floatIconFactoryParam.mFloatIconAdListener);
                }
            }else{
                LogTool.e("Request to display native floating ad was rejected , because it was not enabled");
            }
        }
    }

    /**
     * 开始定时刷新悬浮窗广告
     * */
    public void startTimedRefresh(Activity targetActivity) {
        AdWrapper<FloatIconAd, AdFactoryPublicListener, FloatIconFactoryParam> adWrapper = findTargetAdWrapper(targetActivity);
        // The null check keeps it to one task per wrapper; a wrapper recreated after destroyAd
        // starts with no task, so this call schedules a new one.
        if(adWrapper.mParam.mFloatIconAdTimedRefreshTask == null){
            FloatIconAdTimedRefreshTask floatIconAdTimedRefreshTask = new FloatIconAdTimedRefreshTask(targetActivity);
            // First run and every later run both come 60 seconds apart.
            ThreadTool.submitTimedPollingTask(floatIconAdTimedRefreshTask, FloatIconAdTimedRefreshTask.REFRESH_FLOAT_ICON_INTERVAL_TIME, FloatIconAdTimedRefreshTask.REFRESH_FLOAT_ICON_INTERVAL_TIME);
            adWrapper.mParam.mFloatIconAdTimedRefreshTask = floatIconAdTimedRefreshTask;
        }
    }

    private void loadAd(Activity targetActivity, FloatIconAdListener adListener){
        // Only ads not yet ready are loaded; the listener is configured through buildLoadAdConf
        // before loadAd is called.
        Enhance.forEach(findTargetAdWrapper(targetActivity).mTAdWeightMap.keySet(), ad -> {
            if(!ad.isReady()){
                ad.buildLoadAdConf().setAdListener(adListener).build();
                ad.loadAd();
                LogTool.d(FloatIconAdFactory.class.getSimpleName(), "call float icon loadAd , placementId = " + ad.getPlacementId());
            }
        });
    }

    public void closeAd(Activity targetActivity){
        Enhance.forEach(findTargetAdWrapper(targetActivity).mTAdWeightMap.keySet(), ad -> {
            // Affects only this Activity's ads, and only those currently showing.
            if(ad.isShow()){
                ad.closeAd();
            }
        });
    }

    public void closeAdByPlacementId(final String filterPlacementId){
        // Searches every Activity's wrapper, so a showing ad with this placement id is closed
        // wherever it is.
        findFilterGlobalAd(ad -> {
            if(ad.isShow()){
                ad.closeAd();
            }
        }, filterPlacementId);
    }

    public void closeAdByPlacementIdFilterTargetAd(final String filterPlacementId, final FloatIconAd excludeTargetAd){
        findFilterGlobalAd(ad -> {
            // Excludes the given ad by reference, so an equal but distinct ad is still closed.
            if(excludeTargetAd !=  ad && ad.isShow()){
                ad.closeAd();
            }
        }, filterPlacementId);
    }

    /**
     * Static class holding the Activity strongly; the wrapper keeps it through its parameter until
     * destroyAd removes that wrapper.
     */
    protected static class FloatIconAdListenerImpl implements FloatIconAdListener{
        private final Activity mActivity;

        public FloatIconAdListenerImpl(Activity activity){
            this.mActivity = activity;
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // Only logs, so autoShowTag stays set and a later successful load still shows.
            LogTool.e(FloatIconAdFactory.class.getSimpleName(), "receive onError ,  placementId = " + ad.getPlacementId() + "\t" + error.toString());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            LogTool.d(FloatIconAdFactory.class.getSimpleName(), "receive onAdLoaded , placementId = " + ad.getPlacementId());
            FloatIconAdFactory floatIconAdFactory = ObvavoAdFactoryManager.findFloatIconAdFactory();
            // If the Activity's wrapper was removed before this load finished, a new wrapper with
            // autoShowTag false is created and nothing is shown.
            AdWrapper<FloatIconAd,AdFactoryPublicListener, FloatIconFactoryParam> targetAdWrapper = floatIconAdFactory.findTargetAdWrapper(mActivity);
            FloatIconFactoryParam param = targetAdWrapper.mParam;

            // Stops when the ad is not a FloatIconAd or the tag is false; after showing, the tag
            // is cleared so a later onAdLoaded finds it false and does not show.
            ObjEmptySafety.ofNullable(ad)
                    .map(it -> it instanceof FloatIconAd ? (FloatIconAd)it : null)
                    .map(it -> param.autoShowTag.get() ? it : null)
                    .ifPresent(localFloatAd -> {
                        LogTool.d(FloatIconAdFactory.class.getSimpleName(), "current Activity float icon autoShowTag = [ " + param.autoShowTag.get() + " ] , call float icon showAd , placementId = " + ad.getPlacementId());

                        boolean vivoPlatform = ObvavoAdApplication.queryAdPlatform() == AdPlatformType.VIVO;
                        if(vivoPlatform){
                            floatIconAdFactory.closeAdByPlacementIdFilterTargetAd(localFloatAd.getPlacementId(), localFloatAd);
                        }
                        localFloatAd.showAd();
                        param.autoShowTag.set(false);
                    });
        }

        @Override
        public void onAdClicked(Ad ad) {
            LogTool.d(FloatIconAdFactory.class.getSimpleName(), "receive onAdClicked , placementId = " + ad.getPlacementId());
        }

        @Override
        public void onAdClose(Ad ad) {
            LogTool.d(FloatIconAdFactory.class.getSimpleName(), "receive onAdClose , placementId = " + ad.getPlacementId());
        }

        @Override
        public void onAdShow(Ad ad) {
            LogTool.d(FloatIconAdFactory.class.getSimpleName(), "receive onAdShow , placementId = " + ad.getPlacementId());
        }
    }
}
