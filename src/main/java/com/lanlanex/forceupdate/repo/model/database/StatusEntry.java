/*
 * Carries a version code and its last status, the two values StatusDatabase.save writes as one
 * row.
 */
package com.lanlanex.forceupdate.repo.model.database;

public class StatusEntry {

    private int versionCode ;
    private String lastStatus ;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getLastStatus() {
        return lastStatus;
    }

    public void setLastStatus(String lastStatus) {
        this.lastStatus = lastStatus;
    }
}
