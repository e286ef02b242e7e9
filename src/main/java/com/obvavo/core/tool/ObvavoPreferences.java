/*
 * Two stand-alone reads: a play counter kept under KEY_PLAY_VIDEO_COUNT in the CACHE_NAME
 * preferences, and the first install time from the package manager.
 */
package com.obvavo.core.tool;

import com.obvavo.core.AndroidApplication;

public class ObvavoPreferences {
    public static final String CACHE_NAME = "obvavoConf";
    public static final String KEY_PLAY_VIDEO_COUNT = "k_p_v_c";

    /** 更新并获取激励视频播放次数 */
    public static int updateAndReadPlayVideoTotal() {
        SpPreferences cache = SpPreferences.findCache(CACHE_NAME);
        int currPTotal = cache.find(KEY_PLAY_VIDEO_COUNT, 0);
        // commit writes synchronously, so the value is on disk before the re-read below. For
        // example, a stored 4 becomes 5 and 5 is returned.
        cache.putAndCommit(KEY_PLAY_VIDEO_COUNT, ++currPTotal);
        return SpPreferences.findCache(CACHE_NAME).find(KEY_PLAY_VIDEO_COUNT, 0);
    }

    /**
     * The time the app was first installed, or 0 when it cannot be read.
     */
    public static long readFirstInstallTime() {
        try {
            AndroidApplication application = AndroidApplication.getApplication();
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            LogTool.e(ObvavoPreferences.class.getSimpleName(), "readFirstInstallTime fail", e);
            return 0;
        }
    }
}
