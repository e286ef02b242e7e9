/*
 * Per-activity param holding the single listener that loadInters attaches to every interstitial ad
 * before loading it.
 */
package com.obvavo.ads.factory2.inters;

import com.obvavo.ads.factory2.BaseAdFactory;

public class IntersFactoryParam implements BaseAdFactory.AttachParam {
    protected final IntersAdFactory.IntersAdListenerImpl mAdListener;

    public IntersFactoryParam(IntersAdFactory.IntersAdListenerImpl adListener) {
        mAdListener = adListener;
    }
}
