/*
 * Adds the close callback that NativeAd sends; NativeAd has no show callback.
 */
package com.obvavo.ads.listen;

import com.obvavo.ads.Ad;

public interface NativeAdListener extends AdListener {
    void onAdClose(Ad ad);
}
