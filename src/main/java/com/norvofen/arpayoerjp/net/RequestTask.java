/*
 * Base for one-shot GET requests. A subclass sets url and calls execute with it, doInBackground
 * downloads the body off the main thread, and onPostExecute passes that body to the subclass's
 * parseResponse on the main thread. result and message hold the outcome that a subclass reports
 * through Listener.
 */
package com.norvofen.arpayoerjp.net;

import android.os.AsyncTask;

import com.norvofen.arpayoerjp.model.BaseRecord;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class RequestTask extends AsyncTask {
    public static interface Listener {
        public void onSuccess(String result, String message, BaseRecord resultRecord);
        public void onFailure();
    }

    private String result = "";
    /**
     * Never assigned after initialisation, so getMessage returns the empty string.
     */
    private String message= "";
    public String url;

    public String getResult() {
        return this.result;
    }
    public String getMessage() {
        return this.message;
    }

    public void setResult(final String result) {
        this.result = result;
    }


    @Override
    protected Object doInBackground(Object[] urls) {
        return download((String[])urls);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliver((String)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    /**
     * Reads only the first URL and joins the lines without line breaks. It returns an empty string
     * when the status is not 200 or any exception occurs, so parseResponse must cope with an empty
     * input.
     */
    protected String download(String... urls) {
        StringBuilder r = new StringBuilder();
        try {
            URL url = new URL(urls[0]);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            if (conn != null) {
                conn.setConnectTimeout(3000);
                conn.setUseCaches(false);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    for ( ; ; ) {
                        String line = br.readLine();
                        if (line == null)
                            break;
                        r.append(line);
                    }
                    br.close();
                }
                conn.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return r.toString();
    }

    protected void deliver(String response) {
        super.onPostExecute(response);
        parseResponse(response);
    }

    public abstract void parseResponse(String response);
}
