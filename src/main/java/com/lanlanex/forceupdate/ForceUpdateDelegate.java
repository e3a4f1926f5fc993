/*
 * Contract for running an update check with a token, either by reporting to a listener or by
 * acting on the result directly.
 */
package com.lanlanex.forceupdate;

import android.content.Context;

interface ForceUpdateDelegate {


    void checkUpdateStatus(Context context, String token, OnUpdateStatusReceiveListener listener);

    void checkForceUpdate(Context context, String token);

}
