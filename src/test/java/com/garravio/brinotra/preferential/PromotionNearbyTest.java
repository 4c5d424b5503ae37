/*
 * Opens the promotions screen with Wi-Fi readings already set, so a location arrives and the list
 * is sorted by distance. The test then checks the first row's id and its distance label. halfSpeed
 * polls its condition until it holds. Each round moves the main looper on by 50 ms and also sleeps
 * 100 ms of real time, so work on the location library's own thread can finish. It gives up after
 * 15 real seconds.
 */
package com.garravio.brinotra.preferential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.movie.Views;
import com.garravio.brinotra.park.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/** With an indoor fix (its own JVM: the location library keeps its state for the run). */
@RunWith(RobolectricTestRunner.class)
public class PromotionNearbyTest {

    /** Idles with the app's clock at half the real speed, as the indoor fix comes from the location library's own thread. */
    private static void halfSpeed(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is in wall-clock time, because the location result does not come from the
        // looper's own clock.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(100);
        }
    }

    /** Located indoors near the fashion shop, the list shows metres and the nearest first. */
    @Test
    public void nearestFirstWhenLocated() throws Exception {
        // Two access points with their signal levels, set before the home screen opens so the
        // first locate already sees them.
        Screens.wifi("0c:da:41:04:f3:32", -40, "0c:da:41:04:f3:31", -75);
        MainActivity main = Host.main();
        Views.tap(main, "找优惠");
        PreferentialActivity promos = Host.next(main);
        ListView list = PromotionTest.list(promos);
        // The five promotions plus the footer row, which the adapter counts as an item.
        halfSpeed("located", () -> list.getAdapter().getCount() == 5 + 1);
        // Nearest first means promotion 603 leads once the device is located.
        assertEquals(603, PromotionTest.id(list, 0));
        TextView metres = list.getAdapter().getView(0, null, list).findViewById(R.id.distance);
        // The distance is digits followed by 米, for example "35米".
        assertTrue(metres.getText().toString().matches("\\d+米"));
    }
}
