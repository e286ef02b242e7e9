package com.obvavo.ads;

/**
 * Ad styles by the id that the ad config uses.
 */
public enum AdStyle {
    MULTI_STYLE(0);

    private final int mId;

    AdStyle(int id) {
        mId = id;
    }

    /**
     * Any id but 0 gives defaultStyle, since MULTI_STYLE with id 0 is the only style.
     */
    public static AdStyle positionById(int id, AdStyle defaultStyle) {
        for (AdStyle it : values()) {
            if (it.mId == id) {
                return it;
            }
        }
        return defaultStyle;
    }
}
