/*
 * Saves and loads the last status string recorded for each app version code.
 */
package com.lanlanex.forceupdate.repo.model.database;

public interface StatusDao {

    long save(StatusEntry status) ;

    String loadStatus(int versionCode) ;
}
