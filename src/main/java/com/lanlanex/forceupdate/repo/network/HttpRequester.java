/*
 * Blocking HTTP helpers that return a StatusRecord holding the response code and body instead of
 * throwing. post and put send a JSON object as form-encoded fields via toQueryString. All three
 * read the response line by line. On any exception they return code 0, so callers can tell client
 * failures from HTTP statuses. They block the calling thread, which is why RequestExecutor runs
 * them on an AsyncTask worker.
 */
package com.lanlanex.forceupdate.repo.network;

import android.util.Log;

import com.lanlanex.forceupdate.repo.model.StatusRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequester {

    /**
     * Only get stores its URL and connection in these fields. post and put keep theirs in local
     * variables.
     */
    private HttpURLConnection connection;
    String TAG = HttpRequester.class.getSimpleName();
    private URL url;
    private final String CHARSET = "UTF-8";

    /**
     * Uses 9 second timeouts and does not follow redirects. On an exception it returns code 0,
     * with the body read so far, which is null if reading never finished.
     */
    public StatusRecord get(String url) {
        String responseString = null;
        try {
            this.url = new URL(url);
            this.connection = (HttpURLConnection) this.url.openConnection();
            this.connection.setInstanceFollowRedirects(false);
            this.connection.setDoInput(true);
            this.connection.setDoOutput(false);
            this.connection.setRequestMethod("GET");
            this.connection.setConnectTimeout(9000);
            this.connection.setReadTimeout(9000);
            this.connection.setRequestProperty("Accept-Charset", CHARSET);
            this.connection.setUseCaches(false);
            this.connection.connect();
            InputStream anInputStream = this.connection.getInputStream();
            responseString = readStream(anInputStream);
            anInputStream.close();
            connection.disconnect();

            return new StatusRecord(connection.getResponseCode(), responseString);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return new StatusRecord(0, responseString);
    }

    /**
     * Uses 15 second timeouts. A 200 or 201 returns the body with its line breaks removed. Other
     * codes return a body of three spaces. An exception returns code 0 with the exception message
     * as the body.
     */
    public StatusRecord post(String url, JSONObject postDataParams) {
       try{
           URL obj=new URL(url);
           HttpURLConnection conn = (HttpURLConnection) obj.openConnection();

           conn.setReadTimeout(15 * 1000);
           conn.setConnectTimeout(15 * 1000);
           conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
           conn.setRequestProperty("Accept","application/json");
           conn.setRequestMethod("POST");
           conn.setDoInput(true);
           conn.setDoOutput(true);

           OutputStream os = conn.getOutputStream();
           BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,CHARSET));
           // Example: {"token":"a b"} is written as token=a+b, matching the form Content-Type set
           // above.
           writer.write(toQueryString(postDataParams));
           writer.flush();
           writer.close();
           os.close();
           int responseCode=conn.getResponseCode();
           Log.e(TAG,responseCode+" Post: "+obj);

           if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
               BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));
               StringBuffer response = new StringBuffer("");
               String line = "";
               while ((line = in.readLine()) != null) {
                   response.append(line);
               }
               in.close();
               String responseMessage=response.toString();
               Log.e(TAG,responseCode+" response code is "+responseCode);
               Log.e(TAG,responseMessage+" resposne is  ");

               return new StatusRecord(responseCode,responseMessage);

           }
           else {
               return new StatusRecord(responseCode,"   ");

           }

       }
       catch (Exception ex){

           Log.e(TAG,"error is "+ex.getMessage());
           // Code 0 is never an HTTP status, so UpdateRepositoryImpl treats it like any non-200
           // response and reads the cache.
           return new StatusRecord(0,ex.getMessage());
       }

    }
    /**
     * Works like post but uses PUT. A non-2xx status returns the body "fail", and the sent
     * parameters are logged in chunks.
     */
    public StatusRecord put(String url, JSONObject postDataParams) {

        try{

            URL obj=new URL(url);

            Log.e(TAG,"  URL is "+obj);
            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();

            conn.setReadTimeout(15 * 1000);
            conn.setConnectTimeout(15 * 1000);
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            conn.setRequestProperty("Accept","application/json");
            conn.setRequestMethod("PUT");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, CHARSET));
            writer.write(toQueryString(postDataParams));
            writer.flush();
            writer.close();
            os.close();

            int responseCode=conn.getResponseCode();// To Check for 200
            Log.e(TAG,responseCode+"");
            logLongString(postDataParams.toString());

            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {

                BufferedReader in=new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line="";
                while((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                String result=sb.toString();
                Log.e(TAG,"result "+result);
                Log.e(TAG,responseCode+" PUT "+obj);

                return new StatusRecord(responseCode,result);

            }
            else {
                Log.e(TAG,"error is "+responseCode);
                return new StatusRecord(responseCode,"fail");

            }

        }
        catch (Exception ex){
            Log.e(TAG,"error is "+ex.getMessage());
            return new StatusRecord(0,ex.getMessage());
        }

    }
    /**
     * Line terminators are dropped, so "a\nb" becomes "ab". The reader uses the platform default
     * charset.
     */
    private String readStream(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream));
        StringBuilder response = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            response.append(line);
        }
        return String.valueOf(response);
    }
    public String toQueryString(JSONObject json) {
        // Can't just call "toString()" on a JSONObject, because that's not a
        // valid query string.
        try {
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            // Pairs follow the iteration order of JSONObject.keys(), and each key and value is
            // URL-encoded as UTF-8. Example: {"token":"a b","code":5} gives token=a+b&code=5.
            for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
                String key = iter.next();
                Object value = json.get(key);

                // The flag puts "&" only between pairs, so an empty object yields an empty string.
                if (first) {
                    first = false;
                } else {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(key, CHARSET));
                sb.append("=");
                sb.append(URLEncoder.encode(value.toString(), CHARSET));
            }
            return sb.toString();
        } catch (JSONException je) {
            // Both checked exceptions are rethrown unchecked. post and put catch Exception, so
            // either ends as a StatusRecord with code 0.
            throw new RuntimeException(je);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException(uee);
        }
    }
    // logs the string in chunks of 1000 characters
    private void logLongString(String str) {
        int chunkSize = 1000;
        // Example: 2500 characters give i from 0 to 2 and log [0,1000), [1000,2000) and
        // [2000,2500). An exact multiple such as 2000 also logs a final empty chunk, and so does
        // an empty string.
        for (int i = 0; i <= str.length() / chunkSize; i++) {
            int start = i * chunkSize;
            int end = (i + 1) * chunkSize;
            // Clamps the last chunk so substring never goes past the end.
            end = end > str.length() ? str.length() : end;
            Log.v(TAG, str.substring(start, end));
        }
    }
}
