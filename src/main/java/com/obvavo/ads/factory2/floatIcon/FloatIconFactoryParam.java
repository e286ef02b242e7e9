/*
 * Per-Activity float icon state kept in the factory's wrapper: the load listener, the flag telling
 * onAdLoaded to show, and the refresh task, null until startTimedRefresh.
 */
package com.obvavo.ads.factory2.floatIcon;

import com.obvavo.ads.factory2.BaseAdFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public class FloatIconFactoryParam implements BaseAdFactory.AttachParam {
    protected FloatIconAdFactory.FloatIconAdListenerImpl mFloatIconAdListener;

    /**
     * 预展示标示
     * */
    protected AtomicBoolean autoShowTag = new AtomicBoolean(false);

    protected FloatIconAdTimedRefreshTask mFloatIconAdTimedRefreshTask;

    public FloatIconFactoryParam(final FloatIconAdFactory.FloatIconAdListenerImpl listener){
        mFloatIconAdListener = listener;
    }
}
