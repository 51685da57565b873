/*
 * Displays one full-screen how-to image, chosen by the index that HowToActivity passes in the
 * "data" extra, with handlers to close it or jump to the main screen. goMain reads the stored
 * "totalData" string and hands it to ActivityMain_v2. It then finishes both this screen and the
 * how-to list, which it reaches through HowToActivity.instance.
 */
package com.norvofen.arpayoerjp.v2.howto;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.norvofen.arpayoerjp.R;
import com.norvofen.arpayoerjp.databinding.ActivityHowToDetailBinding;
import com.norvofen.arpayoerjp.v2.main.ActivityMain_v2;
import com.norvofen.util.PrefStore;

public class HowToDetailActivity extends AppCompatActivity {
    private ActivityHowToDetailBinding binding;

    /**
     * Taken from the static HowToActivity.instance in onCreate. It is null if that list was never
     * created.
     */
    private HowToActivity howToActivity;

    public void goFinish(View view) {
        finish();
    }

    public void goMain(View view) {
        PrefStore prefStore = new PrefStore(this);
        Intent intent = new Intent(this, ActivityMain_v2.class);
        intent.putExtra("totalData", prefStore.getString("totalData", ""));
        startActivity(intent);
        finish();
        // Finishing the list as well means neither how-to screen stays on the back stack behind
        // the main screen.
        if (howToActivity != null) howToActivity.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_how_to_detail);
        // Bundle.getInt returns 0 when the key is absent, so a missing index shows the first
        // image.
        int index = getIntent().getExtras().getInt("data");

        howToActivity = (HowToActivity) HowToActivity.instance;


        switch (index) {
            case 0:
                binding.imgDetail.setImageResource(R.drawable.how_to_detail_00);
                break;

            case 1:
                binding.imgDetail.setImageResource(R.drawable.how_to_detail_01);
                break;

            case 2:
                binding.imgDetail.setImageResource(R.drawable.how_to_detail_02);
                break;

            case 3:
                binding.imgDetail.setImageResource(R.drawable.how_to_detail_03);
                break;

            case 4:
                binding.imgDetail.setImageResource(R.drawable.how_to_detail_04);
                break;

            case 5:
                binding.imgDetail.setImageResource(R.drawable.how_to_detail_05);
                break;

            // Index 6 is the only case that also reveals the extra button image. An index below 0
            // or above 9 matches no case and leaves the layout's default image.
            case 6:
                binding.imgDetail.setImageResource(R.drawable.how_to_detail_07);
                binding.imgDetailButton.setVisibility(View.VISIBLE);
                binding.imgDetailButton.setImageResource(R.drawable.btn_how_to_07);
                break;

            case 7:
                binding.imgDetail.setImageResource(R.drawable.how_to_detail_08);
                break;

            case 8:
                binding.imgDetail.setImageResource(R.drawable.how_to_detail_09);
                break;

            // Index 9 has no image and closes the screen at once.
            case 9:
                finish();
                break;
        }



    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                // Back closes the screen with a slide-down exit animation before the default key
                // handling runs.
                overridePendingTransition(R.anim.slide_down, R.anim.slide_up);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
