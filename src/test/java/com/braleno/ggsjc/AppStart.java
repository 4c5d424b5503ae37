/*
 * Drives two launches of the app in a single test and saves the screens each one reaches as PNG
 * files. A run builds the splash activity and advances the main looper past its delay. It then
 * follows each activity the app asks for through Host.next, and saves the last screen once the
 * home data has arrived. The intro step is taken only when the splash hands over to
 * FristLoginActivity, so the same run works whether or not the app still shows the intro.
 */
package com.braleno.ggsjc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The README's start: runs the app from its launcher under Robolectric, with the backend stand-in up, as a first
 * and as a later start, and writes each screen reached to target/screens/ as a PNG named after its activity.
 * It does the host's part only: it starts the activities that the app asks for, and flings through the intro.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Host.backend runs before either launch, so the backend is up and any leftovers of an
        // earlier test are cleared first.
        Host.backend();
        run("first");
        run("later");
    }

    private void run(String which) throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        save(which, screen);
        // The splash waits on the main looper, and idling 2000 ms of simulated time lets that wait
        // end, so a start request is queued for Host.next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        screen = Host.next(screen);
        if (screen instanceof FristLoginActivity) {
            save(which, screen);
            Host.throughIntro((FristLoginActivity) screen);
            screen = Host.next(screen);
        }
        // The mall's name fills in only after a network answer, so non-empty text means the home
        // screen has loaded.
        final TextView name = screen.findViewById(R.id.left_text_2);
        Host.waitFor("the mall's name", () -> name.getText().length() > 0);
        Thread.sleep(500); // the pictures of the home page
        shadowOf(Looper.getMainLooper()).idle();
        save(which, screen);
    }

    private static void save(String which, Activity activity) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The decor view was laid out by setup; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The screens system property overrides the output directory, and the assertion fails the
        // test when the directory can neither be found nor created.
        File dir = new File(System.getProperty("screens", "target/screens"));
        assertTrue(dir.isDirectory() || dir.mkdirs());
        // Files come out as, for example, first-SplashActivity.png and later-SplashActivity.png,
        // so the two runs never overwrite each other.
        File file = new File(dir, which + "-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
