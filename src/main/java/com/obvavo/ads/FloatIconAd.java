/*
 * Ad subclass shown as a wrap-content orange icon at the end edge, centred vertically. It reports
 * show and close only to a FloatIconAdListener; other listeners get just the base load and click
 * callbacks.
 */
package com.obvavo.ads;

import android.app.Activity;
import android.view.Gravity;

import com.obvavo.ads.listen.AdListener;
import com.obvavo.ads.listen.FloatIconAdListener;
import com.obvavo.core.tool.MapWrapper;

/**
 * A small icon at the screen's edge.
 */
public class FloatIconAd extends Ad {
    public FloatIconAd(Activity activity, MapWrapper mapWrapper) {
        super(activity, mapWrapper, 0xFFEF6C00);
    }

    @Override
    protected LayoutParams showLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onShown(AdListener listener) {
        if (listener instanceof FloatIconAdListener) ((FloatIconAdListener) listener).onAdShow(this);
    }

    @Override
    protected void onClosed(AdListener listener) {
        if (listener instanceof FloatIconAdListener) ((FloatIconAdListener) listener).onAdClose(this);
    }
}
