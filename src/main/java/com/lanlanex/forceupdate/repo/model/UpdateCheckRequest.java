/*
 * Builds the JSON body of an update check from a token, a package name and a version code, leaving
 * out any value that counts as unset.
 */
package com.lanlanex.forceupdate.repo.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckRequest {
    private String secureToken;
    private String packageName;
    private int versionCode = -1;

    public UpdateCheckRequest(String secureToken, String packageName, int versionCode) {
        this.secureToken = secureToken;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject() ;
        try {

            // A null or empty string is skipped, so the key is absent rather than sent empty.
            if (!TextUtils.isEmpty(secureToken))
                jsonObject.put("secureToken", secureToken);

            if (!TextUtils.isEmpty(packageName))
                jsonObject.put("packageName", packageName);

            // -1 is the unset marker, so a real version code of -1 is never sent.
            if (versionCode != -1)
                jsonObject.put("versionCode", versionCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject ;
    }
}
