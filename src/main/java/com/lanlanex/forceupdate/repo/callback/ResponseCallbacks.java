/*
 * Single-method callback types, one per HTTP verb. Each receives the response code and body
 * wrapped in a StatusRecord. RequestExecutor chooses which one to call from its method field.
 */
package com.lanlanex.forceupdate.repo.callback;

import com.lanlanex.forceupdate.repo.model.StatusRecord;

public interface ResponseCallbacks {
    public interface PutCallback {
        void onResponse(StatusRecord response);
    }
    public interface PostCallback {
        void onResponse(StatusRecord response);
    }
    public interface GetCallback {
        void onResponse(StatusRecord response);
    }
}
