/*
 * RewardVideoAd sends start or failure on show, end and reward when its timer fires, and close.
 */
package com.obvavo.ads.listen;

import com.obvavo.ads.Ad;
import com.obvavo.ads.core.AdError;

public interface RewardVideoAdListener extends AdListener {
    void onReward(Ad ad);

    void onRewardVideoClose(Ad ad);

    void onRewardVideoPlayStart(Ad ad);

    void onRewardVideoPlayEnd(Ad ad);

    void onRewardVideoPlayFailed(Ad ad, AdError error);
}
