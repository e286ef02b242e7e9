/*
 * Keeps one AdWrapper per Activity in a concurrent map, holding that Activity's ads with their
 * weights, a running weight total, a subclass parameter, public listeners and small flags.
 * findTargetAdWrapper creates the wrapper on first use by any method, lookups included, and only
 * destroyAd removes it. add rejects an empty placement id, a weight of zero or below, and a second
 * ad with the same placement id and type. The find and check methods read the wrapper's ad map,
 * and subclasses supply createParam and isShow.
 */
package com.obvavo.ads.factory2;

import android.app.Activity;
import android.text.TextUtils;

import com.obvavo.ads.Ad;
import com.obvavo.ads.AdType;
import com.obvavo.core.tool.Enhance;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.MapWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 该广告管理工厂的目标类型是 [ Application ---> Activity ---> Ad ] 即将广告跟Activity绑定
 * 根据Activity的生命周期去触发广告显示与关闭
 *
 * 该抽象工厂的第三方泛型定义了广告管理时所需的参数
 *
 * */
public abstract class BaseAdFactory<T extends Ad, L extends AdFactory.AdFactoryPublicListener, Param extends BaseAdFactory.AttachParam> implements AdFactory<T, L>{

    /**
     * Key under which controlAutoLoadAfterClose stores the flag in each wrapper's MapWrapper.
     */
    public static final String auto_load_key = "auto_load";

    protected static final long DELAY_REFRESH_TIME = 15 * 1000;

    /**
     * 预留参数
     * */
    public static interface AttachParam{}

    /**
     * Per-Activity state: ads mapped to weights, the summed weight, the parameter from
     * createParam, public listeners and a MapWrapper of flags.
     */
    public static class AdWrapper<T extends Ad, L extends AdFactoryPublicListener, Param extends AttachParam> {
        public final Map<T,AdWeight> mTAdWeightMap;
        /**
         * Its weight is the sum of every accepted add; in the code here only add changes it.
         */
        public final AdWeight mAdWeight;
        public final Param mParam;

        public AdWrapper(final Map<T, AdWeight> tAdWeightMap, final AdWeight adWeight, final Param param) {
            mTAdWeightMap = tAdWeightMap;
            mAdWeight = adWeight;
            mParam = param;
        }

        /**
         * Plain ArrayList; registerPublicListener skips a listener already present by equals.
         */
        public final List<L> mPublicAdListenerList = new ArrayList<>();

        protected MapWrapper mapWrapper = new MapWrapper();
    }

    /**
     * Keyed by Activity instance, so each screen owns its own ads. destroyAd removes the entry.
     */
    private final Map<Activity, AdWrapper<T, L, Param>> mActivityTargetAdMap = new ConcurrentHashMap<>();

    /**
     * Synchronized so two threads asking for the same Activity receive one wrapper. Because
     * lookups also create, any call after destroyAd starts a new empty wrapper for that Activity.
     */
    protected synchronized AdWrapper<T, L, Param> findTargetAdWrapper(Activity targetActivity){
        AdWrapper<T, L, Param> adWrapper = mActivityTargetAdMap.get(targetActivity);
        if(adWrapper == null){
            // createParam runs once per wrapper, while the factory lock is held.
            adWrapper = new AdWrapper<>(new ConcurrentHashMap<T, AdWeight>(), new AdWeight(), createParam(targetActivity));
            mActivityTargetAdMap.put(targetActivity, adWrapper);
        }
        return adWrapper;
    }

    /**
     * Holds the same lock as findTargetAdWrapper, so no wrapper is added through that method while
     * this iterates.
     */
    protected synchronized void findGlobalAd(Enhance.MapConsumer<Activity, AdWrapper<T, L, Param>> globalAdConsumer){
        Enhance.forEach(mActivityTargetAdMap, globalAdConsumer);
    }

    /**
     * 搜索不包括指定 Activity 下的广告
     * */
    protected synchronized void findFilterGlobalAd(Enhance.Consumer<T> adConsumer, Activity filterActivity){
        findGlobalAd(globalAd -> {
            // Compares by reference, so only that exact Activity instance is skipped.
            if(globalAd.getKey() != filterActivity){
                Enhance.forEach(globalAd.getValue().mTAdWeightMap.keySet(), adConsumer);
            }
        });
    }

    /**
     * 搜索指定广告位的广告
     * */
    protected synchronized void findFilterGlobalAd(Enhance.Consumer<T> adConsumer, String filterPlacementId){
        findGlobalAd(globalAd -> {
            Enhance.forEach(globalAd.getValue().mTAdWeightMap.keySet(), ad -> {
                // Stored ads always have a non-empty placement id because add rejects empty ones,
                // so this equals call cannot hit a null.
                if(ad.getPlacementId().equals(filterPlacementId)){
                    adConsumer.accept(ad);
                }
            });
        });
    }

