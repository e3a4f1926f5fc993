package com.lanlanex.forceupdate.repo.model;

import android.support.annotation.Nullable;

/**
 * HTTP status code and body of a reply, set only at construction.
 */
public class StatusRecord {

    private int responseCode ;
    private String body ;

    public StatusRecord(@Nullable int responseCode, String body) {
        this.responseCode = responseCode;
        this.body = body;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getBody() {
        return body;
    }
}
