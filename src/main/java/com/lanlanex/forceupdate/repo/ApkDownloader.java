/*
 * Downloads an APK through the system DownloadManager and opens the package installer when that
 * download completes. startDownload must run first. It enqueues the request, records its id and
 * registers a receiver. The receiver waits for a completion broadcast carrying that id,
 * unregisters itself, and passes the saved file to installApk.
 */
package com.lanlanex.forceupdate.repo;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.lanlanex.forceupdate.R;

import java.io.File;

public class ApkDownloader {
    private String url;
    private Context context;
    public static boolean downloading = false;
    private File file;
    /**
     * Stays -1 until enqueue returns an id. The receiver compares every completion broadcast
     * against this value.
     */
    private long downloadId = -1;

    public ApkDownloader(Context context, String url) {
        this.url = url;
        this.context = context;
    }

    public void startDownload() {
        // The app label serves as the notification title and as both the directory name and the
        // file name.
        String fileName = getAppName(context);

        DownloadManager downloadManager = null;
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(url));
        request.setDescription(context.getString(R.string.download_new_version));
        request.setTitle(fileName);
        request.allowScanningByMediaScanner();

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        // Example: label "Foo" gives the directory <external>/Foo/. getAbsolutePath drops the
        // trailing slash, so the file becomes <external>/Foo/Foo.
        String destPath =
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName + "/";
        File dest = new File(destPath);
        file = new File(dest.getAbsolutePath() + "/" + fileName);

        if (file.exists()) {
            file.delete();
        }

        request.setDestinationUri(
                Uri.fromFile(file));

        downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            downloadId = downloadManager.enqueue(request);
        }

        // set BroadcastReceiver to install app when .apk is downloaded
        context.registerReceiver(downloadReceiver,
                new IntentFilter(
                        DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // DOWNLOAD_COMPLETE is broadcast for every finished download, so other ids are ignored
            // and the receiver stays registered until this one finishes.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId)
                return;
            // Unregisters through the stored context, the same one that registered the receiver,
            // rather than the context passed to onReceive.
            ApkDownloader.this.context.unregisterReceiver(this);
            installApk(file.getAbsolutePath());
        }
    };

    private void installApk(String location) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // from API 24 on a file:// Uri may not leave the app, so the installer gets the download's content:// Uri
            Uri apkUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getUriForDownloadedFile(downloadId)
                    : Uri.parse("file://" + location);
            intent.setDataAndType(apkUri,
                    "application/vnd.android.package-archive");
            // NEW_TASK lets the installer start from a non-Activity context. The read grant lets
            // it open the content Uri used from API 24 on.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);

        } catch (Exception e) {
            // Failures are only logged. The caller is not told the install did not start.
            Log.e("Exception opening file", e.getMessage());
        }

    }

    private String getAppName(Context context) {
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }

        // Falls back to "(unknown)" when the package info cannot be read. That text then becomes
        // the title, the directory and the file name.
        return ai != null ? (String) pm.getApplicationLabel(ai) : "(unknown)";
    }


}
