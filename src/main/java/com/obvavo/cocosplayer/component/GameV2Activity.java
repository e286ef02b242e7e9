/*
 * Base for the game's Activity. It declares the banner, interstitial and native ad calls that
 * subclasses implement, and it handles the reward video calls itself by passing this Activity to
 * the reward factory from ObvavoAdFactoryManager. Results go back to the game by evaluating a
 * CallInfo script through the Cocos JS bridge, as rewardResult does when the factory reports.
 * After the base onDestroy runs, all of this Activity's ads are destroyed.
 */
package com.obvavo.cocosplayer.component;

import com.obvavo.ads.factory2.reward.RewardFactoryListener;
import com.obvavo.ads.manager.ObvavoAdFactoryManager;
import com.obvavo.cocosplayer.bridge.CallInfo;
import com.obvavo.core.component.GameCoreActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import signin.SignInService;

/**
 * The game's ad API that its script calls; the game hears back through callCocosJS. Reward ads go
 * through the reward factory.
 */
public abstract class GameV2Activity extends GameCoreActivity implements RewardFactoryListener {

    public abstract boolean checkInit();

    public abstract void showBannerAd(int position);

    public abstract void closeBannerAd();

    public abstract boolean bannerAdIsShow();

    public abstract void loadInterstitialAd();

    public abstract boolean interstitialIsReady(int position);

    public abstract void showInterstitialAd(int position);

    public abstract boolean interstitialAdIsShow();

    public abstract void loadNativeAd();

    /**
     * Position and size are in thousandths of the screen.
     */
    public abstract void showNativeAd(int percentTop, int percentLeft, int percentWidth, int percentHeight, int ctaDirection);

    public abstract void closeNativeAd();

    public abstract boolean nativeAdIsShow();

    public void loadRewardVideoAd() {
        ObvavoAdFactoryManager.findRewardAdFactory().loadRewardVideoAd(this);
    }

    public boolean rewardVideoIsReady() {
        return ObvavoAdFactoryManager.findRewardAdFactory().checkAdReady(this);
    }

    public void showRewardVideoAd() {
        ObvavoAdFactoryManager.findRewardAdFactory().showRewardVideoAd(this);
    }

    @Override
    public void rewardResult(boolean earnReward) {
        // Called by the reward factory, with this Activity as its RewardFactoryListener. The
        // boolean reaches the script as onRewardResult(true) or onRewardResult(false).
        callCocosJS(CallInfo.rewardResultAction(earnReward));
    }

    protected void startLogin() {
        // Once sign-in answers, the account id is sent to the script as a quoted string in
        // onLogin.
        SignInService.signIn(this, accountId -> callCocosJS(CallInfo.loginAction(accountId)));
    }

    protected void callCocosJS(CallInfo callInfo) {
        // evalString runs the script in the Cocos JS engine, so callers pass a whole statement
        // built by CallInfo.toScript.
        Cocos2dxJavascriptJavaBridge.evalString(callInfo.toScript());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ObvavoAdFactoryManager.destroyAllAd(this);
    }
}
