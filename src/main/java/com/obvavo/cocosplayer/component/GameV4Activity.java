/*
 * Runs the game's ad layer on top of GameV2Activity: once the permission result arrives, it adds a
 * hidden bottom banner container, starts the float-icon refresh, marks itself initialised and logs
 * in. Each show call reads the cached ad configs for a group of type codes, takes the first match,
 * builds an ad from a parameter map and attaches a listener. Interstitial, native and reward ads
 * show themselves from onAdLoaded, while the banner view is added to its container before it
 * loads. Outcomes go back to the game script through callCocosJS and rewardResult, and the current
 * ad of each kind sits in an ObjEmptySafety holder that later show calls overwrite.
 */
package com.obvavo.cocosplayer.component;

import android.view.Display;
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
import com.obvavo.ads.listen.BannerAdListener;
import com.obvavo.ads.listen.InterstitialAdListener;
import com.obvavo.ads.listen.NativeAdListener;
import com.obvavo.ads.listen.RewardVideoAdListener;
import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.ads.manager.ObvavoAdFactoryManager;
import com.obvavo.cocosplayer.bridge.CallInfo;
import com.obvavo.core.statistics.ReportEventFactory;
import com.obvavo.core.tool.Enhance;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ObjEmptySafety;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Supplies the overrides marked as required: init tracking, plus the show, close and state queries
 * for banner, interstitial, native and reward ads.
 */
public class GameV4Activity extends GameV2Activity{

    // 支持场景插屏广告的广告位
    private static final List<AdType> SUPPORT_INTERS_AD_TYPES = Arrays.asList(
            AdType.INTERSTITIAL_AD,
            AdType.INTERSTITIAL_VIDEO_AD,
            AdType.NATIVE_INTERS_AD,
            AdType.NATIVE_INTERS_VIDEO_AD,
            AdType.NATIVE_TEMPLATE_INTERS_AD
    );

    // 初始化标识
    private boolean initFlag = false;
    
    // banner容器
    private final ObjEmptySafety<FrameLayout> mBannerContainerSafety = ObjEmptySafety.createEmpty();
    // banner广告对象
    private final ObjEmptySafety<BannerAd> mBannerAdSafety = ObjEmptySafety.createEmpty();

    // 信息流广告对象
    private final ObjEmptySafety<NativeAd> mNativeAdSafety = ObjEmptySafety.createEmpty();
    // 信息流正在加载 标志
    final AtomicBoolean mNativeAdLoadingFlag = new AtomicBoolean(false);
    
    // 插屏广告对象
    private final ObjEmptySafety<InterstitialAd> mIntersAdSafety = ObjEmptySafety.createEmpty();
    
    // 激励视频广告对象
    private final ObjEmptySafety<RewardVideoAd> mRewardAdSafety = ObjEmptySafety.createEmpty();
    // 激励是否回调reward标志
    final AtomicBoolean mRewardResultFlag = new AtomicBoolean(false);

    /**
     * 权限申请结果(必现重写)
     * @param allow true-有申请到权限，false-没有申请到权限
     */
    @Override
    protected void requestPermissionsResult(boolean allow) {
        // 创建广告容器放置底部banner广告
        FrameLayout adContainer = ObvavoAdFactoryManager.getInstance().findAdContainer(this);
        // When no ad container is found, no banner root is stored, so every later showBannerAd
        // call logs a warning and returns.
        if(null != adContainer){
            FrameLayout bannerRoot = new FrameLayout(this);
            FrameLayout.LayoutParams bannerRootLp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Bottom gravity with full width and wrapped height pins banners to the lower edge of
            // the ad container.
            bannerRootLp.gravity = Gravity.BOTTOM;
            adContainer.addView(bannerRoot, bannerRootLp);
            // The root stays hidden until showBannerAd makes it visible, and closeBannerAd hides
            // it again.
            bannerRoot.setVisibility(View.GONE);
            mBannerContainerSafety.set(bannerRoot);
        }

        // Nothing in this method reads allow, so the container, the float-icon refresh, the init
        // flag and the login all follow whether permission was granted or not.
        ObvavoAdFactoryManager.findFloatIconAdFactory().startTimedRefresh(this);


        // 初始化标识置为true
        initFlag = true;
        // 登录
        startLogin();
    }

    /**
     * 是否初始化完成(必现重写)
     * @return ture-完成，false-没有完成
     */
    @Override
    public boolean checkInit() {
        // This becomes true only inside requestPermissionsResult and nothing here resets it, so
        // every check before the permission result reports false.
        return initFlag;
    }

