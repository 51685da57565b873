package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Service history: the three rows of ServiceHistoryAdapter, and a back button.
 */
public class ActivityServicehistory extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        Button backButton = new Button(this);
        backButton.setText("戻る");
        backButton.setOnClickListener(this);
        layout.addView(backButton);

        TextView title = new TextView(this);
        title.setText("サービス利用履歴");
        title.setTextSize(18);
        layout.addView(title);

        ListView historyList = new ListView(this);
        historyList.setAdapter(new ServiceHistoryAdapter(this, R.layout.custom_service_history_list));
        layout.addView(historyList);

        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
