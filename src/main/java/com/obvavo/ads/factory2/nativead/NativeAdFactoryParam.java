/*
 * Per-activity param holding the listener that loadAd attaches to every native ad; this listener
 * drives autoShow and the close handling.
 */
package com.obvavo.ads.factory2.nativead;

import com.obvavo.ads.factory2.BaseAdFactory;

public class NativeAdFactoryParam implements BaseAdFactory.AttachParam {
    protected NativeAdFactory.NativeAdListenerImpl mNativeAdFactoryListener;

    public NativeAdFactoryParam(NativeAdFactory.NativeAdListenerImpl nativeAdFactoryListener) {
        mNativeAdFactoryListener = nativeAdFactoryListener;
    }
}