    /**
     * 关闭bannner广告
     */
    @Override
    public void closeBannerAd(){
        // This does nothing if no banner root was created. runOnUiThread runs the block at once on
        // the UI thread or posts it from other threads, so callers on any thread get the same
        // effect.
        mBannerContainerSafety.ifPresent(bannerRoot -> runOnUiThread(()->{
            // Removing the children detaches the current banner's view, but the BannerAd object
            // stays in mBannerAdSafety until the next showBannerAd destroys it.
            bannerRoot.removeAllViews();
            bannerRoot.setVisibility(View.GONE);
        }));
    }

    @Override
    public boolean bannerAdIsShow() {
        // View.isShown is true only when the root and all its ancestors are visible and attached
        // to a window, so a closed or never-shown banner reports false.
        return mBannerContainerSafety.isPresent() && mBannerContainerSafety.get().isShown();
    }


    /**
     * The load methods do nothing because each show method below does its own load and display in
     * one pass.
     */
    @Override
    public void loadNativeAd(){}

    @Override
    public void loadInterstitialAd() {

    }

    /**
     * This is true without checking any ad, since showInterstitialAd loads and then shows within
     * the same call and no preloaded ad exists to test.
     */
    @Override
    public boolean interstitialIsReady(int position) {
        return true;
    }

    @Override
    public void loadRewardVideoAd() {}

    @Override
    public boolean rewardVideoIsReady() {
        // This is true for the same reason as interstitialIsReady: showRewardVideoAd loads and
        // shows on demand.
        return true;
    }
    
