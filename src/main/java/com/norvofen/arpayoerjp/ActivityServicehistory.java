/*
 * Lists the service history and closes on the back button: onCreate sets the layout, routes the
 * back button to onClick, which only finishes, and fills the list through ServiceHistoryAdapter
 * with the row layout custom_service_history_list.
 */
package com.norvofen.arpayoerjp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

/**
 * Service history: the three rows of ServiceHistoryAdapter, and a back button.
 */
public class ActivityServicehistory extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_history);

        findViewById(R.id.service_history_back).setOnClickListener(this);
        ListView historyList = (ListView) findViewById(R.id.service_history_list);
        historyList.setAdapter(new ServiceHistoryAdapter(this, R.layout.custom_service_history_list));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
