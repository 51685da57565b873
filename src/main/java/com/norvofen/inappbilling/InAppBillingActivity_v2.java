package com.norvofen.inappbilling;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.norvofen.arpayoerjp.R;

import java.util.Arrays;
import java.util.List;

/**
 * The six subscription plans, each with a buy button that starts the Play purchase. A bought plan is
 * registered with the server by ActivityMain_v2 (setupBilling) when the home screen resumes.
 */
public class InAppBillingActivity_v2 extends Activity implements PurchasesUpdatedListener, BillingClientStateListener {

    // Each plan's Play product and its buy button, whose text names the store and staff slots that
    // ActivityMain_v2.sendItemRequest grants.
    static final String[] SKUS = {"arpayo.auto.item1", "arpayo.auto.item2", "arpayo.auto.item3",
            "arpayo.auto.item4", "arpayo.auto.item5", "arpayo.auto.item6"};
    static final int[] BUY_BUTTONS = {R.id.inapp_buy_1, R.id.inapp_buy_2, R.id.inapp_buy_3,
            R.id.inapp_buy_4, R.id.inapp_buy_5, R.id.inapp_buy_6};

    BillingClient billingClient;

    // The plan's number "1".."6", sent to the server as the purchase's developerPayload.
    public static String getStoreCode(String sku) {
        return String.valueOf(Arrays.asList(SKUS).indexOf(sku) + 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inapp_billing);
        for (int i = 0; i < SKUS.length; i++) {
            final String sku = SKUS[i];
            findViewById(BUY_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    billingClient.launchBillingFlow(InAppBillingActivity_v2.this,
                            BillingFlowParams.newBuilder().setSku(sku).setType(BillingClient.SkuType.SUBS).build());
                }
            });
        }
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            Toast.makeText(getApplicationContext(), "購入が完了しました。", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "購入が完了していません。", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
