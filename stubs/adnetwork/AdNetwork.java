package adnetwork;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the ad network's SDK (no ad service is reached from here). It fills a request from
 * a stock of creatives per placement id that whoever runs the app puts in, and answers no fill
 * (null) when that placement's stock is empty; the answer always comes later on the main thread.
 * Style, click strategy and timeout go with the request and are left unused here.
 */
public final class AdNetwork {

    public static final class Creative {
        public final String title;
        /** How long the video plays; 0 or less is a video that can't play. */
        public final long videoMillis;

        public Creative(String title, long videoMillis) {
            this.title = title;
            this.videoMillis = videoMillis;
        }
    }

    public interface LoadCallback {
        void onLoaded(Creative creative);
    }

    private static final Map<String, Deque<Creative>> sStock = new HashMap<>();

    private AdNetwork() {
    }

    public static synchronized void putStock(String placementId, Creative creative) {
        sStock.computeIfAbsent(placementId, id -> new ArrayDeque<>()).add(creative);
    }

    public static synchronized void clearStock() {
        sStock.clear();
    }

    public static void request(String placementId, Object adStyle, Object clickStrategyGroup, int timeoutMillis, LoadCallback callback) {
        Creative creative;
        synchronized (AdNetwork.class) {
            Deque<Creative> stock = sStock.get(placementId);
            creative = stock == null ? null : stock.poll();
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onLoaded(creative));
    }
}
