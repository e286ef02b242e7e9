/*
 * Sends each event key to MobclickAgent, with the current application as the context.
 */
package com.obvavo.core.statistics;

import com.obvavo.core.AndroidApplication;
import com.umeng.analytics.MobclickAgent;

public class UmengReportEventImpl implements ReportEvent {
    @Override
    public void onEvent(String key) {
        MobclickAgent.onEvent(AndroidApplication.getApplication(), key);
    }
}
