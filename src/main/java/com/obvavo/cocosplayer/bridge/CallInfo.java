/*
 * Builds one line of JS that calls a method on the script's ObvavoBridge object, with the argument
 * text spliced in as it is. Each factory fixes the method name and formats its argument: none, a
 * boolean literal, or a quoted string.
 */
package com.obvavo.cocosplayer.bridge;

import org.json.JSONObject;

/**
 * One call into the game's JS.
 */
public class CallInfo {
    private final String mMethod;
    private final String mArgs;

    private CallInfo(String method, String args) {
        mMethod = method;
        mArgs = args;
    }

    public static CallInfo interstitialFailedAction() {
        return new CallInfo("onInterstitialFailed", "");
    }

    public static CallInfo interstitialCloseAction() {
        return new CallInfo("onInterstitialClose", "");
    }

    public static CallInfo interstitialInitAction(boolean success) {
        return new CallInfo("onInterstitialInit", String.valueOf(success));
    }

    public static CallInfo rewardResultAction(boolean earnReward) {
        return new CallInfo("onRewardResult", String.valueOf(earnReward));
    }

    public static CallInfo loginAction(String accountId) {
        // quote wraps the id in double quotes and escapes quotes and backslashes inside it, so the
        // id reads as one string argument.
        return new CallInfo("onLogin", JSONObject.quote(accountId));
    }

    public String toScript() {
        // For example, interstitialCloseAction gives "ObvavoBridge.onInterstitialClose();" because
        // its args are empty.
        return "ObvavoBridge." + mMethod + "(" + mArgs + ");";
    }
}
