/*
 * Serves the game's ad requests (banner, interstitial, native and reward video) on top of
 * GameV2Activity. After the permission result it adds a bottom banner slot to the shared ad
 * container, starts float icon refresh, registers reward ads from cached config and marks itself
 * initialised before login. Every show call follows the same path: reject while a load is in
 * flight or inside the configured minimum interval, read the cached configs on a background
 * thread, pick one by weight, then build, listen to and load the ad on the UI thread. The
 * last-call timestamps live in ObvavoAdConfSyncManager.Companion and are shared across calls.
 */
package com.obvavo.cocosplayer.component;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.obvavo.ads.Ad;
import com.obvavo.ads.AdStyle;
import com.obvavo.ads.AdType;
import com.obvavo.ads.BannerAd;
import com.obvavo.ads.InterstitialAd;
import com.obvavo.ads.NativeAd;
import com.obvavo.ads.RewardVideoAd;
import com.obvavo.ads.core.AdError;
import com.obvavo.ads.core.conf.AdChannelGameDTO;
import com.obvavo.ads.factory2.AdFactory;
import com.obvavo.ads.factory2.AdWeight;
import com.obvavo.ads.listen.BannerAdListener;
import com.obvavo.ads.listen.InterstitialAdListener;
import com.obvavo.ads.listen.NativeAdListener;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.ads.manager.ObvavoAdFactoryManager;
import com.obvavo.cocosplayer.bridge.CallInfo;
import com.obvavo.core.statistics.ReportEventFactory;
import com.obvavo.core.tool.Enhance;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;
import com.obvavo.core.tool.ThreadTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GameV3Activity extends GameV2Activity {

    /**
     * These are the interstitial kinds that showInterstitialAd asks the config cache for. It
     * converts them to their string codes first.
     */
    private static final List<AdType> SUPPORT_INTERS_AD_TYPES = Arrays.asList(AdType.INTERSTITIAL_AD,
            AdType.INTERSTITIAL_VIDEO_AD, AdType.NATIVE_INTERS_AD, AdType.NATIVE_INTERS_VIDEO_AD, AdType.NATIVE_TEMPLATE_INTERS_AD
            );

    /**
     * Set at the end of requestPermissionsResult, and checkInit reports it.
     */
    private boolean initFlag = false;

    /**
     * This is the bottom-aligned banner slot. It stays empty if no ad container could be found,
     * and then every banner call does nothing.
     */
    private final ObjEmptySafety<FrameLayout> mBannerContainerSafety = ObjEmptySafety.createEmpty();
    /**
     * Holds the most recent BannerAd and is replaced each time showBannerAd builds one.
     */
    private final ObjEmptySafety<BannerAd> mBannerAdSafety = ObjEmptySafety.createEmpty();
    /**
     * Becomes true right after a banner loadAd and false again in onAdLoaded or onError. While it
     * is true, showBannerAd returns at once.
     */
    final AtomicBoolean mBannerLoadingFlag = new AtomicBoolean(false);

    @Override
    protected void requestPermissionsResult(boolean status) {
        // The container can be null when the content view is not a ViewGroup, and then no banner
        // slot is created.
        FrameLayout containerView = ObvavoAdFactoryManager.getInstance().findAdContainer(this);
        if (containerView != null) {
            FrameLayout frameLayout = new FrameLayout(this);
            // The slot is full width with wrapped height, and bottom gravity pins it to the bottom
            // edge of the full-screen container. It stays GONE until a banner is shown.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            containerView.addView(frameLayout, layoutParams);
            frameLayout.setVisibility(View.GONE);

            mBannerContainerSafety.set(frameLayout);
        }
        ObvavoAdFactoryManager.findFloatIconAdFactory().startTimedRefresh(this);

        ObvavoAdFactoryManager.findRewardAdFactory().registerPublicListener(this, this);
        //加载激励视频广告
        ObjEmptySafety.ofNullable(readAdConfByAdType(AdType.REWARD_VIDEO_AD.getAdType()))
                .ifPresent(adChannelGameDTOS -> Enhance.forEach(adChannelGameDTOS, adChannelGameDTO -> {
                    // Configs whose type code AdType.positionByType does not recognise are
                    // skipped. Every recognised config becomes one RewardVideoAd added with that
                    // config's weight.
                    AdType adType = AdType.positionByType(adChannelGameDTO.getAdType(), null);
                    if (adType != null) {
                        // Adds the timeout entry on top of the shared keys from
                        // createAdMapWrapper. Only reward ads get this extra entry.
                        RewardVideoAd ad = new RewardVideoAd(this, createAdMapWrapper(adChannelGameDTO)
                                .put("ad_time_out_key", 5000));
                        ObvavoAdFactoryManager.findRewardAdFactory().add(this, ad, adChannelGameDTO.getWeight());
                    }
                }));
        ObvavoAdFactoryManager.findRewardAdFactory().controlAutoLoadAfterClose(this, true);

        // Set before startLogin, so checkInit already reports true while login runs.
        initFlag = true;
        startLogin();
    }

    @Override
    public boolean checkInit() {
        return initFlag;
    }

    // ---------------------------------Banner广告----------------------------------------
    @Override
    public void closeBannerAd() {
        // The view changes are posted with runOnUiThread, so this can be called from a non-UI
        // thread. Removing the children discards the old banner view.
        mBannerContainerSafety.ifPresent(frameLayout-> runOnUiThread(() -> {
            frameLayout.removeAllViews();
            frameLayout.setVisibility(View.GONE);
        }));
        // Closing also stamps the last-call time, so the banner interval counts from the close as
        // well as from a show.
        ObvavoAdConfSyncManager.Companion.setLastCallShowBannerAdTime(System.currentTimeMillis());
    }

    @Override
    public boolean bannerAdIsShow() {
        // isShown is true only when the slot and all its ancestors are visible and attached to a
        // window.
        return mBannerContainerSafety.isPresent() && mBannerContainerSafety.get().isShown();
    }

    @Override
    public void showBannerAd(int position) {
        // A second call during a load is dropped without notifying the game.
        if(mBannerLoadingFlag.get()) {
            LogTool.d("showBannerAd", "bannerAd is loading , Do not call repeatedly");
            return;
        }
        long nowTimestamp = System.currentTimeMillis();
        LogTool.d("showBannerAd", "call showBannerAd api interval time = "
                + (nowTimestamp - ObvavoAdConfSyncManager.Companion.getLastCallShowBannerAdTime()));
        // For example, with a configured interval of 30000, a last stamp of 100000 and now at
        // 120000, the gap is 20000, which is under 30000. The call is then rejected silently, with
        // no callback to the game.
        if ((nowTimestamp - ObvavoAdConfSyncManager.Companion.getLastCallShowBannerAdTime()) < ObvavoAdConfSyncManager.Companion.getS_INSTANCE().obtainCallShowBannerIntervalTime()) {
            LogTool.d("showBannerAd", "The time interval since the last call to showBannerAd api is less than the minimum interval time configured in the advertising global controller"
                    + " < " + ObvavoAdConfSyncManager.Companion.getS_INSTANCE().obtainCallShowBannerIntervalTime() + " >, this call is invalid");
            return;
        }
        // The time is stamped before loading, so a load that fails still counts toward the
        // interval.
        ObvavoAdConfSyncManager.Companion.setLastCallShowBannerAdTime(nowTimestamp);
        // If there is no banner slot, nothing happens beyond the timestamp update.
        mBannerContainerSafety.ifPresent(containerView -> {
            // This clears the previous banner and stamps the time again.
            closeBannerAd();
            // The config read and the weighted pick run off the UI thread. If no banner-type
            // config is cached, or the pick yields nothing, no banner is created.
            ThreadTool.executeOnAsyncThread(() -> ObjEmptySafety.ofNullable(readAdConfByAdType(AdType.NATIVE_TEMPLATE_BANNER_AD.getAdType(),AdType.NATIVE_BANNER_AD.getAdType(), AdType.BANNER_AD.getAdType()))
                    .map(list -> AdFactory.randomByWeight(list, adChannelGameDTO -> new AdWeight(adChannelGameDTO.getWeight())))
                    .ifPresent(adChannelGameDTO -> runOnUiThread(() -> mBannerAdSafety.set(new BannerAd(this, createAdMapWrapper(adChannelGameDTO)))
                            .ifPresent(bannerAd -> {
                                // Uses the ad's own layout params when it has them, assuming they
                                // are FrameLayout params. Otherwise it uses full width with
                                // wrapped height.
                                containerView.addView(bannerAd, bannerAd.getLayoutParams() == null ?
                                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                FrameLayout.LayoutParams.WRAP_CONTENT) : (FrameLayout.LayoutParams) bannerAd.getLayoutParams());
                                LogTool.d(GameV3Activity.class.getSimpleName(), "request new bannerAd to container, placementId = " + bannerAd.getPlacementId());
                                containerView.setVisibility(View.VISIBLE);
                                // The listener is attached before loadAd, so it receives every
                                // load callback.
                                bannerAd.buildLoadAdConf().setAdListener(new BannerAdListener() {
                                    @Override
                                    public void onAdClose(Ad ad) {
                                        // 关闭广告事件派发
                                        closeBannerAd();
                                    }

                                    @Override
                                    public void onError(Ad ad, AdError error) {
                                        mBannerLoadingFlag.set(false);
                                        LogTool.d(GameV3Activity.class.getSimpleName(), "receive onError , placementId = " + ad.getPlacementId() + "\t" + error.toString());
                                    }

                                    @Override
                                    public void onAdLoaded(Ad ad) {
                                        mBannerLoadingFlag.set(false);
                                        LogTool.d(GameV3Activity.class.getSimpleName(), "receive onAdLoaded , placementId = " + ad.getPlacementId());
                                    }

                                    @Override
                                    public void onAdClicked(Ad ad) {
                                        LogTool.d(GameV3Activity.class.getSimpleName(), "receive onAdClicked , placementId = " + ad.getPlacementId());
                                        ReportEventFactory.make().onEvent("c_Banner");
                                        // A click restamps the time, which pushes back the next
                                        // allowed showBannerAd.
                                        ObvavoAdConfSyncManager.Companion.setLastCallShowBannerAdTime(System.currentTimeMillis());
                                    }
                                }).build();
                                bannerAd.loadAd();
                                // Set after loadAd, so later calls are rejected until onAdLoaded
                                // or onError clears it.
                                mBannerLoadingFlag.set(true);
                            }))));
        });
    }

    // ---------------------------------插屏广告------------------------------------------------

    private final ObjEmptySafety<InterstitialAd> mIntersAdSafety = ObjEmptySafety.createEmpty();
    /**
     * This is the interstitial counterpart of mBannerLoadingFlag. It is set after loadAd and
     * cleared by onAdLoaded or onError.
     */
    final AtomicBoolean mIntersLoadingFlag = new AtomicBoolean(false);

    @Override
    public void loadInterstitialAd() {
    }

    @Override
    public boolean interstitialIsReady(int position) {
        // Interstitials are loaded only on demand in showInterstitialAd, so readiness is reported
        // as true for every position.
        return true;
    }

    @Override
    public void showInterstitialAd(int position) {
        if(mIntersLoadingFlag.get()) {
            LogTool.d("showInterstitialAd", "intersAd is loading , Do not call repeatedly");
            return;
        }
        long nowTimestamp = System.currentTimeMillis();
        LogTool.d("showInterstitialAd", "call showInterstitialAd api interval time = "
                + (nowTimestamp - ObvavoAdConfSyncManager.Companion.getLastCallShowIntersAdTime()));
        // The interval check is the same as for banners. Unlike banner and native, a rejected call
        // tells the game through interstitialFailedAction.
        if ((nowTimestamp - ObvavoAdConfSyncManager.Companion.getLastCallShowIntersAdTime()) < ObvavoAdConfSyncManager.Companion.getS_INSTANCE().obtainCallShowIntersIntervalTime()) {
            LogTool.d("showInterstitialAd", "The time interval since the last call to showInterstitialAd api is less than the minimum interval time configured in the advertising global controller"
                    + " < " + ObvavoAdConfSyncManager.Companion.getS_INSTANCE().obtainCallShowIntersIntervalTime() + " >, this call is invalid");
            callCocosJS(CallInfo.interstitialFailedAction());
            return;
        }
        // Stamped before loading, so failed loads still count toward the interval.
        ObvavoAdConfSyncManager.Companion.setLastCallShowIntersAdTime(nowTimestamp);
        ThreadTool.executeOnAsyncThread(() -> {
            // Maps each supported AdType to its string code, in list order, for the varargs
            // filter.
            String[] adTypes = new String[SUPPORT_INTERS_AD_TYPES.size()];
            for (int i = 0; i < SUPPORT_INTERS_AD_TYPES.size(); i++) {
                adTypes[i] = SUPPORT_INTERS_AD_TYPES.get(i).getAdType();
            }
            List<AdChannelGameDTO> gameDTOList = readAdConfByAdType(adTypes);
            // With no matching config, the call ends here with no callback to the game.
            if (gameDTOList == null || gameDTOList.size() <= 0) {
                return;
            }

            // position 无法识别时不按广告类型过滤
            AdType adType = AdType.positionById(position, AdType.FAILED_AD);
            Enhance.filter(gameDTOList, adChannelGameDTO -> {
                if (adType == AdType.FAILED_AD) {
                    return true;
                }
                return adType.getAdType().equals(adChannelGameDTO.getAdType());
            });
            // Picks one config by weight and yields null when there is nothing to pick.
            AdChannelGameDTO adChannelGameDTO = AdFactory.randomByWeight(gameDTOList, dto -> new AdWeight(dto.getWeight()));
            if(adChannelGameDTO == null) {
                return;
            }
            MapWrapper mapWrapper = createAdMapWrapper(adChannelGameDTO);
            // The ad is built, given its listener and loaded on the UI thread. The newest ad
            // replaces the one held in mIntersAdSafety.
            runOnUiThread(() -> mIntersAdSafety.set(new InterstitialAd(this, mapWrapper))
                    .ifPresent(intersAd -> {
                        intersAd.buildLoadAdConf().setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onDisplayed(Ad ad) {
                                LogTool.d(GameV3Activity.class.getSimpleName(), "onDisplayed adPlacementId = " + ad.getPlacementId());
                                ReportEventFactory.make().onEvent("s_Interstitial");
                            }

                            @Override
                            public void onDismissed(Ad ad) {
                                LogTool.d(GameV3Activity.class.getSimpleName(), "onDismissed adPlacementId = " + ad.getPlacementId());
                                ReportEventFactory.make().onEvent("dm_inters");
                                // Dismissal restamps the time, so the next interstitial is
                                // measured from when the user closed this one.
                                ObvavoAdConfSyncManager.Companion.setLastCallShowIntersAdTime(System.currentTimeMillis());
                                callCocosJS(CallInfo.interstitialCloseAction());
                            }

                            @Override
                            public void onError(Ad ad, AdError error) {
                                mIntersLoadingFlag.set(false);
                                LogTool.d(GameV3Activity.class.getSimpleName(), "onError adPlacementId = " + ad.getPlacementId() + "\t" + error.toString());
                                // A load error is reported to the game as
                                // interstitialInitAction(false).
                                callCocosJS(CallInfo.interstitialInitAction(false));
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                mIntersLoadingFlag.set(false);
                                LogTool.d(GameV3Activity.class.getSimpleName(), "onAdLoaded adPlacementId = " + ad.getPlacementId());
                                // The ad shows as soon as it loads, so one showInterstitialAd call
                                // covers both the load and the display.
                                intersAd.showAd();
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                LogTool.d(GameV3Activity.class.getSimpleName(), "onAdClicked adPlacementId = " + ad.getPlacementId());
                                ReportEventFactory.make().onEvent("c_Interstitial");
                            }
                        }).build();
                        intersAd.loadAd();
                        mIntersLoadingFlag.set(true);
                    }));

        });
    }

    @Override
    public boolean interstitialAdIsShow() {
        return mIntersAdSafety.isPresent() && mIntersAdSafety.get().isShow();
    }

    // ---------------------------------原生广告-----------------------------------------------

    private final ObjEmptySafety<NativeAd> mNativeAdSafety = ObjEmptySafety.createEmpty();
    final AtomicBoolean mNativeAdLoadingFlag = new AtomicBoolean(false);

    @Override
    public void closeNativeAd() {
        // Closes only the most recently built native ad, posted to the UI thread.
        runOnUiThread(() -> mNativeAdSafety.ifPresent(ad -> ad.closeAd()));
    }

    @Override
    public void loadNativeAd() {}

    @Override
    public void showNativeAd(int percentTop, int percentLeft, int percentWidth, int percentHeight, int ctaDirection) {
        if(mNativeAdLoadingFlag.get()) {
            LogTool.d("showNativeAd", "nativeAd is loading , Do not call repeatedly");
            return;
        }
        long nowTimestamp = System.currentTimeMillis();
        LogTool.d("showNativeAd", "call showNativeAd api interval time = "
                + (nowTimestamp - ObvavoAdConfSyncManager.Companion.getLastCallShowNativeAdTime()));
        // Unlike banner and interstitial, this call does not stamp the time. Only onAdClose does,
        // so the interval runs from the last native close.
        if ((nowTimestamp - ObvavoAdConfSyncManager.Companion.getLastCallShowNativeAdTime()) < ObvavoAdConfSyncManager.Companion.getS_INSTANCE().obtainCallShowNativeIntervalTime()) {
            LogTool.d("showNativeAd", "The time interval since the last call to showNativeAd api is less than the minimum interval time configured in the advertising global controller"
                    + " < " + ObvavoAdConfSyncManager.Companion.getS_INSTANCE().obtainCallShowNativeIntervalTime() + " >, this call is invalid");
            return;
        }
        ThreadTool.executeOnAsyncThread(() -> {
            // Only the three plain native kinds are read here. Native banner and native
            // interstitial types are served by their own methods.
            List<AdChannelGameDTO> gameDTOList = readAdConfByAdType(AdType.NATIVE_AD.getAdType(),
                    AdType.NATIVE_VIDEO_AD.getAdType(),AdType.NATIVE_TEMPLATE_AD.getAdType());
            if (gameDTOList == null || gameDTOList.size() <= 0) {
                return;
            }
            // Returns early when the weighted pick gives null.
            AdChannelGameDTO adChannelGameDTO = AdFactory.randomByWeight(gameDTOList, dto -> new AdWeight(dto.getWeight()));

            if(adChannelGameDTO == null) {
                return;
            }
            MapWrapper mapWrapper = createAdMapWrapper(adChannelGameDTO);
            // Each call builds a new NativeAd and replaces the previous one held in
            // mNativeAdSafety.
            runOnUiThread(() -> mNativeAdSafety.set(new NativeAd(this, mapWrapper)).ifPresent(nativeAd -> {
                nativeAd.buildLoadAdConf().setAdListener(new NativeAdListener() {
                    @Override
                    public void onAdClose(Ad ad) {
                        LogTool.d(GameV3Activity.class.getSimpleName(), "onAdClose  AdPlacementId = "+ ad.getPlacementId());
                        ObvavoAdConfSyncManager.Companion.setLastCallShowNativeAdTime(System.currentTimeMillis());
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {
                        mNativeAdLoadingFlag.set(false);
                        LogTool.d(GameV3Activity.class.getSimpleName(), "onError  AdPlacementId = " + ad.getPlacementId());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        mNativeAdLoadingFlag.set(false);
                        LogTool.d(GameV3Activity.class.getSimpleName(), "onAdLoaded  AdPlacementId = " + ad.getPlacementId());

                        // The percent arguments are thousandths of the display size, read when the
                        // ad loads rather than when the call was made.
                        int width = getWindowManager().getDefaultDisplay().getWidth();
                        int height = getWindowManager().getDefaultDisplay().getHeight();
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        // With a display of 1080x1920 and percentWidth 800, the width is 864. With
                        // percentHeight 400, the height is 1080*400/800 = 540, so the height
                        // follows the percentHeight:percentWidth ratio applied to the display
                        // width. When percentWidth is 0, float division gives Infinity or NaN,
                        // which casts to Integer.MAX_VALUE or 0.
                        layoutParams.width = (int) (width * (percentWidth / 1000F));
                        layoutParams.height = (int) (width * ((percentHeight * 1F) / percentWidth));

                        // 30 thousandths are added to the top offset. For example, percentTop 100
                        // on a 1920 display gives 130/1000*1920 = 249.6, truncated to 249.
                        layoutParams.topMargin = (int) (height * ((percentTop+30) / 1000F));
                        // For example, percentLeft 50 on a 1080-wide display gives a left margin
                        // of 54.
                        layoutParams.leftMargin = (int) (width * (percentLeft / 1000F));

                        // 设置原生广告布局和ctaDirection
                        nativeAd.buildLoadAdConf().setLayoutParams(layoutParams).setCtaDirection(ctaDirection);
                        // The layout and ctaDirection are applied to the conf just before showAd,
                        // so they take effect only for this display.
                        nativeAd.showAd();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        LogTool.d(GameV3Activity.class.getSimpleName(), "onAdClicked  AdPlacementId = " + ad.getPlacementId());
                        ReportEventFactory.make().onEvent("c_Native");
                    }
                }).build();
                nativeAd.loadAd();
                mNativeAdLoadingFlag.set(true);
            }));

        });
    }

    @Override
    public boolean nativeAdIsShow() {
        return mNativeAdSafety.isPresent() && mNativeAdSafety.get().isShow();
    }

    // ----------------

    private MapWrapper createAdMapWrapper(AdChannelGameDTO adChannelGameDTO) {
        // An unrecognised type code is stored as a null adType. An unrecognised style falls back
        // to MULTI_STYLE.
        AdType adType = AdType.positionByType(adChannelGameDTO.getAdType(), null);
        AdStyle adStyle = AdStyle.positionById(adChannelGameDTO.getAdStyle(), AdStyle.MULTI_STYLE);
        // Builds the shared keys that every ad constructor here receives: placement id, type,
        // style and click strategy.
        MapWrapper mapWrapper = MapWrapper.create().put("ad_placement_id", adChannelGameDTO.getId());
        mapWrapper.put("adType", adType);
        mapWrapper.put("adStyle", adStyle);
        mapWrapper.put("adClickStrategyGroup", ObvavoAdConfSyncManager.Companion.parsingClickStrategy(adChannelGameDTO));
        return mapWrapper;
    }

    /**
     * 同步方法
     * @param adTypes 广告类型 一种或多种
     * @return 根据 adTypes 从缓存的广告配置中过滤出的配置
     */
    private List<AdChannelGameDTO> readAdConfByAdType(final String ... adTypes) {
        // The filter runs over a fresh ArrayList copy of the cached list, so the cache list itself
        // is never passed to it. If there is no cached list, the result is null, and callers treat
        // null as no config.
        return ObjEmptySafety.ofNullable(ObvavoAdConfSyncManager.Companion.getS_INSTANCE().readCacheAdConfList())
                .map(list -> Enhance.filter(new ArrayList<>(list), (adChannelGameDTO) -> {
                    List<String> typeList = Arrays.asList(adTypes);
                    return typeList.contains(adChannelGameDTO.getAdType());
                })).orElse(null);
    }
}
