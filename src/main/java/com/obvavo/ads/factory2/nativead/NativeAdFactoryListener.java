/*
 * Callback for native ad users, fired when a native ad closes.
 */
package com.obvavo.ads.factory2.nativead;

import com.obvavo.ads.factory2.AdFactory;

public interface NativeAdFactoryListener extends AdFactory.AdFactoryPublicListener {
    void onNativeClosed();
}
