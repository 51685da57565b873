/*
 * Shows a grid of how-to images and opens a detail screen for whichever one is tapped. onCreate
 * tints the status bar on Lollipop and later, inflates the layout through data binding, and stores
 * itself in the static instance. It then gives each grid child a click listener that passes that
 * child's position to HowToDetailActivity.
 */
package com.norvofen.arpayoerjp.v2.howto;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.norvofen.arpayoerjp.R;
import com.norvofen.arpayoerjp.databinding.ActivityHowToBinding;

public class HowToActivity extends AppCompatActivity {
    private ActivityHowToBinding binding;
    /**
     * Set in onCreate so HowToDetailActivity can finish this screen from goMain. It holds the last
     * created instance and is never cleared here.
     */
    public static Activity instance;
    public void goFinish(View view) {
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor("#52bd1f"));
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_how_to);

        instance = this;

        // Every grid child is cast to ImageView, so a child of any other type would throw
        // ClassCastException. The loop position becomes the detail index: the third image, i = 2,
        // sends 2.
        int childCount = binding.gridHowTo.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final int index = i;
            ImageView howToImage = (ImageView) binding.gridHowTo.getChildAt(i);
            howToImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HowToActivity.this, HowToDetailActivity.class);
                    intent.putExtra("data", index);
                    startActivity(intent);
                    overridePendingTransition(R.anim.stay, R.anim.slide_up);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes this activity and the ones below it in the task that share its
                // affinity, and then the default key handling still runs.
                android.support.v4.app.ActivityCompat.finishAffinity(HowToActivity.this);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
