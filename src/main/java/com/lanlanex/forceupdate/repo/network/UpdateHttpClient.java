/*
 * Lazy singleton implementing HttpClient. It posts the update request through a new
 * RequestExecutor each time and decides connectivity from the INTERNET permission and the active
 * network.
 */
package com.lanlanex.forceupdate.repo.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.lanlanex.forceupdate.repo.callback.ResponseCallbacks;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class UpdateHttpClient implements HttpClient {

    private final String TAG = UpdateHttpClient.class.getSimpleName();

    private UpdateHttpClient() {
    }

    private static UpdateHttpClient instance = null;

    public static UpdateHttpClient getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new UpdateHttpClient();
        }
        return instance;
    }

    @Override
    public void sendUpdateRequest(Context context, String token, JSONObject body,
                                  ResponseCallbacks.PostCallback callback) {
        RequestExecutor requestExecutor = new RequestExecutor(context, callback);
        URL url = null;
        try {
            // The endpoint comes from the system property forceupdate.url, with a built-in
            // default. If the value is malformed, the error is only printed, no request is sent
            // and the callback is never called.
            url = new URL(System.getProperty("forceupdate.url", "https://updates.example/api/v1/updates"));
            requestExecutor.execute(url.toString(), body);
            Log.e(TAG, "   " + url.toString());
            Log.e(TAG, "   " + body);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isNetworkAvailable(Context context) {

        // Without the INTERNET permission the method returns false, so the repository answers from
        // its cache.
        int hasInternetPermission =
                ActivityCompat.checkSelfPermission(context, Manifest.permission.INTERNET);
        if (hasInternetPermission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        // Any exception while reading the active network is treated as offline.
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
