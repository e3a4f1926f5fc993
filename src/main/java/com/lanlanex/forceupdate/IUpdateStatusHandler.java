/*
 * Actions that send the user to a new version: a store, a browser page, a direct APK download or a
 * Telegram message. Each one is started from the Context it is given.
 */
package com.lanlanex.forceupdate;

import android.content.Context;

public interface IUpdateStatusHandler {


    /**
     * open CafeBazar apps
     */
    void openCafeBazaar(Context c);

    /**
     * open GooglePlay apps
     */
    void openGooglePlay(Context c);

    /**
     * app download mode
     */
    void directDownload(Context c, String url);

    /**
     * open all markets intent
     */
    void openAllMarketsIntent(Context c);

    /**
     * open browser
     */
    void openBrowser(Context c, String url);

    /**
     * open telegram message
     */
    void openMessageTelegram(Context c, String url);

}