    @Override
    public void add(Activity targetActivity, T ad, int weight) {
        // TextUtils.isEmpty is true for both null and an empty string.
        if(TextUtils.isEmpty(ad.getPlacementId())){
            LogTool.w(BaseAdFactory.class.getSimpleName(), "The ad placementId is null");
            return;
        }

        // Rejecting zero and below keeps every stored interval non-empty and the per-Activity
        // total positive for randomByWeight.
        if(weight <= 0){
            LogTool.w(BaseAdFactory.class.getSimpleName(), "The ad weight ratio is 0 , platformId = " + ad.getPlacementId());
            return;
        }

        AdWrapper<T, L, Param> adWrapper = findTargetAdWrapper(targetActivity);

        // Duplicates are judged by placement id plus type: a second FLOAT_AD with id P is
        // rejected, while P with another type is accepted.
        boolean containAd = Enhance.contains(adWrapper.mTAdWeightMap.keySet(), temp -> temp.getPlacementId().equals(ad.getPlacementId()) && temp.getAdType() == ad.getAdType());
        if(containAd){
            LogTool.w(BaseAdFactory.class.getSimpleName(), "Add repeatedly, reject !! Because placementId and AdType are consistent with the cached advertising material , placementId = " + ad.getPlacementId() + "\tadType = " + ad.getAdType());
            return;
        }

        AdWeight adWeight = new AdWeight();
        adWeight.weight = weight;
        adWrapper.mTAdWeightMap.put(ad, adWeight);
        adWrapper.mAdWeight.weight += weight;

        LogTool.d(BaseAdFactory.class.getSimpleName(), "addAd = " + ad.getPlacementId() + "\tweight = " + weight + "\tadType = " + ad.getAdType());
    }

    @Override
    public void destroyAd(Activity targetActivity) {
        // The wrapper leaves the factory map, releasing the Activity and its listeners; an Activity
        // without one gets none made here. Each ad is destroyed before the map is cleared, so no
        // ad is dropped while still alive.
        AdWrapper<T, L, Param> adWrapper = mActivityTargetAdMap.remove(targetActivity);
        if(adWrapper == null){
            return;
        }
        Map<T, AdWeight> rsTAdWeightMap = adWrapper.mTAdWeightMap;
        Enhance.forEach(rsTAdWeightMap.keySet(), ad-> ad.destroyAd());
        rsTAdWeightMap.clear();
    }

    @Override
    public T findReadyAd(Activity targetActivity) {
        return findReadyAd(targetActivity,  null);
    }

    @Override
    public T findReadyAd(Activity targetActivity, AdType adType) {
        // Creates an empty wrapper if this Activity has none, so an unknown Activity yields null
        // rather than an error.
        Map<T, AdWeight> rsTAdWeightMap = findTargetAdWrapper(targetActivity).mTAdWeightMap;
        return findReadyAd(rsTAdWeightMap, adType);
    }

    @Override
    public Set<T> findReadyAds(Activity targetActivity) {
        // An empty type list means no type filter.
        return findReadyAds(targetActivity, Collections.emptyList());
    }

    @Override
    public Set<T> findReadyAds(Activity targetActivity, AdType adType) {
        // A null type becomes the empty list, so it matches every type.
        List<AdType> findAdTypeList = adType == null ? Collections.emptyList() : Collections.singletonList(adType);
        return findReadyAds(targetActivity, findAdTypeList);
    }

    @Override
    public Set<T> findReadyAds(Activity targetActivity, List<AdType> findAdTypeList) {
        // Filters a copy of the key set, so adds or clears on the live map do not change the set
        // being filtered.
        final Set<T> adSnapshot = new HashSet<>(findTargetAdWrapper(targetActivity).mTAdWeightMap.keySet());

        return Enhance.filter(adSnapshot, it -> {
            // A null or empty list accepts every type; otherwise the ad's type must be in the
            // list.
            return  it.isReady() && (findAdTypeList == null || findAdTypeList.size() == 0 || findAdTypeList.contains(it.getAdType()));
        });
    }

    @Override
    public boolean checkAdReady(Activity targetActivity) {
        // Builds the whole ready set and tests its size, so an Activity with no wrapper gets one
        // created and answers false.
        return findReadyAds(targetActivity).size() > 0;
    }

    @Override
    public boolean checkAdReady(Activity targetActivity, AdType adType) {
        return findReadyAds(targetActivity, adType).size() > 0;
    }

    /**
     * 注册 public 广告监听
     * */
    @Override
    public void registerPublicListener(Activity targetActivity, L listener) {
        List<L> rsListenerList = findTargetAdWrapper(targetActivity).mPublicAdListenerList;
        if(!rsListenerList.contains(listener)){
            rsListenerList.add(listener);
        }
    }

    @Override
    public void unRegisterPublicListener(Activity targetActivity, L listener) {
        List<L> rsListenerList = findTargetAdWrapper(targetActivity).mPublicAdListenerList;
        rsListenerList.remove(listener);
    }

    /**
     * Called from findTargetAdWrapper under the factory lock, once for each new wrapper.
     */
    protected abstract Param createParam(Activity targetActivity);

    /**
     * 控制广告关闭后是否自动拉取下一次广告
     * @param autoLoad true拉取，false不拉取
     * */
    public void controlAutoLoadAfterClose(Activity targetActivity, boolean autoLoad){
        AdWrapper<T, L, Param> adWrapper = findTargetAdWrapper(targetActivity);
        adWrapper.mapWrapper.put(auto_load_key, autoLoad);
    }

    protected boolean readAutoLoadAfterClose(Activity targetActivity){
        AdWrapper<T, L, Param> adWrapper = findTargetAdWrapper(targetActivity);
        // Returns false when the flag was never set for this Activity.
        return adWrapper.mapWrapper.opt(auto_load_key, false);
    }
}
