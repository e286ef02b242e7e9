/*
 * Immutable record of one placement from the config's adConfList: id, type code, style id, weight
 * and the raw click strategy string, which ObvavoAdConfSyncManager.Companion splits into ids.
 */
package com.obvavo.ads.core.conf;

/**
 * One placement of the ad config.
 */
public class AdChannelGameDTO {
    /**
     * When read from JSON that lacks them, id and adType are null and the ints are 0.
     */
    private final String id;
    private final String adType;
    private final int adStyle;
    private final int weight;
    /**
     * Click strategies as comma separated ids, e.g. "1,3".
     */
    private final String clickStrategy;

    public AdChannelGameDTO(String id, String adType, int adStyle, int weight, String clickStrategy) {
        this.id = id;
        this.adType = adType;
        this.adStyle = adStyle;
        this.weight = weight;
        this.clickStrategy = clickStrategy;
    }

    public String getId() {
        return id;
    }

    public String getAdType() {
        return adType;
    }

    public int getAdStyle() {
        return adStyle;
    }

    public int getWeight() {
        return weight;
    }

    public String getClickStrategy() {
        return clickStrategy;
    }
}
