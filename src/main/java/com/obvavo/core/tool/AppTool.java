package com.obvavo.core.tool;

import android.app.Application;
import android.content.Context;

public class AppTool {

    /**
     * The main process carries the package name as its process name.
     */
    public static boolean isMainProcess(Context context) {
        // Application.getProcessName exists only from API 28 on.
        return context.getPackageName().equals(Application.getProcessName());
    }
}
