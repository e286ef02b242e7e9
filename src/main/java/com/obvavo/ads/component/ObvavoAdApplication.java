package com.obvavo.ads.component;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obvavo.ad.AdPlatformType;
import com.obvavo.ads.factory2.floatIcon.FloatIconGlobalAttach;
import com.obvavo.core.AndroidApplication;
import com.obvavo.core.tool.LogTool;

/**
 * The app's Application: binds the float icon ads to every Activity.
 */
public class ObvavoAdApplication extends AndroidApplication {
    public static final String META_AD_PLATFORM = "obvavo_ad_platform";

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, so AndroidApplication.getApplication already returns this
        // app.
        FloatIconGlobalAttach.getInstance().register(this);
    }

    /**
     * The ad platform that the manifest's meta-data names, read at each call; null when unknown.
     */
    public static AdPlatformType queryAdPlatform() {
        try {
            AndroidApplication application = getApplication();
            Bundle metaData = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Missing meta-data, a missing key or any value but VIVO or XIAOMI throws here and
            // ends in null.
            return AdPlatformType.valueOf(metaData.getString(META_AD_PLATFORM));
        } catch (Exception e) {
            LogTool.e(ObvavoAdApplication.class.getSimpleName(), "queryAdPlatform fail", e);
            return null;
        }
    }
}
