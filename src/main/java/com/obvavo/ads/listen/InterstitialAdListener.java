/*
 * Display and dismiss callbacks that InterstitialAd sends when it shows and closes.
 */
package com.obvavo.ads.listen;

import com.obvavo.ads.Ad;

public interface InterstitialAdListener extends AdListener {
    void onDisplayed(Ad ad);

    void onDismissed(Ad ad);
}
