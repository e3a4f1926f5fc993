/*
 * Network side used by the repository. The connectivity test decides whether to post at all, and
 * the post delivers its StatusRecord asynchronously through the callback.
 */
package com.lanlanex.forceupdate.repo.network;

import android.content.Context;

import com.lanlanex.forceupdate.repo.callback.ResponseCallbacks;

import org.json.JSONObject;

public interface HttpClient {

    void sendUpdateRequest(Context context, String token, JSONObject body,
                           ResponseCallbacks.PostCallback callback);

    boolean isNetworkAvailable(Context context);

}
