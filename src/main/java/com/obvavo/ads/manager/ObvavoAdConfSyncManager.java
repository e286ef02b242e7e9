/*
 * Reads the ad config as JSON on every call. It uses the string stored under KEY_AD_CONF in the
 * SpPreferences cache when present, else the bundled asset, and falls back to an empty object if
 * the read or the parse fails. Each query method parses afresh and picks one field, so missing
 * fields give null lists and maps, or false and 0, rather than errors. The singleton is reached
 * through Companion.getS_INSTANCE, and Companion also holds four in-memory last-show timestamps
 * beside the interval times that the config gives.
 */
package com.obvavo.ads.manager;

import android.os.FileUtils;

import com.obvavo.ads.core.conf.AdChannelGameDTO;
import com.obvavo.core.AndroidApplication;
import com.obvavo.core.tool.LogTool;
import com.obvavo.core.tool.ObvavoPreferences;
import com.obvavo.core.tool.SpPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the cached ad config: the JSON kept under KEY_AD_CONF in SpPreferences, else the one
 * shipped in the assets. Companion keeps the last show times of each ad kind.
 */
public class ObvavoAdConfSyncManager {
    public static final String KEY_AD_CONF = "ad_conf_json";
    public static final String ASSET_AD_CONF = "obvavo_ad_conf.json";

    public static final Companion Companion = new Companion();

    private static final ObvavoAdConfSyncManager S_INSTANCE = new ObvavoAdConfSyncManager();

    public static final class Companion {
        /**
         * Volatile, so a time written on one thread is seen by reads on another. The values start
         * at 0 and are not saved, so they reset with the process.
         */
        private volatile long lastCallShowBannerAdTime;
        private volatile long lastCallShowIntersAdTime;
        private volatile long lastCallShowNativeAdTime;
        private volatile long lastCallShowRewardAdTime;

        private Companion() {
        }

        /**
         * The constructor and S_INSTANCE are private, so this getter is the way to reach the
         * singleton from outside.
         */
        public ObvavoAdConfSyncManager getS_INSTANCE() {
            return S_INSTANCE;
        }

        public long getLastCallShowBannerAdTime() {
            return lastCallShowBannerAdTime;
        }

        public void setLastCallShowBannerAdTime(long time) {
            lastCallShowBannerAdTime = time;
        }

        public long getLastCallShowIntersAdTime() {
            return lastCallShowIntersAdTime;
        }

        public void setLastCallShowIntersAdTime(long time) {
            lastCallShowIntersAdTime = time;
        }

        public long getLastCallShowNativeAdTime() {
            return lastCallShowNativeAdTime;
        }

        public void setLastCallShowNativeAdTime(long time) {
            lastCallShowNativeAdTime = time;
        }

        public long getLastCallShowRewardAdTime() {
            return lastCallShowRewardAdTime;
        }

        public void setLastCallShowRewardAdTime(long time) {
            lastCallShowRewardAdTime = time;
        }

        /**
         * The click strategy ids of the placement, e.g. "1,3" gives [1, 3]; ids that are not
         * numbers are left out.
         */
        public List<Integer> parsingClickStrategy(AdChannelGameDTO adChannelGameDTO) {
            List<Integer> group = new ArrayList<>();
            String clickStrategy = adChannelGameDTO.getClickStrategy();
            // A missing strategy gives an empty list, not null. An empty string gives an empty
            // list too, because its single empty part fails to parse and is skipped.
            if (clickStrategy == null) {
                return group;
            }
            for (String it : clickStrategy.split(",")) {
                try {
                    // Each part is trimmed, so "1, 3" also gives [1, 3]. A part such as "a", or a
                    // number outside the int range, is logged and dropped.
                    group.add(Integer.parseInt(it.trim()));
                } catch (NumberFormatException e) {
                    LogTool.w(ObvavoAdConfSyncManager.class.getSimpleName(), "skip click strategy " + it);
                }
            }
            return group;
        }
    }

    private ObvavoAdConfSyncManager() {
    }

    /**
     * The placements of the config, or null when it has none.
     */
    public List<AdChannelGameDTO> readCacheAdConfList() {
        // A missing or non-array adConfList gives null; an empty array gives an empty list.
        JSONArray array = readCacheConf().optJSONArray("adConfList");
        if (array == null) {
            return null;
        }
        List<AdChannelGameDTO> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            JSONObject it = array.optJSONObject(i);
            if (it != null) {
                // A missing id, adType or clickStrategy becomes null; a missing adStyle or weight
                // becomes 0.
                list.add(new AdChannelGameDTO(it.optString("id", null), it.optString("adType", null),
                        it.optInt("adStyle"), it.optInt("weight"), it.optString("clickStrategy", null)));
            }
        }
        return list;
    }

    /**
     * The platform settings (trackingIOId, trackingIOChannel), or null when the config has none.
     */
    public Map<String, String> readCachePlatformConfMap() {
        JSONObject platformConf = readCacheConf().optJSONObject("platformConf");
        if (platformConf == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = platformConf.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every value is read with optString, so numbers and booleans arrive in string form;
            // for example, 12 gives "12".
            map.put(key, platformConf.optString(key));
        }
        return map;
    }

    public boolean checkNativeIsEnabled() {
        // False when the key is missing or the config can't be read.
        return readCacheConf().optBoolean("nativeEnabled");
    }

    public boolean checkNativeFloatEnabled() {
        return readCacheConf().optBoolean("nativeFloatEnabled");
    }

    public long obtainCallShowBannerIntervalTime() {
        // The interval times are 0 when the key is missing or not a number.
        return readCacheConf().optLong("bannerIntervalTime");
    }

    public long obtainCallShowIntersIntervalTime() {
        return readCacheConf().optLong("intersIntervalTime");
    }

    public long obtainCallShowNativeIntervalTime() {
        return readCacheConf().optLong("nativeIntervalTime");
    }

    public long obtainCallShowRewardIntervalTime() {
        return readCacheConf().optLong("rewardIntervalTime");
    }

    private JSONObject readCacheConf() {
        try {
            // A cached string wins over the asset even when it is not valid JSON. In that case the
            // parse fails and an empty object is returned, not the asset.
            String json = SpPreferences.findCache(ObvavoPreferences.CACHE_NAME).find(KEY_AD_CONF, null);
            if (json == null) {
                try (InputStream in = AndroidApplication.getApplication().getAssets().open(ASSET_AD_CONF)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The asset is read fully into memory and decoded as UTF-8.
                    FileUtils.copy(in, out);
                    json = out.toString("UTF-8");
                }
            }
            return new JSONObject(json);
        } catch (Exception e) {
            LogTool.e(ObvavoAdConfSyncManager.class.getSimpleName(), "read ad conf fail", e);
            // An empty object lets every caller fall through to its own default instead of
            // handling an exception.
            return new JSONObject();
        }
    }
}
