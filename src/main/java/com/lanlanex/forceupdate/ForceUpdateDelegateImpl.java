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
                switch (String.valueOf(response.getType())) {
                    case "0"://cafe bazar mode
                        statusHandler.openCafeBazaar(context);
                        break;
                    case "1"://google play mode
                        statusHandler.openGooglePlay(context);
                        break;
                    case "2"://direct download mode
                        if (!hasWriteStoragePermission(context)) {
                            statusHandler.openBrowser(context, response.getLink());
                        } else
                            UpdateStatusHandler.getInstance().directDownload(context, response.getLink());
                        break;
                    case "3"://all mode
                        statusHandler.openAllMarketsIntent(context);
                        break;
                    case "4"://open telegram message
                        statusHandler.openMessageTelegram(context, response.getLink());
                        break;
                    default:
                        statusHandler.openBrowser(context, response.getLink());
                        break;
                }
            }

            @Override
            public void onOptionalUpdateStatus(CheckUpdateStatusResponse response) {

            }

            @Override
            public void onNoUpdateStatus(Boolean isUpToDate) {


            }
        });
    }

    boolean hasWriteStoragePermission(Context context) {
        int permissionCheckWrite =
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheckWrite == PackageManager.PERMISSION_GRANTED)
            return true;
        else return false;
    }

}
