/*
 * Ad subclass placed by the layout params set on its LoadAdConf, falling back to a centred
 * wrap-content box. Its show only logs the CTA direction, and its close reaches a
 * NativeAdListener.
 */
package com.obvavo.ads;

import android.app.Activity;
import android.view.Gravity;

import com.obvavo.ads.listen.AdListener;
import com.obvavo.ads.listen.NativeAdListener;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.MapWrapper;

/**
 * An ad placed where its conf's layout params say.
 */
public class NativeAd extends Ad {
    public NativeAd(Activity activity, MapWrapper mapWrapper) {
        super(activity, mapWrapper, 0xFF455A64);
    }

    @Override
    protected LayoutParams showLayoutParams() {
        LayoutParams layoutParams = mLoadAdConf.getLayoutParams();
        // The conf's own params object is used at every show; it is not copied.
        return layoutParams != null ? layoutParams : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    protected void onShown(AdListener listener) {
        LogTool.d(NativeAd.class.getSimpleName(), "show , ctaDirection = " + mLoadAdConf.getCtaDirection());
    }

    @Override
    protected void onClosed(AdListener listener) {
        if (listener instanceof NativeAdListener) ((NativeAdListener) listener).onAdClose(this);
    }
}
