/*
 * Lifecycle callback that drives float icon ads for each Activity in the main process. On create
 * it builds one FloatIconAd per cached config entry of a float type and adds it to the factory
 * with that entry's weight. On start it clears the stopped mark, closes and shows again; on stop
 * it marks the Activity stopped and closes its ads; on destroy it destroys them. The stopped set
 * is read by the timed refresh task to skip stopped Activities.
 */
package com.obvavo.ads.factory2.floatIcon;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obvavo.ads.AdStyle;
import com.obvavo.ads.AdType;
import com.obvavo.ads.FloatIconAd;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.ads.manager.ObvavoAdFactoryManager;
import com.obvavo.core.ObvavoActivityLifecycleCallback;
import com.obvavo.core.tool.AppTool;
import com.obvavo.core.tool.Enhance;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 悬浮窗广告全局绑定实现，与 Activity 的生命周期绑定
 * */
public class FloatIconGlobalAttach extends ObvavoActivityLifecycleCallback {
    /**
     * Assigned only by getInstance; register passes this field, and an instance can only come from
     * getInstance.
     */
    private static FloatIconGlobalAttach sFloatIconGlobalAttach;

    public static FloatIconGlobalAttach getInstance(){
        if(sFloatIconGlobalAttach == null){
            synchronized (FloatIconGlobalAttach.class){
                if(sFloatIconGlobalAttach == null){
                    sFloatIconGlobalAttach = new FloatIconGlobalAttach();
                }
            }
        }
        return sFloatIconGlobalAttach;
    }

    /**
     * Activities between onActivityStopped and the next onActivityStarted; the timed refresh skips
     * them.
     */
    final Set<Activity> mStoppedActivitySet = ConcurrentHashMap.newKeySet();

    private FloatIconGlobalAttach(){}

    public void register(Application application) {
        boolean mainProcess = AppTool.isMainProcess(application);
        if (mainProcess) {
            // Registers the singleton; outside the main process nothing is registered.
            application.registerActivityLifecycleCallbacks(sFloatIconGlobalAttach);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Nothing happens when no cached config list exists.
        ObjEmptySafety.ofNullable(ObvavoAdConfSyncManager.Companion.getS_INSTANCE().readCacheAdConfList()).ifPresent(list -> {
            Enhance.forEach(list, it -> {
                //广告使用类型
                AdType adType = AdType.positionByType(it.getAdType(), null);

                //广告使用风格
                AdStyle adStyle = AdStyle.positionById(it.getAdStyle(), AdStyle.MULTI_STYLE);

                if(adType == null){
                    return;
                }

                // Carries placement id, type and style into the FloatIconAd constructor.
                MapWrapper mapWrapper = MapWrapper.create().put("ad_placement_id", it.getId());
                mapWrapper.put("adType", adType);
                mapWrapper.put("adStyle", adStyle);

                // Both float types build a FloatIconAd; every other type is ignored.
                switch (adType){
                    case NATIVE_FLOAT_AD:
                    case FLOAT_AD:{
                        FloatIconAd floatIconAd = new FloatIconAd(activity, mapWrapper);
                        FloatIconAdFactory floatIconAdFactory = ObvavoAdFactoryManager.findFloatIconAdFactory();
                        // The factory may still reject this ad for a blocked class, an empty id, a
                        // weight of zero or below, or a duplicate placement id and type.
                        floatIconAdFactory.add(activity, floatIconAd, it.getWeight());
                        LogTool.d(FloatIconGlobalAttach.class.getSimpleName(), "init float icon ad , placementId = " + it.getId() + "\ttargetActivity = " + activity );
                    }break;
                }
            });
        });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogTool.d(FloatIconGlobalAttach.class.getSimpleName(), "receive onActivityStarted , Close first and then open float icon ad , targetActivity = " + activity );
        // Cleared before showing so the refresh task resumes for this Activity.
        mStoppedActivitySet.remove(activity);
        //重新显示悬浮窗广告
        ObvavoAdFactoryManager.findFloatIconAdFactory().closeAd(activity);
        // Closing first means an ad already showing is replaced, not stacked.
        ObvavoAdFactoryManager.findFloatIconAdFactory().showAd(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogTool.d(FloatIconGlobalAttach.class.getSimpleName(), "receive onActivityStopped , close float icon ad , targetActivity = " + activity );
        // Marked before closing, so a refresh run after this point skips the Activity.
        mStoppedActivitySet.add(activity);
        ObvavoAdFactoryManager.findFloatIconAdFactory().closeAd(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogTool.d(FloatIconGlobalAttach.class.getSimpleName(), "receive onActivityDestroyed , destroy float icon ad , targetActivity = " + activity );
        // Destroys and clears this Activity's ads and drops its wrapper from the factory map.
        mStoppedActivitySet.remove(activity);
        ObvavoAdFactoryManager.findFloatIconAdFactory().destroyAd(activity);
    }
}
