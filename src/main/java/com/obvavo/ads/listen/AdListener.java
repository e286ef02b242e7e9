package com.obvavo.ads.listen;

import com.obvavo.ads.Ad;
import com.obvavo.ads.core.AdError;

/**
 * Callbacks that every ad gives.
 */
public interface AdListener {
    /**
     * Comes from the base class only on a no-fill load.
     */
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
