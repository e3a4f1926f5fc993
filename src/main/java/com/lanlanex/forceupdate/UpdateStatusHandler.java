/*
 * Turns each update action into an Android view intent or hands it to ApkDownloader. Store links
 * are built from the running app's own package name, and other links are passed through unchanged.
 * A non-null package pins the intent to one app (Bazaar, Play Store or Telegram), while a null
 * package lets any handler answer. Every intent goes through startView, and getInstance creates
 * the one shared handler on its first call.
 */
package com.lanlanex.forceupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lanlanex.forceupdate.repo.ApkDownloader;

class UpdateStatusHandler implements IUpdateStatusHandler {

    private static UpdateStatusHandler instance = null;

    private UpdateStatusHandler() {
    }

    static UpdateStatusHandler getInstance() {
        if (instance == null)
            instance = new UpdateStatusHandler();
        return instance;
    }

    @Override
    public void openCafeBazaar(Context c) {
        startView(c, "bazaar://details?id=" + c.getPackageName(), "com.farsitel.bazaar");
    }

    @Override
    public void openGooglePlay(Context c) {
        startView(c, "market://details?id=" + c.getPackageName(), "com.android.vending");
    }

    @Override
    public void directDownload(Context c, String url) {
        new ApkDownloader(c, url).startDownload();
    }

    @Override
    public void openAllMarketsIntent(Context c) {
        startView(c, "market://details?id=" + c.getPackageName(), null);
    }

    @Override
    public void openBrowser(Context c, String url) {
        startView(c, url, null);
    }

    @Override
    public void openMessageTelegram(Context c, String url) {
        startView(c, url, "org.telegram.messenger");
    }

    private void startView(Context c, String uri, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            if (packageName != null)
                intent.setPackage(packageName);
            // The Context may be an application context rather than an Activity, and starting an
            // activity from one needs a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        } catch (Exception e) {
            // A failed launch, such as a pinned app that is not installed, is only logged here,
            // and the caller gets no signal.
            Log.e("Exception opening " + uri, e.getMessage());
        }
    }
}
