/*
 * Holds a code and a message for an ad error; the codes defined here mark no fill on load and a
 * failed reward play.
 */
package com.obvavo.ads.core;

public class AdError {
    public static final int CODE_NO_FILL = 1001;
    public static final int CODE_PLAY_FAILED = 1002;

    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + mCode + ", message='" + mMessage + "'}";
    }
}
