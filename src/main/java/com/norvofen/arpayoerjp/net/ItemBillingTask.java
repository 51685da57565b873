/*
 * Reports a completed in-app purchase to the server as a GET request and turns the JSON reply into
 * a CountedRecord for the caller. requestPurchase stores the listener and URL, then starts the
 * inherited background download, and parseResponse later receives the body. The listener must be
 * passed through requestPurchase before any reply arrives.
 */
package com.norvofen.arpayoerjp.net;

import com.norvofen.arpayoerjp.model.CountedRecord;
import com.norvofen.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemBillingTask extends RequestTask {
    private RequestTask.Listener listener;
    private CountedRecord itemResult;

    public void requestPurchase(String buyerId, String packageName, String orderId, String payload, String sku,
                                String token, String signature, int purchaseState, String selectedItemType, String worldLocation,
                RequestTask.Listener listener) {
        this.listener = listener;
        // Each argument is appended to the query text unchanged, and the app type and OS type are
        // fixed as T and A.
        url = "https://api.example/m/er/item/using/m.itemInst2.do?" +
                "buyerId=" + buyerId +
                "&packageName=" + packageName +
                "&orderId=" + orderId +
                "&developerPayload=" + payload +
                "&sku=" + sku +
                "&token=" + token +
                "&signature=" + signature +
                "&purchaseState=" + purchaseState +
                "&selectedItem=" + selectedItemType +
                "&worldLocation=" + worldLocation +
                "&appType=T" +
                "&osType=A";
        
        // 구매 토큰과 서명은 로그에 남기지 않음
        Logger.debug(" == ", " inappbilling == orderId=" + orderId + ", sku=" + sku);

        execute(new String[] { url });
    }

    @Override
    public void parseResponse(String response) {
        itemResult = new CountedRecord();
        try {
            JSONObject json = new JSONObject(response);
            String title = json.getString("title");
            String result = json.getString("result");
            setResult(result);
            // Success needs the title "buyItem" and a result containing "success"; the record then
            // carries i_itemId as its count and s_buyerId as its label. Any other title or result
            // calls onFailure.
            if (title.equals("buyItem")) {
                if (result.contains("success")) {
                    int i_itemId = json.getInt("i_itemId");
                    String s_buyerId = json.getString("s_buyerId");
                    itemResult.setCount(i_itemId);
                    itemResult.setLabel(s_buyerId);
                    listener.onSuccess(getResult(), getMessage(), itemResult);
                } else
                    listener.onFailure();
            } else
                listener.onFailure();
        } catch (JSONException e) {
            // A body that is not JSON or lacks one of the keys read above, including the empty
            // string the download returns on error, ends here without calling either listener
            // method.
            e.printStackTrace();
        }
    }
}
