/*
 * Decides an app's update status. It posts the token, package name and version code to the server
 * when a network is available, and otherwise reads the last cached answer. Every recognised server
 * answer is stored under the current version code before the listener is told. A missing network,
 * a non-200 response or unparseable JSON all fall back to that cache. Listener calls on the
 * network path arrive on the main thread after RequestExecutor's task finishes. The offline path
 * calls the listener synchronously on the caller's thread.
 */
package com.lanlanex.forceupdate.repo;

import android.content.Context;
import android.util.Log;

import com.lanlanex.forceupdate.OnUpdateStatusReceiveListener;
import com.lanlanex.forceupdate.repo.callback.ResponseCallbacks;
import com.lanlanex.forceupdate.repo.network.HttpClient;
import com.lanlanex.forceupdate.repo.model.CheckUpdateStatusResponse;
import com.lanlanex.forceupdate.repo.model.StatusRecord;
import com.lanlanex.forceupdate.repo.model.UpdateCheckRequest;
import com.lanlanex.forceupdate.repo.model.database.StatusDao;
import com.lanlanex.forceupdate.repo.model.database.StatusEntry;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class UpdateRepositoryImpl implements UpdateRepository {

    private static UpdateRepositoryImpl instance = null;
    private final String TAG = UpdateRepositoryImpl.class.getSimpleName();
    /**
     * Static, and set only by the first getInstance call. Every later fetch shares the same store
     * and client.
     */
    private static StatusDao cacheStore;
    private static HttpClient remoteSource;

    private UpdateRepositoryImpl() {
    }

    /**
     * Arguments passed on later calls are ignored once the instance exists.
     */
    public static UpdateRepositoryImpl getInstance(StatusDao storage, HttpClient ws) {
        if (instance != null) {
            return instance;
        } else {
            instance = new UpdateRepositoryImpl();
            cacheStore = storage;
            remoteSource = ws;
        }
        return instance;
    }

    @Override
    public void fetchUpdateStatus(final Context context, String token,
                                  final OnUpdateStatusReceiveListener listener) {
        // Built even when offline, but sent only on the network path.
        JSONObject requestJson = buildRequestJson(context, token);
        if (remoteSource.isNetworkAvailable(context)) {
            remoteSource.sendUpdateRequest(context, token, requestJson,
                    new ResponseCallbacks.PostCallback() {
                        @Override
                        public void onResponse(StatusRecord response) {
                            // Only 200 counts as an answer. A StatusRecord with code 0 (a client
                            // exception) or any other code goes to the cache branch below.
                            if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.getBody());
                                    CheckUpdateStatusResponse status =
                                            new CheckUpdateStatusResponse(jsonObject);
                                    // "p" means no update, "f" forced and "o" optional. Each is
                                    // cached before the listener runs, so a later offline check
                                    // replays the same outcome. Any other status string is neither
                                    // cached nor reported.
                                    switch (status.getStatus()) {
                                        case "p":
                                            cacheStatus(context, jsonObject);
                                            listener.onNoUpdateStatus(true);
                                            break;
                                        case "f":
                                            cacheStatus(context, jsonObject);
                                            listener.onForceUpdateStatus(status);
                                            break;
                                        case "o":
                                            cacheStatus(context, jsonObject);
                                            listener.onOptionalUpdateStatus(status);
                                            break;
                                    }
                                } catch (JSONException e) {
                                    // A 200 with a body that is not valid JSON is treated like a
                                    // failed request and answered from the cache.
                                    String cachedResponse = loadCachedResponse(context);
                                    notifyFromCache(cachedResponse, listener);
                                    e.printStackTrace();
                                }
                            } else {
                                //the server did not answer with 200 so we load from cache
                                String cachedResponse = loadCachedResponse(context);
                                notifyFromCache(cachedResponse, listener);
                            }
                        }
                    });
        } else {
            //there is not internet so we load from cache
            String cachedResponse = loadCachedResponse(context);
            notifyFromCache(cachedResponse, listener);
        }
    }

    /**
     * Reports the cached status to the listener; a missing or unreadable cache counts as no update.
     */
    private void notifyFromCache(String cachedResponse, OnUpdateStatusReceiveListener listener) {
        // Reporting false, unlike the true sent for a "p" status, tells the listener the status is
        // unknown rather than up to date.
        if (cachedResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(cachedResponse);
                CheckUpdateStatusResponse status = new CheckUpdateStatusResponse(jsonObject);
                switch (status.getStatus()) {
                    case "p":
                        listener.onNoUpdateStatus(true);
                        break;
                    case "f":
                        listener.onForceUpdateStatus(status);
                        break;
                    case "o":
                        listener.onOptionalUpdateStatus(status);
                        break;
                }
            } catch (JSONException e) {
                listener.onNoUpdateStatus(false);
                e.printStackTrace();
            }
        } else {
            listener.onNoUpdateStatus(false);
        }
    }

    /**
     * Asks the store for the entry under the current version code, the same key that cacheStatus
     * writes with.
     */
    private String loadCachedResponse(Context context) {
        return cacheStore.loadStatus(VersionHelper.getAppVersionCode(context));
    }

    /**
     * The request carries the token, package name and current version code.
     */
    private JSONObject buildRequestJson(Context context, String token) {
        UpdateCheckRequest request =
                new UpdateCheckRequest(token, context.getPackageName(), VersionHelper.getAppVersionCode(context));
        return request.toJson();
    }

    /**
     * Stores the whole response JSON as text, keyed by the current version code, so
     * notifyFromCache can rebuild the same CheckUpdateStatusResponse later.
     */
    private void cacheStatus(Context c, JSONObject statusJson) {
        StatusEntry entry = new StatusEntry();
        entry.setVersionCode(VersionHelper.getAppVersionCode(c));
        entry.setLastStatus(String.valueOf(statusJson));

        long rowId = cacheStore.save(entry);
        // The row id returned by save is only logged.
        Log.e(TAG, "update cached DB status:::" + " " + rowId);
    }

}
