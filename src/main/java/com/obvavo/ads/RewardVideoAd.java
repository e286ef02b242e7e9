/*
 * Ad subclass that times the play with a UI-thread delay of the creative's videoMillis, then
 * reports play end and the reward if the same show is still on screen. Only a
 * RewardVideoAdListener drives it: with any other listener the ad shows but no timer starts.
 */
package com.obvavo.ads;

import android.app.Activity;

import com.obvavo.ads.core.AdError;
import com.obvavo.ads.listen.AdListener;
import com.obvavo.ads.listen.RewardVideoAdListener;
import com.obvavo.core.tool.MapWrapper;
import com.obvavo.core.tool.ThreadTool;

/**
 * A full-screen video that rewards the player once it has played to its end.
 */
public class RewardVideoAd extends Ad {
    /**
     * Token of the current play. Each show makes a new one and close clears it, so a timer from an
     * earlier show finds a different object and does nothing.
     */
    private Object mPlay;

    public RewardVideoAd(Activity activity, MapWrapper mapWrapper) {
        super(activity, mapWrapper, 0xFF2E7D32);
    }

    @Override
    protected void onShown(AdListener listener) {
        if (!(listener instanceof RewardVideoAdListener)) {
            return;
        }
        RewardVideoAdListener rewardListener = (RewardVideoAdListener) listener;
        // A zero or negative length takes the ad off screen without onClosed and reports
        // CODE_PLAY_FAILED instead of a start.
        if (mCreative.videoMillis <= 0) {
            markClosedSilently();
            rewardListener.onRewardVideoPlayFailed(this, new AdError(AdError.CODE_PLAY_FAILED, "video can't play"));
            return;
        }
        rewardListener.onRewardVideoPlayStart(this);
        Object play = mPlay = new Object();
        ThreadTool.executeOnUiThreadDelay(() -> {
            // Only the play still on screen ends; a closed or replaced one does not.
            if (isShow() && play == mPlay) {
                rewardListener.onRewardVideoPlayEnd(this);
                rewardListener.onReward(this);
            }
        }, mCreative.videoMillis);
    }

    @Override
    protected void onClosed(AdListener listener) {
        mPlay = null;
        if (listener instanceof RewardVideoAdListener) ((RewardVideoAdListener) listener).onRewardVideoClose(this);
    }
}
