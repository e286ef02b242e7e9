package com.obvavo.core.net;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.FileUtils;
import android.os.Bundle;

import com.obvavo.core.AndroidApplication;
import com.obvavo.core.tool.LogTool;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls of the API server whose base URL the manifest's meta-data gives. Each call blocks the
 * calling thread: call it off the main thread.
 */
public class RequestApiService {
    public static final String META_API_BASE_URL = "obvavo_api_base_url";

    public interface Callback<T> {
        /**
         * @param data null when there is none or the server can't be reached
         */
        void onResult(T data);
    }

    /**
     * How many interstitials the given build must show before the install is reported.
     */
    public void obtainInterAdReportStandard(String packageName, String versionName, Callback<Integer> callback) {
        // Stays null on any failure: missing meta-data, a non-200 answer, bad JSON or no count
        // field.
        Integer count = null;
        try {
            AndroidApplication application = AndroidApplication.getApplication();
            Bundle metaData = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The path segment is appended unencoded, while both query values are encoded.
            String url = Uri.parse(metaData.getString(META_API_BASE_URL)).buildUpon()
                    .appendEncodedPath("inter-ad-report-standard")
                    .appendQueryParameter("packageName", packageName)
                    .appendQueryParameter("versionName", versionName)
                    .build().toString();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each wait up to 5000 ms.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject body = new JSONObject(readAll(connection.getInputStream()));
                    count = body.has("count") ? body.getInt("count") : null;
                }
            } finally {
                // Disconnects even when reading or parsing the body fails.
                connection.disconnect();
            }
        } catch (Exception e) {
            LogTool.e(RequestApiService.class.getSimpleName(), "obtainInterAdReportStandard fail", e);
        }
        // Called exactly once, on the calling thread and outside the try, so an exception it
        // throws reaches the caller.
        callback.onResult(count);
    }

    private static String readAll(InputStream inputStream) throws java.io.IOException {
        // The stream is closed when the copy ends, whether or not it fails.
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copy(in, out);
            return out.toString("UTF-8");
        }
    }
}
