package com.norvofen.inappbilling;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.Arrays;
import java.util.List;

/**
 * The six subscription plans, each with a buy button that starts the Play purchase. A bought plan is
 * registered with the server by ActivityMain_v2 (setupBilling) when the home screen resumes.
 */
public class InAppBillingActivity_v2 extends Activity implements PurchasesUpdatedListener, BillingClientStateListener {

    // Store and staff slots of each plan, as ActivityMain_v2.sendItemRequest grants them.
    static final String[] SKUS = {"arpayo.auto.item1", "arpayo.auto.item2", "arpayo.auto.item3",
            "arpayo.auto.item4", "arpayo.auto.item5", "arpayo.auto.item6"};
    static final int[] STORES = {3, 4, 5, 5, 10, 30};
    static final int[] STAFF = {10, 20, 35, 50, 100, 300};

    BillingClient billingClient;

    // The plan's number "1".."6", sent to the server as the purchase's developerPayload.
    public static String getStoreCode(String sku) {
        return String.valueOf(Arrays.asList(SKUS).indexOf(sku) + 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("プランを選択してください");
        layout.addView(title);
        for (int i = 0; i < SKUS.length; i++) {
            final String sku = SKUS[i];
            Button buy = new Button(this);
            buy.setText(STORES[i] + "店舗・従業員" + STAFF[i] + "人 購入");
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    billingClient.launchBillingFlow(InAppBillingActivity_v2.this,
                            BillingFlowParams.newBuilder().setSku(sku).setType(BillingClient.SkuType.SUBS).build());
                }
            });
            layout.addView(buy);
        }
        setContentView(layout);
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
