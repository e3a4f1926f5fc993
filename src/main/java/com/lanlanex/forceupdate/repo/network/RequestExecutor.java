/*
 * Runs one HttpRequester call on an AsyncTask worker thread and passes the StatusRecord to a
 * callback on the main thread. execute saves the URL and body in fields and then starts the task.
 * The task reads those fields and the method field to choose get, post or put. The only
 * constructor sets the method to POST and supplies a PostCallback, so requests made through it
 * always go through post.
 */
package com.lanlanex.forceupdate.repo.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lanlanex.forceupdate.repo.callback.ResponseCallbacks;
import com.lanlanex.forceupdate.repo.model.StatusRecord;

import org.json.JSONObject;

public class RequestExecutor {
    private ResponseCallbacks.GetCallback getCallback;
    private ResponseCallbacks.PostCallback postCallback;
    private ResponseCallbacks.PutCallback putCallback;
    private String url;
    private JSONObject body;
    private final String methodPost="POST",methodGet="GET",methodPut="PUT";
    private String method;
    private Context context;

    public RequestExecutor(Context context, ResponseCallbacks.PostCallback postCallback) {
        this.postCallback = postCallback;
        this.context = context;
        method = methodPost;
    }

    /**
     * Each call starts a new AsyncTask that reads the URL and body fields when it runs.
     */
    public void execute(String url,JSONObject jsonObject){
        this.url=url;
        this.body=jsonObject;
        new AsyncRequest().execute();
    }

    class AsyncRequest extends AsyncTask<StatusRecord, StatusRecord, StatusRecord> {

        String TAG = RequestExecutor.class.getSimpleName();

        /**
         * Runs on the worker thread. It returns null when the method matches none of the three
         * verbs.
         */
        protected StatusRecord runRequest(StatusRecord... args) {
            HttpRequester httpRequester = new HttpRequester();
            if (method.equals(methodGet)) {
                return httpRequester.get(RequestExecutor.this.url);
            } else if ((method.equals(methodPost))) {
                return httpRequester.post(RequestExecutor.this.url, RequestExecutor.this.body);
            } else if ((method.equals(methodPut))) {
                return httpRequester.put(RequestExecutor.this.url, RequestExecutor.this.body);
            }
            return null;
        }

        /**
         * The outer check passes if any callback is set. The method then decides which callback is
         * actually called.
         */
        protected void deliverResult(StatusRecord response) {
            if (getCallback != null
                    || postCallback != null
                    || putCallback != null) {
                if (method.equals(methodGet)) {
                    Log.e(TAG,response.getBody());
                    getCallback.onResponse(response);
                } else if (method.equals(methodPost)) {
                    postCallback.onResponse(response);
                } else if (method.equals(methodPut)) {
                    putCallback.onResponse(response);
                }
            }
        }

        /**
         * AsyncTask runs this on the main thread, so the callbacks, and the repository's listener
         * calls after them, happen there.
         */
        @Override
        protected void onPostExecute(StatusRecord result) {
            deliverResult(result);
        }

        @Override
        protected StatusRecord doInBackground(StatusRecord... params) {
            return runRequest(params);
        }
    }
}
