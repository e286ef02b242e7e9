/*
 * Callbacks for interstitial users, fired on dismiss and on error.
 */
package com.obvavo.ads.factory2.inters;

import com.obvavo.ads.factory2.AdFactory;

public interface IntersFactoryListener extends AdFactory.AdFactoryPublicListener {
    void onIntersClosed();
    void onIntersFailed();
}
