package com.obvavo.ads.factory2.floatIcon;

import android.app.Activity;

import com.obvavo.ads.manager.ObvavoAdFactoryManager;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.ObjEmptySafety;
import com.obvavo.core.tool.ThreadTool;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public class FloatIconAdTimedRefreshTask extends TimerTask {
    private final WeakReference<Activity> mActivityRef;

    /**
     * 悬浮窗广告刷新间隔时间，更新悬浮窗广告。
     * 注意：刷新时，会重新展示
     * */
    public final static long REFRESH_FLOAT_ICON_INTERVAL_TIME = 60 * 1000;

    public FloatIconAdTimedRefreshTask(Activity rsActivity){
        mActivityRef = new WeakReference<>(rsActivity);
    }

    @Override
    public void run() {
        // Cancels the task when the Activity has been collected, is finishing or is destroyed, and
        // skips the run while it is stopped, so the ad closed on stop stays closed.
        ObjEmptySafety.ofNullable(mActivityRef.get())
                .map(it -> it.isFinishing() || it.isDestroyed() ? null : it)
                .ifNotPresent(this::cancel)
                .map(it -> FloatIconGlobalAttach.getInstance().mStoppedActivitySet.contains(it) ? null : it)
                .ifPresent(activity -> {
                    // Closing and showing happen on the UI thread because they touch views.
                    ThreadTool.executeOnUiThread(() -> {
                        LogTool.d(FloatIconAdTimedRefreshTask.class.getSimpleName(), "Trigger timing refresh float icon ad task");
                        //重新显示悬浮窗广告
                        ObvavoAdFactoryManager.findFloatIconAdFactory().closeAd(activity);
                        ObvavoAdFactoryManager.findFloatIconAdFactory().showAd(activity);
                    });
                });
    }
}
