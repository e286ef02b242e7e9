/*
 * Forwards ad-show events to the TrackingIO SDK as well as to the Umeng reporting inherited from
 * the parent class. During the first day after install, each interstitial show bumps a counter
 * kept in preferences. A server-supplied threshold (2 if none) decides when the SDK is started,
 * using the app key and channel from the cached platform config, and when the milestone event is
 * sent. The mInitTrackingIoFlag field gates every SDK call: until the SDK starts, forwarded events
 * are only logged and are not queued.
 */
package com.obvavo.xiaomiAdapter.usercenter;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obvavo.ads.manager.ObvavoAdConfSyncManager;
import com.obvavo.core.AndroidApplication;
import com.obvavo.core.net.RequestApiService;
import com.obvavo.core.statistics.UmengReportEventImpl;
import com.obvavo.core.tool.ObvavoPreferences;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.ObjEmptySafety;
import com.obvavo.core.tool.SpPreferences;
import com.obvavo.core.tool.ThreadTool;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;

import java.util.concurrent.atomic.AtomicBoolean;

public class UmengAndTrackingEventReport extends UmengReportEventImpl {

    public static final String KEY_TRACKING_IO_ID = "trackingIOId";
    public static final String KEY_TRACKING_IO_CHANNEL = "trackingIOChannel";

    /**
     * Event names sent through Tracking.setEvent; onEvent maps each ad-show key below to one of
     * these.
     */
    public static final String KEY_SHOW_BANNER = "event_1";
    public static final String KEY_SHOW_EXPRESS = "event_2";
    public static final String KEY_SHOW_INTERS = "event_3";
    public static final String KEY_SHOW_REWARD = "event_4";
    public static final String KEY_SHOW_SPLASH = "event_5";
    public static final String KEY_SHOW_FLOAT_ICON = "event_6";

    public static final String KEY_REACH_PLAY_INTERS_AD_REQUIRE = "event_12";
    /**
     * Kept in the "obvavoConf" preference cache and only incremented during the first install day.
     */
    public static final String KEY_PLAY_INTERS_AD_COUNT = "k_p_i_a_c";//本地存储次数key

    //标记TrackingSdk是否初始化成功
    private AtomicBoolean mInitTrackingIoFlag = new AtomicBoolean(false);

    @Override
    public void onEvent(String key) {
        // Runs first, so the Umeng report happens whether or not TrackingIO has been started.
        super.onEvent(key);

        // Each check is independent, so a key can trigger only its own mapping; before init these
        // calls only log.
        if ("s_Banner".equals(key))
            reportToTrackingIO(KEY_SHOW_BANNER);
        if ("s_Native".equals(key))
            reportToTrackingIO(KEY_SHOW_EXPRESS);
        if ("s_Interstitial".equals(key))
            reportToTrackingIO(KEY_SHOW_INTERS);
        if ("s_Video".equals(key))
            reportToTrackingIO(KEY_SHOW_REWARD);
        if ("s_Splash".equals(key))
            reportToTrackingIO(KEY_SHOW_SPLASH);
        if ("s_floatIcon".equals(key))
            reportToTrackingIO(KEY_SHOW_FLOAT_ICON);

        //记录插屏广告播放次数，达到次数后 初始化TrackingIO，并上报
        if ("s_Interstitial".equals(key)) {
            // Runs on a worker thread because it writes preferences and issues a network request.
            ThreadTool.executeOnAsyncThread(()->{
                //仅安装第一天计数
                if (System.currentTimeMillis() - ObvavoPreferences.readFirstInstallTime() < 24 * 60 * 60 * 1000L) {
                    int pTotal = updateAndReadPlayIntersTotal();
                    String versionName;
                    try {
                        versionName = AndroidApplication.getApplication().getPackageManager().
                                getPackageInfo(AndroidApplication.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
                    } catch (Throwable throwable) {
                        versionName = "1.0.0";
                    }
                    RequestApiService requestApiService = new RequestApiService();
                    //从服务器获取 广告播放达到多少次上报（默认2次）
                    requestApiService.obtainInterAdReportStandard(AndroidApplication.getApplication().getPackageName(), versionName,
                            count -> {
                                // With a null count the threshold is 2: the second interstitial in
                                // the first day gives pTotal 2, which starts the SDK and sends
                                // event_12. Every later show there also passes and sends event_12
                                // again, while initTrackIoSdk returns early.
                                if (pTotal >= (count != null ? count : 2)) {
                                    initTrackIoSdk();
                                    reportToTrackingIO(KEY_REACH_PLAY_INTERS_AD_REQUIRE);
                                }
                            });
                }
            });
        }

    }

    private void reportToTrackingIO(String eventName) {
        LogTool.d("reportToTrackingIO", "eventName = " + eventName + "\tinit = " + mInitTrackingIoFlag.get());
        if (mInitTrackingIoFlag.get())
            Tracking.setEvent(eventName);
    }

    /** 更新并获取插屏广告播放次数 */
    public static int updateAndReadPlayIntersTotal(){
        SpPreferences cache = SpPreferences.findCache("obvavoConf");
        int currPTotal = cache.find(KEY_PLAY_INTERS_AD_COUNT, 0);
        cache.putAndCommit(KEY_PLAY_INTERS_AD_COUNT, ++currPTotal);
        return SpPreferences.findCache("obvavoConf").find(KEY_PLAY_INTERS_AD_COUNT, 0);
    }

    private void initTrackIoSdk() {
        // The flag is set only after initWithKeyAndChannelId, so a failed attempt is retried on
        // the next qualifying show.
        if (mInitTrackingIoFlag.get()) return;

        ObjEmptySafety.ofNullable(ObvavoAdConfSyncManager.Companion.getS_INSTANCE().readCachePlatformConfMap()).ifPresent(platformConfMap->{
            String appKey = platformConfMap.get(KEY_TRACKING_IO_ID);
            String channel = platformConfMap.get(KEY_TRACKING_IO_CHANNEL);
            // An empty key or channel aborts before any SDK call, leaving the flag false.
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(channel)){
                throw new NullPointerException("init failed , null");
            }
            Tracking.setDebugMode(AndroidApplication.isDebug());
            InitParameters initParameters = new InitParameters();
            initParameters.appKey = appKey;
            initParameters.channelId = channel;
            Tracking.initWithKeyAndChannelId(AndroidApplication.getApplication(), initParameters);
            // Set before returning so the reportToTrackingIO call that follows in onEvent actually
            // sends its event.
            mInitTrackingIoFlag.set(true);

            // After a 10000 ms delay on the UI thread, the device ID is used as the account for
            // both register and login.
            ThreadTool.executeOnUiThreadDelay(()->{
                //注册以及登录事件
                Tracking.setRegisterWithAccountID(Tracking.getDeviceId());
                Tracking.setLoginSuccessBusiness(Tracking.getDeviceId());
            }, 10000);

        }).ifNotPresent(()->{
            // A missing platform config also aborts with the flag still false.
            throw new RuntimeException("PlatformConf is null");
        });

    }

}
