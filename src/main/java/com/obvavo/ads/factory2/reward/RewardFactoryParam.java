/*
 * Per-activity reward state: the listener attached on load, whether the current show earned a
 * reward, and whether to show once an ad loads.
 */
package com.obvavo.ads.factory2.reward;

import com.obvavo.ads.factory2.BaseAdFactory;

public class RewardFactoryParam implements BaseAdFactory.AttachParam {
    protected RewardVideoAdFactory.RewardAdListenerImpl mRewardAdListener;
    /**
     * Reset to false before each show and set to true by onReward. The close callback reads it and
     * skips the false result when a reward was earned.
     */
    protected boolean earnRewardResult = false;
    /**
     * Set when a show finds no ready ad. onAdLoaded clears it and calls the show again.
     */
    protected boolean autoShow = false;

    public RewardFactoryParam(RewardVideoAdFactory.RewardAdListenerImpl rewardAdListener) {
        mRewardAdListener = rewardAdListener;
    }
}
