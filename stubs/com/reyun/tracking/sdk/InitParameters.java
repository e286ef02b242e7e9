package com.reyun.tracking.sdk;

/**
 * STAND-IN for TrackingIO's init settings (see Tracking).
 */
public class InitParameters {
    public String appKey;
    public String channelId;
}
