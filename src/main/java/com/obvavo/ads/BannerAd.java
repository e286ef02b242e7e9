package com.obvavo.ads;

import android.app.Activity;
import android.view.Gravity;

import com.obvavo.ads.listen.AdListener;
import com.obvavo.ads.listen.BannerAdListener;
import com.obvavo.core.tool.MapWrapper;

/**
 * A strip that the caller puts in its own slot; it shows its creative once loaded.
 */
public class BannerAd extends Ad {
    public BannerAd(Activity activity, MapWrapper mapWrapper) {
        super(activity, mapWrapper, 0xFF424242);
    }

    /**
     * A loaded banner shows where its caller put it.
     */
    @Override
    public boolean isShow() {
        // Shown here means loaded and attached to any parent, whoever added it.
        return isReady() && getParent() != null;
    }

    @Override
    protected LayoutParams showLayoutParams() {
        // In the ad container it spans the full width at the bottom, at its own height.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    @Override
    protected void onShown(AdListener listener) {
    }

    @Override
    protected void onClosed(AdListener listener) {
        if (listener instanceof BannerAdListener) ((BannerAdListener) listener).onAdClose(this);
    }
}
