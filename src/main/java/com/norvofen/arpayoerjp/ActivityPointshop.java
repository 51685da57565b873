package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Point shop: not offered yet, so it only says so and goes back.
 */
public class ActivityPointshop extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_shop);

        findViewById(R.id.point_shop_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
