/*
 * Sends a limit date, store and worker totals and an item id for a buyer to the server, then hands
 * the reply's result string to the listener with no record attached.
 */
package com.norvofen.arpayoerjp.net;

import com.norvofen.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LimitDateTask extends RequestTask {
    private Listener listener;

    public void requestLimitDate(String limitDate, String buyerId, int itemId, int i_totStore, int i_totAlba, Listener listener) {
        this.listener = listener;
        url = "https://api.example/m/er/item/using/m.AndroidOptionUpdt.do?" +
                "limitDate=" + limitDate + "&buyerId=" + buyerId + "&totStore=" + i_totStore + "&totAlba=" + i_totAlba + "&itemId=" + itemId;

        Logger.debug(" == ", "limitdate == "+ url);

        execute(new String[] { url });
    }

    @Override
    public void parseResponse(String response) {

        try {
            JSONObject json = new JSONObject(response);
            // When result is absent or null, the inherited empty string stays in place and
            // onSuccess is still called.
            if (!json.isNull("result"))
                setResult(json.getString("result"));

            listener.onSuccess(getResult(), getMessage(), null);
        } catch (JSONException e) {
            // A reply that cannot be parsed calls neither listener method.
            e.printStackTrace();
        }
    }
}
