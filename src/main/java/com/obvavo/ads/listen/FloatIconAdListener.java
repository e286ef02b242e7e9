/*
 * Show and close callbacks that FloatIconAd sends on top of load and click.
 */
package com.obvavo.ads.listen;

import com.obvavo.ads.Ad;

public interface FloatIconAdListener extends AdListener {
    void onAdShow(Ad ad);

    void onAdClose(Ad ad);
}
