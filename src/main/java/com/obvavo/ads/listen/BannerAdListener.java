/*
 * Adds the close callback that BannerAd sends from closeAd.
 */
package com.obvavo.ads.listen;

import com.obvavo.ads.Ad;

public interface BannerAdListener extends AdListener {
    void onAdClose(Ad ad);
}
