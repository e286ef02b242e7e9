package com.obvavo.ad;

/**
 * The ad platform that the app is built for.
 */
public enum AdPlatformType {
    /**
     * Names must match the manifest meta-data value exactly, since queryAdPlatform uses the
     * case-sensitive valueOf.
     */
    VIVO,
    XIAOMI
}
