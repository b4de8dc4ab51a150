/*
 * Points the app's ping, download and upload at local endpoints through system properties before
 * the activity starts, then sets a clean connected state with resetApp and wifi. Main-looper time
 * and wall-clock time advance together, so both the animations and the background transfers make
 * progress. Each capture draws the decor view into a bitmap.
 */
package freewifi.freewifispeedtest;

import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * Starts the app as a user would, on Wi-Fi, with the stub server for download and upload and
 * 127.0.0.1 as the ping host: `mvn test -Dtest=StartApp`. It presses Start, then opens History
 * and Details, and writes each screen to target/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StartApp {
    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(500_000, 0);
        System.setProperty("freewifi.ping.host", "127.0.0.1");
        System.setProperty("freewifi.download.url", server.url());
        System.setProperty("freewifi.upload.url", server.url());
        NetworkState.resetApp();
        NetworkState.wifi();

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        runFor(3000);
        screenshot(activity, "home");

        activity.findViewById(R.id.begin).performClick();
        // Waits up to 300 steps of 100 ms, about 30 s, for the Rating toast that ends a run. If
        // the toast never comes, the test still goes on to the screenshot.
        for (int i = 0; i < 300 && !activity.getString(R.string.Rating).equals(ShadowToast.getTextOfLatestToast()); i++) {
            runFor(100);
        }
        // One more second lets the last on-screen updates settle before the capture.
        runFor(1000);
        screenshot(activity, "home-result");

        activity.findViewById(R.id.tab_history).performClick();
        runFor(500);
        screenshot(activity, "history");

        activity.findViewById(R.id.tab_details).performClick();
        runFor(500);
        screenshot(activity, "details");
        server.stop();
    }

    /** Lets the app run about as long in real time as on its own clock. */
    private static void runFor(long millis) throws InterruptedException {
        // Steps in 50 ms slices and sleeps the same 50 ms after each, so 3000 gives 60 slices. A
        // value that is not a multiple of 50 rounds up: 120 runs 0, 50 and 100, which is 150 ms.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void screenshot(MainActivity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out decor view, so the image follows the screen
        // set in @Config. A zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }
}
