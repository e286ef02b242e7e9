package com.obvavo.core;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * The Application base: keeps the running Application for code without a Context.
 */
public class AndroidApplication extends Application {
    private static AndroidApplication sApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until this runs; before then getApplication returns null and isDebug throws.
        sApplication = this;
    }

    public static AndroidApplication getApplication() {
        return sApplication;
    }

    public static boolean isDebug() {
        // True when the manifest marks the app debuggable.
        return (sApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
