/*
 * Runs update checks through the repository singleton. For the self-acting check, it turns a
 * forced-update response into a handler action, such as opening a store, a browser, a download or
 * a Telegram message. The handler is a static field filled by the private constructor, so it
 * exists once getInstance has been called.
 */
package com.lanlanex.forceupdate;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.lanlanex.forceupdate.repo.UpdateRepository;
import com.lanlanex.forceupdate.repo.UpdateRepositoryImpl;
import com.lanlanex.forceupdate.repo.network.UpdateHttpClient;
import com.lanlanex.forceupdate.repo.model.CheckUpdateStatusResponse;
import com.lanlanex.forceupdate.repo.model.database.StatusDatabase;

class ForceUpdateDelegateImpl implements ForceUpdateDelegate {


    /**
     * Static, yet assigned in the constructor. It is set once, when getInstance first builds the
     * instance.
     */
    private static IUpdateStatusHandler statusHandler;

    private ForceUpdateDelegateImpl() {
        statusHandler = UpdateStatusHandler.getInstance();
    }

    private static ForceUpdateDelegateImpl instance = null;

    static ForceUpdateDelegateImpl getInstance() {
        if (instance == null)
            instance = new ForceUpdateDelegateImpl();
        return instance;
    }

    @Override
    public void checkUpdateStatus(Context context, String token, OnUpdateStatusReceiveListener listener) {
        // UpdateRepositoryImpl.getInstance keeps the store and client from its very first call, so
        // the StatusDatabase built here is used only if this is the first repository request in
        // the process.
        UpdateRepository repository = UpdateRepositoryImpl.getInstance(new StatusDatabase(context),
                UpdateHttpClient.getInstance());
        repository.fetchUpdateStatus(context, token, listener);
    }


    @Override
    public void checkForceUpdate(final Context context, final String token) {
        UpdateRepository repository = UpdateRepositoryImpl.getInstance(new StatusDatabase(context),
                UpdateHttpClient.getInstance());
        repository.fetchUpdateStatus(context, token, new OnUpdateStatusReceiveListener() {
            @Override
            public void onForceUpdateStatus(CheckUpdateStatusResponse response) {
                // Example: type 2 with write permission granted starts directDownload with the
                // response link, and without it opens that link in a browser. Any code outside 0
                // to 4 also opens the link in a browser.
                switch (response.getType()) {
                    case ForceUpdateApp.cafeBazar:
                        statusHandler.openCafeBazaar(context);
                        break;
                    case ForceUpdateApp.googlePlay:
                        statusHandler.openGooglePlay(context);
                        break;
                    case ForceUpdateApp.directDownload:
                        if (!hasWriteStoragePermission(context)) {
                            statusHandler.openBrowser(context, response.getLink());
                        } else
                            statusHandler.directDownload(context, response.getLink());
                        break;
                    case ForceUpdateApp.allMarkets:
                        statusHandler.openAllMarketsIntent(context);
                        break;
                    case ForceUpdateApp.telegram:
                        statusHandler.openMessageTelegram(context, response.getLink());
                        break;
                    default:
                        statusHandler.openBrowser(context, response.getLink());
                        break;
                }
            }

            // Optional-update and no-update results are ignored here, so this path acts only on
            // forced updates.
            @Override
            public void onOptionalUpdateStatus(CheckUpdateStatusResponse response) {

            }

            @Override
            public void onNoUpdateStatus(Boolean isUpToDate) {


            }
        });
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is granted. directDownload needs it because
     * ApkDownloader writes to external storage.
     */
    boolean hasWriteStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

}
