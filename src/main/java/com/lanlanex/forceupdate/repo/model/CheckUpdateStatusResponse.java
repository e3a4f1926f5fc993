/*
 * Holds the fields of an update-check status reply, either given one by one or read from a JSON
 * object. Any key missing from the JSON leaves its field at the Java default: null for the strings
 * and 0 for type.
 */
package com.lanlanex.forceupdate.repo.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateStatusResponse {

    private String status ;
    private String message ;
    private String userMessage ;
    private String moreInfo ;
    private String link ;
    private int type ;

    private static final String statusKey = "status";
    private static final String messageKey ="message";
    private static final String typeKey = "type";
    private static final String userMessageKey ="userMessage";
    private static final String moreInfoKey = "moreInfo";
    private static final String linkKey = "link";

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    public String getLink() {
        return link;
    }

    public int getType() {
        return type;
    }

    public CheckUpdateStatusResponse(String status, String message, String userMessage, String moreInfo, String link, int type){
        this.status = status ;
        this.message = message ;
        this.userMessage = userMessage ;
        this.moreInfo = moreInfo ;
        this.link = link ;
        this.type = type ;
    }

    /**
     * Reads the keys in order: message, status, type, userMessage, moreInfo, link. They sit inside
     * one try block, so a value that cannot be converted stops the reading. For example, a
     * non-numeric "type" makes getInt throw. Message and status keep the values already read, the
     * later fields stay at their defaults, and the exception is printed rather than passed on.
     */
    public CheckUpdateStatusResponse(JSONObject json) {
        try {
            if (json.has(messageKey)) {
                this.message = json.getString(messageKey);
            }
            if (json.has(statusKey)) {
                this.status = json.getString(statusKey);
            }
            if (json.has(typeKey)) {
                this.type = json.getInt(typeKey);
            }
            if (json.has(userMessageKey)) {
                this.userMessage = json.getString(userMessageKey);
            }
            if (json.has(moreInfoKey)) {
                this.moreInfo = json.getString(moreInfoKey);
            }
            if (json.has(linkKey)) {
                this.link = json.getString(linkKey);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
