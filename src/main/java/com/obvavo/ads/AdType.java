/*
 * Maps each ad type from the integer id that the game passes and from the string code that the
 * config uses. Each lookup scans values() and falls back to the caller's default.
 */
package com.obvavo.ads;

/**
 * Ad types, each with the id that the game passes and the code that the ad config uses.
 */
public enum AdType {
    FAILED_AD(-1, "failed"),
    BANNER_AD(1, "banner"),
    NATIVE_BANNER_AD(2, "native_banner"),
    NATIVE_TEMPLATE_BANNER_AD(3, "native_template_banner"),
    INTERSTITIAL_AD(4, "interstitial"),
    INTERSTITIAL_VIDEO_AD(5, "interstitial_video"),
    NATIVE_INTERS_AD(6, "native_inters"),
    NATIVE_INTERS_VIDEO_AD(7, "native_inters_video"),
    NATIVE_TEMPLATE_INTERS_AD(8, "native_template_inters"),
    NATIVE_AD(9, "native"),
    NATIVE_VIDEO_AD(10, "native_video"),
    NATIVE_TEMPLATE_AD(11, "native_template"),
    REWARD_VIDEO_AD(12, "reward_video"),
    FLOAT_AD(13, "float"),
    NATIVE_FLOAT_AD(14, "native_float");

    private final int mId;
    private final String mAdType;

    AdType(int id, String adType) {
        mId = id;
        mAdType = adType;
    }

    public String getAdType() {
        return mAdType;
    }

    /**
     * Matching is exact and case-sensitive, and a null adType matches nothing. For example,
     * "Banner" gives the default, not BANNER_AD.
     */
    public static AdType positionByType(String adType, AdType defaultType) {
        for (AdType it : values()) {
            if (it.mAdType.equals(adType)) {
                return it;
            }
        }
        return defaultType;
    }

    /**
     * FAILED_AD has id -1, so an id of -1 returns it rather than the default. The ids are unique,
     * so at most one type matches.
     */
    public static AdType positionById(int id, AdType defaultType) {
        for (AdType it : values()) {
            if (it.mId == id) {
                return it;
            }
        }
        return defaultType;
    }
}
