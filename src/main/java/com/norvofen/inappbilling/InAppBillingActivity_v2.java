package com.norvofen.inappbilling;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.norvofen.util.Logger;

import java.util.List;

/**
 * Lists the six subscription plans and starts the Play purchase of the one tapped.
 * A bought plan is registered with the server by ActivityMain_v2 (setupBilling) when the
 * main screen reloads, so this screen only buys and closes.
 */
public class InAppBillingActivity_v2 extends Activity
        implements View.OnClickListener, PurchasesUpdatedListener, BillingClientStateListener {
    final String tag = "InAppBillingActivity_v2";

    // Staff and store slots of each plan, as ActivityMain_v2.sendItemRequest grants them.
    static final String[] SKUS = {
            "arpayo.auto.item1", "arpayo.auto.item2", "arpayo.auto.item3",
            "arpayo.auto.item4", "arpayo.auto.item5", "arpayo.auto.item6"
    };
    static final String[] LABELS = {
            "10人・3店舗", "20人・4店舗", "35人・5店舗",
            "50人・5店舗", "100人・10店舗", "300人・30店舗"
    };

    BillingClient billingClient;

    // The plan's item number "1".."6", sent as the purchase's developerPayload.
    public static String getStoreCode(String sku) {
        for (int i = 0; i < SKUS.length; i++) {
            if (SKUS[i].equals(sku)) {
                return String.valueOf(i + 1);
            }
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#52bd1f"));
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(this);
        title.setText("プランを選択してください");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 40, 0, 40);
        layout.addView(title);

        for (int i = 0; i < SKUS.length; i++) {
            Button button = new Button(this);
            button.setText(LABELS[i]);
            button.setTag(SKUS[i]);
            button.setOnClickListener(this);
            layout.addView(button);
        }

        Button closeButton = new Button(this);
        closeButton.setText("閉じる");
        closeButton.setOnClickListener(this);
        layout.addView(closeButton);

        setContentView(layout);

        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onClick(View v) {
        String sku = (String) v.getTag();
        if (sku == null) {
            finish();
            return;
        }
        Logger.log(tag, "purchase : " + sku);
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(BillingClient.SkuType.SUBS)
                .build();
        // Every outcome, a failed start too, also comes to onPurchasesUpdated.
        int responseCode = billingClient.launchBillingFlow(this, params);
        Logger.log(tag, "launchBillingFlow : " + responseCode);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        Logger.log(tag, "onPurchasesUpdated : " + responseCode);
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            Toast.makeText(getApplicationContext(), "購入が完了しました。", Toast.LENGTH_SHORT).show();
            finish();
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Toast.makeText(getApplicationContext(), "購入をキャンセルしました。", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "購入できませんでした。", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        Logger.log(tag, "onBillingSetupFinished : " + responseCode);
    }

    @Override
    public void onBillingServiceDisconnected() {
        Logger.log(tag, "onBillingServiceDisconnected");
    }
}
