/*
 * Single operation for getting an app's update status. The implementation reports the status
 * through the listener instead of returning it.
 */
package com.lanlanex.forceupdate.repo;

import android.content.Context;

import com.lanlanex.forceupdate.OnUpdateStatusReceiveListener;

public interface UpdateRepository {

    void fetchUpdateStatus(Context context, String token, OnUpdateStatusReceiveListener
            listener);

}
