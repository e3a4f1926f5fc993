/*
 * Looks up the versionCode of the caller's own package, since it passes context.getPackageName(),
 * so the result is always the running app's version.
 */
package com.lanlanex.forceupdate.repo;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionHelper {

    /**
     * The app's own versionCode, or -1 when it can't be read.
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