    @Override
    public void showBannerAd(int position) {
        // The three type codes only form a membership set for the filter, so their order does not
        // pick which config wins; the first entry of the filtered list does.
        List<AdChannelGameDTO> adConfList = readAdConfByAdType(
                AdType.NATIVE_TEMPLATE_BANNER_AD.getAdType(),
                AdType.NATIVE_BANNER_AD.getAdType(),
                AdType.BANNER_AD.getAdType()
        );
        // Without a banner config or a banner container nothing is requested.
        if(adConfList.isEmpty() || !mBannerContainerSafety.isPresent()){
            LogTool.w(GameV4Activity.class.getSimpleName(), "no banner ad config or banner container");
            return;
        }
        AdChannelGameDTO adChannelGameDTO = adConfList.get(0);

        // Each call destroys the stored BannerAd, taking its view off the container, and builds a
        // new one in its place.
        mBannerAdSafety.ifPresent(BannerAd::destroyAd);
        mBannerAdSafety.set(new BannerAd(this, createAdMapWrapper(adChannelGameDTO)))
        .ifPresent(bannerAd -> {
            // Layout params the ad already carries are reused, cast to FrameLayout params;
            // otherwise full width with wrapped height is used.
            FrameLayout.LayoutParams bannerAdLayoutParams = bannerAd.getLayoutParams() == null ?
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT):
                    (FrameLayout.LayoutParams) bannerAd.getLayoutParams();
            // The banner root was created by requestPermissionsResult; its presence was checked
            // above.
            mBannerContainerSafety.get()
                    .addView(bannerAd, bannerAdLayoutParams);

            LogTool.d(GameV4Activity.class.getSimpleName(),
                    "request new bannerAd to container, placementId = " + bannerAd.getPlacementId() );
            // The root becomes visible right after the ad view is added, before loadAd is called,
            // not when onAdLoaded arrives.
            mBannerContainerSafety.get().setVisibility(View.VISIBLE);
            bannerAd.buildLoadAdConf().setAdListener(new BannerAdListener() {
                @Override
                public void onAdClose(Ad ad) {
                    // A close from the ad clears and hides the whole banner root through
                    // closeBannerAd.
                    closeBannerAd();
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    LogTool.d(GameV4Activity.class.getSimpleName(),"receive onError , placementId = " + ad.getPlacementId() + "\t" + error.toString() );
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    LogTool.d(GameV4Activity.class.getSimpleName(),"receive onAdLoaded , placementId = " + ad.getPlacementId() );
                }

                @Override
                public void onAdClicked(Ad ad) {
                    LogTool.d(GameV4Activity.class.getSimpleName(),"receive onAdClicked , placementId = " + ad.getPlacementId() );
                    ReportEventFactory.make().onEvent("c_Banner");
                    // 记录banner点击时间
                    ObvavoAdConfSyncManager.Companion.setLastCallShowBannerAdTime(System.currentTimeMillis());
                }
            })
            .build();
            // Loading starts only after build() has applied the listener, so every callback above
            // is attached for this request.
            bannerAd.loadAd();
        });
    }

    /**
     * 显示插屏广告(必现重写)
     * @param position 未使用
     */
    @Override
    public void showInterstitialAd(int position) {
        // The supported interstitial type codes are copied into an array for the varargs filter,
        // and their order sets no priority here either.
        int size = SUPPORT_INTERS_AD_TYPES.size();
        String[] adTypes = new String[size];
        for(int i =0 ; i< size; i++){
            adTypes[i] = SUPPORT_INTERS_AD_TYPES.get(i).getAdType();
        }

        List<AdChannelGameDTO> adConfList = readAdConfByAdType(
                adTypes
        );
        // Without a config the script is told of a failed init, as on a load error.
        if(adConfList.isEmpty()){
            callCocosJS(CallInfo.interstitialInitAction(false));
            return;
        }
        AdChannelGameDTO adChannelGameDTO = adConfList.get(0);


        // The previous InterstitialAd is not destroyed before this, unlike the banner and native
        // paths; the holder is simply overwritten.
        mIntersAdSafety.set(new InterstitialAd(this, createAdMapWrapper(adChannelGameDTO)))
        .ifPresent(interstitialAd -> {
            interstitialAd.buildLoadAdConf().setAdListener(new InterstitialAdListener() {
                @Override
                public void onDisplayed(Ad ad) {
                    LogTool.d(GameV4Activity.class.getSimpleName(), "onDisplayed adPlacementId = " + ad.getPlacementId());
                    ReportEventFactory.make().onEvent("s_Interstitial");
                }

                @Override
                public void onDismissed(Ad ad) {
                    LogTool.d(GameV4Activity.class.getSimpleName(), "onDismissed adPlacementId = " + ad.getPlacementId());
                    ReportEventFactory.make().onEvent("dm_inters");
                    // 记录插屏关闭时间
                    ObvavoAdConfSyncManager.Companion.setLastCallShowIntersAdTime(System.currentTimeMillis());
                    // The script learns of the close only here, after the close time has been
                    // stored with the config sync manager.
                    callCocosJS(CallInfo.interstitialCloseAction());
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    LogTool.d(GameV4Activity.class.getSimpleName(), "onError adPlacementId = " + ad.getPlacementId() +"\t"+ error.toString());
                    // A load or show error is reported with the same init-failed action that is
                    // used when no config exists.
                    callCocosJS(CallInfo.interstitialInitAction(false));
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    LogTool.d(GameV4Activity.class.getSimpleName(), "onAdLoaded adPlacementId = " + ad.getPlacementId() );
                    // Showing straight from the load callback makes one showInterstitialAd call a
                    // full load-and-display.
                    interstitialAd.showAd();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    LogTool.d(GameV4Activity.class.getSimpleName(), "onAdClicked adPlacementId = " + ad.getPlacementId());
                    ReportEventFactory.make().onEvent("c_Interstitial");
                }
            }).build();
            interstitialAd.loadAd();
        });
    }

    /**
     * 插屏广告是否展示(必现重写)
     */
    @Override
    public boolean interstitialAdIsShow() {
        // Only the most recent InterstitialAd is asked, and the result is false before any show
        // request.
        return mIntersAdSafety.isPresent() && mIntersAdSafety.get().isShow();
    }

    /**
     * 关闭信息流广告(必现重写)
     */
    @Override
    public void closeNativeAd(){
        // Closing runs through the UI thread, but the NativeAd stays stored, so nativeAdIsShow
        // still queries it afterwards.
        runOnUiThread(()-> mNativeAdSafety.ifPresent(NativeAd::closeAd));
    }

    /**
     * 显示信息流广告
     * @param percentTop  信息流垂直轴位置
     * @param percentLeft 信息流水平轴位置
     * @param percentWidth 信息流宽度
     * @param percentHeight 信息流高度
     * @param ctaDirection cta 展示方向
     * 其中 percentTop percentLeft percentWidth percentHeight 按千分比换算实现自适应
     */
    @Override
    public void showNativeAd(int percentTop, int percentLeft, int percentWidth, int percentHeight, int ctaDirection){

        List<AdChannelGameDTO> adConfList = readAdConfByAdType(
                AdType.NATIVE_AD.getAdType() ,
                AdType.NATIVE_VIDEO_AD.getAdType(),
                AdType.NATIVE_TEMPLATE_AD.getAdType()
        );
        if(adConfList.isEmpty()){
            LogTool.w(GameV4Activity.class.getSimpleName(), "no native ad config");
            return;
        }
        // Only one native config is used per call, the first that matched any of the three type
        // codes.
        AdChannelGameDTO adChannelGameDTO = adConfList.get(0);

        // As with the banner, the stored native ad is destroyed before a new one takes its place.
        mNativeAdSafety.ifPresent(NativeAd::destroyAd);
        mNativeAdSafety.set(new NativeAd(this, createAdMapWrapper(adChannelGameDTO)))
        .ifPresent(nativeAd -> {
            nativeAd.buildLoadAdConf().setAdListener(new NativeAdListener() {
                @Override
                public void onAdClose(Ad ad) {
                    LogTool.d(GameV4Activity.class.getSimpleName(), "onAdClose  AdPlacementId = " + ad.getPlacementId());
                    ObvavoAdConfSyncManager.Companion.setLastCallShowNativeAdTime(System.currentTimeMillis());
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    // The loading flag is cleared on both error and success, having been set true
                    // right after loadAd below.
                    mNativeAdLoadingFlag.set(false);
                    LogTool.d(GameV4Activity.class.getSimpleName(), "onError  AdPlacementId = " + ad.getPlacementId());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    mNativeAdLoadingFlag.set(false);
                    LogTool.d(GameV4Activity.class.getSimpleName(), "onAdLoaded  AdPlacementId = " + ad.getPlacementId());
                    // Screen size is read when the ad loads, not when showNativeAd is called, so
                    // the layout uses the dimensions current at load time.
                    Display display = getWindowManager().getDefaultDisplay();
                    int w = display.getWidth();
                    int h = display.getHeight();
                    // Both WRAP_CONTENT values are overwritten below. Height comes from
                    // percentHeight/percentWidth times the screen width, not from the screen
                    // height: with percentHeight=300, percentWidth=900 and w=1080 it is
                    // 300/900*1080=360.
                    FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    // percentWidth and percentLeft are per-mille of the screen width. With
                    // percentWidth=900 and w=1080 the width is 972; with percentLeft=50 the left
                    // margin is 54.
                    lParams.width = (int) (w * (percentWidth / 1000f));
                    // 高度按宽高比乘以屏幕宽度计算
                    lParams.height = (int) (percentHeight * 1f / percentWidth * w);
                    // The top margin adds 30 per mille to percentTop before converting against
                    // the screen height. With percentTop=100 and h=1920 that is 1920*0.130=249.6,
                    // which is cast down to 249.
                    lParams.topMargin = (int) (h * ((percentTop + 30) / 1000f));
                    lParams.leftMargin = (int) (w * (percentLeft / 1000f));
                    // The params and CTA direction are set on the load config after the load
                    // finishes and right before showAd.
                    nativeAd.buildLoadAdConf()
                            .setLayoutParams(lParams)
                            .setCtaDirection(ctaDirection);
                    nativeAd.showAd();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    LogTool.d(GameV4Activity.class.getSimpleName(), "onAdClicked  AdPlacementId = " + ad.getPlacementId());
                    ReportEventFactory.make().onEvent("c_Native");
                }
            }).build();
            nativeAd.loadAd();
            // Set once loadAd has returned, and cleared again by onError or onAdLoaded.
            mNativeAdLoadingFlag.set(true);
        });
    }

    /**
     * 信息流是否展示(必现重写)
     */
    @Override
    public boolean nativeAdIsShow(){
        // This is false until the first showNativeAd stores an ad, and after that it reflects
        // whichever NativeAd was stored last.
        return mNativeAdSafety.isPresent() && mNativeAdSafety.get().isShow();
    }


    /**
     * 显示激励视频
     */
    @Override
    public void showRewardVideoAd(){
        List<AdChannelGameDTO> adConfList = readAdConfByAdType(
                AdType.REWARD_VIDEO_AD.getAdType()
        );
        // Without a config the script is told that no reward was earned, as on a load error.
        if(adConfList.isEmpty()){
            rewardResult(false);
            return;
        }
        AdChannelGameDTO adChannelGameDTO = adConfList.get(0);

        // The shared parameter map gains one extra entry for reward ads only.
        MapWrapper mapWrapper = createAdMapWrapper(adChannelGameDTO);
        // 广告加载超时 5s
        mapWrapper.put("ad_time_out_key", 5000);


        // As with the interstitial, the earlier RewardVideoAd is replaced in the holder without a
        // destroy call.
        mRewardAdSafety.set(new RewardVideoAd(this, mapWrapper ) )
        .ifPresent(rewardVideoAd -> {
            rewardVideoAd.buildLoadAdConf().setAdListener(new RewardVideoAdListener() {
                @Override
                public void onRewardVideoPlayStart(Ad ad) {
                    LogTool.d(GameV4Activity.class.getSimpleName(),"receive onRewardVideoPlayStart , placementId = " + ad.getPlacementId() );
                }

                @Override
                public void onRewardVideoPlayEnd(Ad ad) {
                    LogTool.d(GameV4Activity.class.getSimpleName(),"receive onRewardVideoPlayEnd , placementId = " + ad.getPlacementId() );
                }

                @Override
                public void onRewardVideoPlayFailed(Ad ad, AdError error) {
                    LogTool.d(GameV4Activity.class.getSimpleName(),"receive onRewardVideoPlayFailed , placementId = " + ad.getPlacementId()+"\t" + error.toString() );
                    // A playback failure clears the reward flag first, so the script receives
                    // false here.
                    mRewardResultFlag.set(false);
                    rewardResult(mRewardResultFlag.get());
                }

                @Override
                public void onRewardVideoClose(Ad ad) {
                    LogTool.d(GameV4Activity.class.getSimpleName(),"receive onRewardVideoClose , placementId = " + ad.getPlacementId() );
                    // Close reports false only when no onReward came; after a reward,
                    // rewardResult(true) was already sent and close sends nothing more.
                    if(!mRewardResultFlag.get()){
                        rewardResult(false);
                    }
                }

                @Override
                public void onReward(Ad ad) {
                    LogTool.d(GameV4Activity.class.getSimpleName(), "onReward AdPlacementId = " + ad.getPlacementId());
                    ReportEventFactory.make().onEvent("earn_reward");
                    // 记录上次激励广告获得奖励的时间
                    ObvavoAdConfSyncManager.Companion.setLastCallShowRewardAdTime(System.currentTimeMillis());

                    // Setting the flag before reporting lets the later onRewardVideoClose see the
                    // reward and stay silent.
                    mRewardResultFlag.set(true);
                    rewardResult(true);
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    // An error reports the current flag, which is true if a reward already arrived
                    // for this ad and false otherwise.
                    rewardResult(mRewardResultFlag.get());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    LogTool.d(GameV4Activity.class.getSimpleName(), "onAdLoaded AdPlacementId = " + ad.getPlacementId());
                    // Showing directly from the load callback means showRewardVideoAd needs no
                    // preload.
                    rewardVideoAd.showAd();
                    LogTool.d(GameV4Activity.class.getSimpleName(), "call show reward ad");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    LogTool.d(GameV4Activity.class.getSimpleName(), "onAdClicked AdPlacementId = " + ad.getPlacementId());
                    ReportEventFactory.make().onEvent("c_reward");

                }
            }).build();
            rewardVideoAd.loadAd();
            // Each request starts with the flag cleared, so a reward from an earlier ad cannot
            // count for this one.
            mRewardResultFlag.set(false);
        });
    }

    /**
     * This builds the parameter map that every ad constructor here receives: the placement id, the
     * resolved AdType and AdStyle, and the click strategy parsed from the same config.
     */
    private MapWrapper createAdMapWrapper(AdChannelGameDTO adChannelGameDTO){
        // Type and style codes go through the enum lookups, with null as the second argument for
        // the type and MULTI_STYLE for the style.
        AdType adType = AdType.positionByType(adChannelGameDTO.getAdType(), null);
        AdStyle adStyle = AdStyle.positionById(adChannelGameDTO.getAdStyle(), AdStyle.MULTI_STYLE);
        MapWrapper mapWrapper = MapWrapper.create().put("ad_placement_id", adChannelGameDTO.getId());
        mapWrapper.put("adType", adType );
        mapWrapper.put("adStyle", adStyle );
        mapWrapper.put("adClickStrategyGroup"
                , ObvavoAdConfSyncManager.Companion.parsingClickStrategy(adChannelGameDTO) );
        return mapWrapper;
    }


    /**
     * This filters a copy of the cached config list by type code, so the cache itself is left
     * untouched. It returns an empty list when the cache is null or nothing matches.
     */
    private List<AdChannelGameDTO> readAdConfByAdType(String ...adTypes){
        // A null cache becomes an empty holder and ends in the empty list. Because matching uses
        // contains, a config passes when its type code equals any one of the arguments.
        return ObjEmptySafety.ofNullable(ObvavoAdConfSyncManager.Companion.getS_INSTANCE()
                .readCacheAdConfList())
                .map(adConfList -> Enhance.filter(
                        new ArrayList<>(adConfList),
                        conf->Arrays.asList(adTypes).contains(conf.getAdType())))
                .orElse(new ArrayList<>());
    }
    
    
}
