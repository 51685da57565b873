package com.norvofen.arpayoerjp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (the host's part, not a test): with the replacement server on its sample seed, launches
 * ActivityIntro, runs the app until the intro hands over, prints the activity reached and the texts on its
 * screen, and saves that screen as target/start.png. Run: mvn -B test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        Activity intro = Robolectric.buildActivity(ActivityIntro.class).setup().get();
        Intent next = waitForStart();
        Activity reached = Robolectric.buildActivity(Class.forName(className(next)).asSubclass(Activity.class), next).setup().get();
        View screen = reached.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("reached: " + reached.getClass().getName() + (intro.isFinishing() ? " (intro finished)" : ""));
        System.out.println("texts: " + texts(screen));
        System.out.println("screen: target/start.png");
    }
}
