/*
 * Keeps one process-wide registry of the four ad factories, each built reflectively when the
 * manager is constructed and looked up by its own class. It also holds one full-screen FrameLayout
 * per Activity that ad views are placed into. Callers reach the registry through getInstance or
 * the static find*AdFactory shortcuts. findAdContainer lazily attaches the container to the
 * Activity's content view. destroyAllAd asks every factory to destroy that Activity's ads and then
 * forgets the container, and looking up a class that was never registered throws
 * AccessUnRegisterException.
 */
package com.obvavo.ads.manager;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvavo.ads.Ad;
import com.obvavo.ads.factory2.AdFactory;
import com.obvavo.ads.factory2.floatIcon.FloatIconAdFactory;
import com.obvavo.ads.factory2.inters.IntersAdFactory;
import com.obvavo.ads.factory2.nativead.NativeAdFactory;
import com.obvavo.ads.factory2.reward.RewardVideoAdFactory;
import com.obvavo.core.tool.ObjEmptySafety;
import com.obvavo.core.tool.Reflect;
import com.obvavo.core.tool.ThreadTool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告工厂管理类
 */
public class ObvavoAdFactoryManager {

    /**
     * Null until the first getInstance call creates the manager.
     */
    private static ObvavoAdFactoryManager sFactoryManager;

    /**
     * Keys are factory classes and values are Reflect wrappers around the instances. Entries are
     * added only in the constructor, so this map holds exactly the four factories registered
     * there.
     */
    private final Map<Class<? extends AdFactory<? extends Ad, ?>>, Reflect> adFactoryMap;

    /**
     * Holds one full-screen ad container per Activity, created the first time findAdContainer is
     * called for that Activity and dropped by destroyAllAd.
     */
    private final Map<Activity, FrameLayout> mAdBaseContainerMap;

    private ObvavoAdFactoryManager() {
        adFactoryMap = new ConcurrentHashMap<>();
        mAdBaseContainerMap = new ConcurrentHashMap<>();

        // 注册4个广告工厂(插屏 原生广告 悬浮icon广告 激励广告)
        adFactoryMap.put(IntersAdFactory.class, Reflect.on(IntersAdFactory.class).create());
        adFactoryMap.put(NativeAdFactory.class, Reflect.on(NativeAdFactory.class).create());
        adFactoryMap.put(FloatIconAdFactory.class, Reflect.on(FloatIconAdFactory.class).create());
        adFactoryMap.put(RewardVideoAdFactory.class, Reflect.on(RewardVideoAdFactory.class).create());
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check, made under the
     * class lock, stops two racing threads from each building a manager.
     */
    public static ObvavoAdFactoryManager getInstance() {
        if (sFactoryManager == null) {
            synchronized (ObvavoAdFactoryManager.class) {
                if (sFactoryManager == null) {
                    sFactoryManager = new ObvavoAdFactoryManager();
                }
            }
        }

        return sFactoryManager;
    }

    /**
     * The unchecked result is sound because each entry's value was created from its own key class,
     * so the wrapped object always matches factoryClass.
     */
    public synchronized <T extends AdFactory<? extends Ad, ?>> T findAdFactory(Class<T> factoryClass) {
        Reflect reflect = adFactoryMap.get(factoryClass);
        if (reflect == null) {
            throw new AccessUnRegisterException("Access to unregistered advertising factory , request factoryClass = "
                    + factoryClass);
        }
        // noinspection unchecked
        return reflect.get();
    }

    /**
     * Returns the cached container if there is one. Otherwise it builds the container inside
     * android.R.id.content. If that view is missing or is not a ViewGroup, it returns null and
     * caches nothing, so a later call tries again.
     */
    public synchronized FrameLayout findAdContainer(Activity activity) {
        FrameLayout frameLayout = mAdBaseContainerMap.get(activity);
        if (frameLayout == null) {
            return ObjEmptySafety.ofNullable(activity.findViewById(android.R.id.content))
                    .map(view -> view instanceof ViewGroup ? (ViewGroup) view : null)
                    .map(group -> {
                        // 这里不允许返回null
                        FrameLayout layout = new FrameLayout(activity);
                        // The container covers the whole content area.
                        group.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
                        // Cached only after the view is added, so each Activity gets at most one
                        // container while its entry lives.
                        mAdBaseContainerMap.put(activity, layout);
                        return layout;
                    }).orElse(null);
        }
        return frameLayout;
    }

    public static NativeAdFactory findNativeAdFactory() {
        return getInstance().findAdFactory(NativeAdFactory.class);
    }

    public static RewardVideoAdFactory findRewardAdFactory() {
        return getInstance().findAdFactory(RewardVideoAdFactory.class);
    }

    public static FloatIconAdFactory findFloatIconAdFactory() {
        return getInstance().findAdFactory(FloatIconAdFactory.class);
    }

    public static IntersAdFactory findIntersAdFactory() {
        return getInstance().findAdFactory(IntersAdFactory.class);
    }

    /**
     * Runs on the UI thread because destroying ads touches views. Every factory is asked to
     * destroy this Activity's ads, whether or not it holds any, and its container is released.
     */
    public static void destroyAllAd(Activity activity) {
        ThreadTool.executeOnUiThread(()-> {
            findNativeAdFactory().destroyAd(activity);
            findRewardAdFactory().destroyAd(activity);
            findFloatIconAdFactory().destroyAd(activity);
            findIntersAdFactory().destroyAd(activity);
            // This runs after all four factories, so a later findAdContainer for the same Activity
            // builds a fresh container.
            getInstance().mAdBaseContainerMap.remove(activity);
        });
    }

    public static class AccessUnRegisterException extends RuntimeException {

        public AccessUnRegisterException(String message) {
            super(message);
        }

        public AccessUnRegisterException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
