/*
 * Fetches the server check flag and up to three messages into a StoreInfo and passes it to
 * onSuccess; no result string is set, so the listener receives an empty one.
 */
package com.norvofen.arpayoerjp.net;

import com.norvofen.arpayoerjp.model.StoreInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerCheckTask extends RequestTask {
    private RequestTask.Listener listener;

    public void checkServer(Listener listener) {
        this.listener = listener;
        url = "https://cms.example/cp/arpayo/serverCheckJP.do";
        execute(new String[] { url });
    }

    @Override
    public void parseResponse(String response) {
        StoreInfo info = new StoreInfo();
        try {
            JSONObject json = new JSONObject(response);
            // Each field is copied only when its key is present and not null; otherwise StoreInfo
            // keeps its own default.
            if (!json.isNull("serverCheck"))
                info.setEnabled(json.getBoolean("serverCheck"));
            if (!json.isNull("s_msg1"))
                info.setTitle(json.getString("s_msg1"));
            if (!json.isNull("s_msg2"))
                info.setSubtitle(json.getString("s_msg2"));
            if (!json.isNull("s_msg3"))
                info.setMemo(json.getString("s_msg3"));

            // 성공으로 판단되는 경우 호출
            listener.onSuccess(getResult(), getMessage(), info);
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the other tasks here, a JSON error reports onFailure, so the empty body from
            // a failed download still reaches the listener.
            listener.onFailure();
        }
    }
}
