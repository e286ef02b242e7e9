/*
 * Ad subclass that keeps the base full-screen layout in a blue frame. It turns show and close into
 * onDisplayed and onDismissed when the listener is an InterstitialAdListener; other listeners hear
 * neither.
 */
package com.obvavo.ads;

import android.app.Activity;

import com.obvavo.ads.listen.AdListener;
import com.obvavo.ads.listen.InterstitialAdListener;
import com.obvavo.core.tool.MapWrapper;

/**
 * A full-screen ad.
 */
public class InterstitialAd extends Ad {
    public InterstitialAd(Activity activity, MapWrapper mapWrapper) {
        super(activity, mapWrapper, 0xFF1565C0);
    }

    @Override
    protected void onShown(AdListener listener) {
        if (listener instanceof InterstitialAdListener) ((InterstitialAdListener) listener).onDisplayed(this);
    }

    @Override
    protected void onClosed(AdListener listener) {
        if (listener instanceof InterstitialAdListener) ((InterstitialAdListener) listener).onDismissed(this);
    }
}
