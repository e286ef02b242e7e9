package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * STAND-IN for TrackingIO's SDK (nothing is sent anywhere). Events count only after init: they are
 * kept, in order, for whoever runs the app to read, and dropped before it.
 */
public class Tracking {
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private static volatile InitParameters sInitParameters;
    private static volatile boolean sDebugMode;
    private static volatile String sDeviceId;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void initWithKeyAndChannelId(Context context, InitParameters initParameters) {
        if (sDeviceId == null) {
            sDeviceId = UUID.randomUUID().toString();
        }
        sInitParameters = initParameters;
    }

    public static InitParameters getInitParameters() {
        return sInitParameters;
    }

    public static String getDeviceId() {
        return sDeviceId;
    }

    public static void setEvent(String eventName) {
        if (sInitParameters != null) {
            EVENTS.add(eventName);
            if (sDebugMode) Log.d("Tracking", "event " + eventName);
        }
    }

    public static void setRegisterWithAccountID(String accountId) {
        setEvent("register " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        setEvent("login " + accountId);
    }
}
