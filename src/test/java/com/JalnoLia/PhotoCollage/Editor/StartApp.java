/*
 * Polls up to 100 times, each round sleeping 50 ms and advancing the main looper 200 ms, until the
 * splash starts an activity; if none starts, next stays null. It then builds that activity from
 * the same intent, draws its decor view into an ARGB bitmap and saves it as PNG.
 */
package com.JalnoLia.PhotoCollage.Editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a launcher would: SplashActivity first, then whatever it opens once its delay
 * has passed. Prints the activity now in front and writes a picture of its window to
 * target/start.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("In front after SplashActivity: " + next.getComponent().getShortClassName());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building from the started intent hands its extras to MainActivity, as a launch from the
        // splash would.
        Activity front = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        View root = front.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size after setup; the quality 100 is ignored
        // for PNG, which is lossless.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
