/*
 * Gives every caller one shared ReportEvent per application object. make() builds it on first use,
 * and builds it again when AndroidApplication.getApplication() returns a different object.
 * create() takes the class name from the manifest meta-data and falls back to the Umeng report
 * whenever that fails.
 */
package com.obvavo.core.statistics;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obvavo.core.AndroidApplication;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.Reflect;

/**
 * Hands out the app's one report object: the class that the manifest's meta-data names, else
 * the Umeng report.
 */
public class ReportEventFactory {
    public static final String META_REPORT_EVENT_CLASS = "obvavo_report_event_class";

    private static AndroidApplication sOwner;
    private static ReportEvent sReportEvent;

    /**
     * Synchronized, so concurrent first calls build only one instance. sOwner is compared by
     * identity, so a new application object gets a fresh report.
     */
    public static synchronized ReportEvent make() {
        AndroidApplication application = AndroidApplication.getApplication();
        if (sReportEvent == null || sOwner != application) {
            sReportEvent = create(application);
            sOwner = application;
        }
        return sReportEvent;
    }

    private static ReportEvent create(AndroidApplication application) {
        try {
            Bundle metaData = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String className = metaData == null ? null : metaData.getString(META_REPORT_EVENT_CLASS);
            if (className != null) {
                // The cast to ReportEvent happens inside this try. A named class that is missing,
                // has no no-argument constructor, or does not implement ReportEvent is therefore
                // logged and replaced by the Umeng report.
                return Reflect.on(Class.forName(className)).create().get();
            }
        } catch (Exception e) {
            LogTool.e(ReportEventFactory.class.getSimpleName(), "create report event fail", e);
        }
        return new UmengReportEventImpl();
    }
}
