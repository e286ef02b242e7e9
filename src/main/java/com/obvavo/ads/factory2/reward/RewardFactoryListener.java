/*
 * Callback for reward users, telling them whether the reward was earned.
 */
package com.obvavo.ads.factory2.reward;

import com.obvavo.ads.factory2.AdFactory;

public interface RewardFactoryListener extends AdFactory.AdFactoryPublicListener {
    void rewardResult(boolean earnReward);
}
