package com.lanlanex.forceupdate.repo.model;

import android.support.annotation.Nullable;

/**
 * Pair of a version code and its last status, set only at construction.
 */
public class StatusRecord {

    private int versionCode ;
    private String lastStatus ;

    public StatusRecord(@Nullable int versionCode, String lastStatus) {
        this.versionCode = versionCode;
        this.lastStatus = lastStatus;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getLastStatus() {
        return lastStatus;
    }
}
