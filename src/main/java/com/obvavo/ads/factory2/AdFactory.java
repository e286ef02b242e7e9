/*
 * Defines a store of ads kept per Activity, each registered with an integer weight, with lookups
 * that return only ready ads and can be narrowed by ad type. The default findReadyAd filters a
 * copy of an ad-to-weight map down to ready ads of the wanted type, then hands the entries to
 * randomByWeight. randomByWeight lays the weights end to end as half-open intervals over zero to
 * the total and draws one index, so each ad is picked with probability weight divided by total.
 * Either method returns null when nothing qualifies.
 */
package com.obvavo.ads.factory2;

import android.app.Activity;

import com.obvavo.ads.Ad;
import com.obvavo.ads.AdType;
import com.obvavo.core.tool.Enhance;
import com.obvavo.core.tool.ObjEmptySafety;
import com.obvavo.core.tool.RandomTool;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public interface AdFactory<T extends Ad, Listener extends AdFactory.AdFactoryPublicListener>{

    interface AdFactoryPublicListener{}

    /**
     * 根据 Activity 添加广告
     * @param targetActivity    以目标 Activity 为维度，注册广告
     * */
    void add(Activity targetActivity, T ad, int weight);

    /**
     * 销毁广告
     * @param targetActivity    销毁该 Activity 下的广告
     * */
    void destroyAd(Activity targetActivity);

    /**
     * 查找准备好了的广告
     * @param targetActivity    以目标 Activity 的维度查找广告
     * */
    T findReadyAd(Activity targetActivity);

    /**
     * 查找准备好了的广告
     * @param targetActivity    以目标 Activity 的维度查找广告
     * @param adType    只查找该类型的广告
     * */
    T findReadyAd(Activity targetActivity, AdType adType);

    /**
     * 查找准备好了的广告集合，即缓存了的广告。
     * @param targetActivity    以目标 Activity 的维度查找广告
     * */
    Set<T> findReadyAds(Activity targetActivity);

    /**
     * 查找准备好了的广告集合，即缓存了的广告。
     * @param targetActivity    以目标 Activity 的维度查找广告
     * @param adType            只查找该类型的广告
     * */
    Set<T> findReadyAds(Activity targetActivity, AdType adType);

    /**
     * 查找准备好了的广告集合，即缓存了的广告。
     * @param targetActivity    以目标 Activity 的维度查找广告
     * @param adTypeList        只查找该类型集合里的广告
     * */
    Set<T> findReadyAds(Activity targetActivity, List<AdType> adTypeList);

    /**
     * 检查是否有可用的广告
     * @param targetActivity    以目标 Activity 的维度查找广告
     * */
    boolean checkAdReady(Activity targetActivity);

    /**
     * 检查是否有可用的广告
     * @param targetActivity    以目标 Activity 的维度查找广告
     * @param adType            只查找该类型的广告
     * */
    boolean checkAdReady(Activity targetActivity, AdType adType);

    /**
     * 注册广告监听
     * */
    void registerPublicListener(Activity targetActivity, Listener listener);

    /**
     * 注销广告监听
     * */
    void unRegisterPublicListener(Activity targetActivity, Listener listener);

    /**
     * 广告是否展示
     * */
    boolean isShow(Activity targetActivity);

    /**
     * Filtering a fresh ConcurrentHashMap copy keeps later changes to the caller's map out of this
     * pick; a null findAdType accepts every type.
     */
    default T findReadyAd(Map<T, AdWeight> adWeightMap, AdType findAdType){
        ConcurrentHashMap<T, AdWeight> filterAdWeightMap = Enhance.mapFilter(new ConcurrentHashMap<>(adWeightMap), (ad, adWeight) -> {
            return ad.isReady() && (findAdType == null || findAdType == ad.getAdType());
        });//获取已经准备好的广告列表

        Set<Map.Entry<T, AdWeight>> filterEntrySet = filterAdWeightMap.entrySet();
        // Each entry gets a new AdWeight holding only its weight, so the intervals randomByWeight
        // writes land on these copies and not on the AdWeight objects stored in the map.
        Map.Entry<T, AdWeight> rsAdEntry = randomByWeight(filterEntrySet, it -> new AdWeight(it.getValue().weight));
        return ObjEmptySafety.ofNullable(rsAdEntry).map(Map.Entry::getKey).orElse(null);
    }

    /**
     * Must return an AdWeight whose weight is set; randomByWeight overwrites its two interval
     * fields.
     */
    interface FindWeight<D>{
        AdWeight find(D data);
    }

    /**
     * Example with weights 2, 3 and 5: the intervals become [0,2), [2,5) and [5,10), the total is
     * 10, and a drawn index of 6 picks the third item. The total must be positive, because
     * Random.nextInt rejects a bound of zero or below.
     */
    static <D,E extends Collection<D>> D randomByWeight(E dataCol, FindWeight<D> findWeight){
        if(dataCol.size() <= 0){
            return null;
        }

        AtomicInteger weightCount = new AtomicInteger();
        Map<D,AdWeight> itWeightMap = new HashMap<>();
        Enhance.forEach(dataCol, it -> {
            AdWeight adWeight = findWeight.find(it);
            adWeight.minInterval = weightCount.get();
            adWeight.maxInterval = weightCount.addAndGet(adWeight.weight);
            itWeightMap.put(it, adWeight);
        });
        int randomIndex = RandomTool.sRandom.nextInt(weightCount.get());

        for(Map.Entry<D, AdWeight> itWeightEntry : itWeightMap.entrySet()){
            AdWeight itWeight = itWeightEntry.getValue();
            if(itWeight.checkWeight(randomIndex)){
                return itWeightEntry.getKey();
            }
        }
        // Reached only when no interval holds the drawn index; it then returns an item from the
        // whole collection.
        return Enhance.random(dataCol);
    }
}
