/*
 * Subscribes a buyer to a notice with a GET request, sending buyerId as esntlId, and reports the
 * reply's result string through onSuccess with no record.
 */
package com.norvofen.arpayoerjp.net;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeSubscribeTask extends RequestTask {
    private RequestTask.Listener listener;

    public void subscribe(String buyerId, int masterNoticeId, RequestTask.Listener listener) {
        this.listener = listener;
        url = "https://api.example/m/er/notice/m.subscribeNotice.do?" +
                "&esntlId=" + buyerId +
                "&masterNoticeId=" + masterNoticeId;
        execute(new String[] { url });
    }

    @Override
    public void parseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            if (!json.isNull("result"))
                setResult(json.getString("result"));
            // onSuccess fires whatever the result value is; only a JSON error skips the callback.
            listener.onSuccess(getResult(), getMessage(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
