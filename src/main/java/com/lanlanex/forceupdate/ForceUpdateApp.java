/*
 * Public entry point of the library. A single process-wide instance keeps the most recent token
 * and forwards update checks to the delegate singleton. The static accessor exposes the handler
 * that opens stores, browsers and downloads.
 */
package com.lanlanex.forceupdate;

import android.content.Context;

public class ForceUpdateApp {

    private static ForceUpdateApp forceUpdateApp = null;
    private static ForceUpdateDelegate forceUpdateDelegate;
    private static String token;
    /**
     * Type codes that checkForceUpdate compares with the type field of a forced-update response to
     * decide where the user is sent.
     */
    public static final int cafeBazar = 0;
    public static final int googlePlay = 1;
    public static final int directDownload = 2;
    public static final int allMarkets = 3;
    public static final int telegram = 4;


    /**
     * The instance and delegate are created only on the first call. Every call overwrites the
     * shared static token, so all later checks use the last token given.
     */
    public static ForceUpdateApp getInstace(String token) {

        if (forceUpdateApp == null) {
            forceUpdateApp = new ForceUpdateApp();
            forceUpdateDelegate = ForceUpdateDelegateImpl.getInstance();
        }
        ForceUpdateApp.token = token;
        return forceUpdateApp;
    }


    /**
     * Passes the outcome to the caller's listener. Nothing happens, and no callback fires, while
     * the token is null.
     */
    public void checkUpdateStatus(Context context, OnUpdateStatusReceiveListener listener) {
        if (token != null)
            forceUpdateDelegate.checkUpdateStatus(context, token, listener);
    }


    /**
     * Lets the delegate act on a forced update by itself.
     */
    public void checkUpdateStatus(Context context) {
        if (token != null)
            forceUpdateDelegate.checkForceUpdate(context, token);
    }


    public static IUpdateStatusHandler getStatusHanler() {
        return UpdateStatusHandler.getInstance();
    }

}
