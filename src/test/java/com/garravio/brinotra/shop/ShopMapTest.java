/*
 * Drives the mall map screen with native graphics on and checks what it draws by reading the
 * colour of map pixels at known coordinates. Each test opens the screen from the home tile through
 * open, which waits until the MapView reports ready. facilitiesByType switches the highlighted
 * facility type from the nearby-facilities popup. followMe feeds Wi-Fi scans through Screens.wifi
 * and watches the position marker and the floor label. The colour constants are the only expected
 * values the two tests share.
 */
package com.garravio.brinotra.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ToggleButton;

import com.garravio.brinotra.R;
import com.garravio.brinotra.park.Screens;
import com.garvotro.lib.map.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The mall map (home tile "地图导航"): facilities by type, and following me by the Wi-Fi fixes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopMapTest {

    /**
     * Opaque ARGB colours compared with Screens.pixel reads: CHOSEN is what a facility icon turns
     * to once its type is picked, and ME is what is expected at the user's place.
     */
    private static final int CHOSEN = 0xFFE53935, TOILET = 0xFF3A8A3A, ELEVATOR = 0xFF6A3AB0, ME = 0xFF1E88E5;

    /**
     * The activity comes back through the one-element array and the map as the return value, so
     * screen needs a length of at least 1. Waiting for isMapReady comes first because pixel reads
     * before it would see an undrawn view.
     */
    private static MapView open(ShopListMapActivity[] screen) throws Exception {
        screen[0] = Screens.tile("地图导航");
        final MapView map = screen[0].findViewById(R.id.mapView);
        Screens.waitClock("map ready", map::isMapReady);
        return map;
    }

    /** "附近的" → 洗手间 marks the toilets' icons, then 电梯 the elevators' instead (icons from common.svg). */
    @Test
    public void facilitiesByType() throws Exception {
        ShopListMapActivity[] screen = new ShopListMapActivity[1];
        final MapView map = open(screen);
        ShopListMapActivity a = screen[0];
        // F1's toilet (440..560, 370..560) and elevator (580..680, 370..460): each icon beside its area's centre
        Screens.waitClock("icons", () -> Screens.pixel(map, 510, 475) == TOILET);
        // Only the toilet pixel is polled: once it has its colour the icons are drawn, so the
        // elevator pixel can be asserted at once.
        assertEquals(ELEVATOR, Screens.pixel(map, 640, 425));
        // Picking a type from the popup closes the popup again and sets the label to that type's
        // title.
        a.findViewById(R.id.shoplist_nearpubliccon).performClick();
        assertTrue(a.findViewById(R.id.shoplist_nearpublicalert).isShown());
        a.findViewById(R.id.rd_public_toilet).performClick();
        assertEquals("附近洗手间", Screens.text(a, R.id.txt_nearpublic));
        assertFalse(a.findViewById(R.id.shoplist_nearpublicalert).isShown());
        // The toilet pick recolours only toilet icons; the elevator at (640, 425) keeps ELEVATOR.
        assertEquals(CHOSEN, Screens.pixel(map, 510, 475));
        assertEquals(ELEVATOR, Screens.pixel(map, 640, 425));
        a.findViewById(R.id.shoplist_nearpubliccon).performClick();
        a.findViewById(R.id.rd_public_elevator).performClick();
        assertEquals("附近电梯", Screens.text(a, R.id.txt_nearpublic));
        // A second pick replaces the first: toilets go back to TOILET and elevators take CHOSEN,
        // so only one type is highlighted at a time.
        assertEquals(TOILET, Screens.pixel(map, 510, 475));
        assertEquals(CHOSEN, Screens.pixel(map, 640, 425));
    }

    /** Follow me refused while Wi-Fi is off; on, my place by the fixes, down to B1 the map follows; off, it stays. */
    @Test
    public void followMe() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The scan is registered before the screen opens, so the first position after tracing
        // starts falls on F1 at (150, 300).
        Screens.wifi("0c:da:41:04:f3:30", -40); // beside shop 101 on F1 (150, 300)
        ShopListMapActivity[] screen = new ShopListMapActivity[1];
        final MapView map = open(screen);
        final ShopListMapActivity a = screen[0];
        ToggleButton trace = a.findViewById(R.id.btn_trace);

        // With Wi-Fi off the toggle stays unchecked and a dialog offers the settings. Wi-Fi is
        // turned back on before the next click.
        wifi.setWifiEnabled(false);
        trace.performClick();
        assertFalse(trace.isChecked());
        assertEquals("室内定位需要开启WiFi，是否去设置？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        wifi.setWifiEnabled(true);

        trace.performClick();
        assertTrue(trace.isChecked());
        // The marker is drawn only after a scan has been handled, so the pixel is polled rather
        // than read once.
        Screens.waitClock("me on F1", () -> Screens.pixel(map, 150, 300) == ME);
        Screens.wifi("0c:da:41:04:f4:42", -40); // walked down beside shop 105 on B1 (850, 300)
        // A B1 access point must switch the floor label, reload the map (isMapReady again) and
        // draw the marker at B1's spot, so all three are awaited in one condition.
        Screens.waitClock("the map follows to B1", () -> "B1".equals(Screens.text(a, R.id.txt_floor))
                && map.isMapReady() && Screens.pixel(map, 850, 300) == ME);

        // Once tracing is off, a scan back on F1 must not move the map.
        trace.performClick();
        assertFalse(trace.isChecked());
        Screens.wifi("0c:da:41:04:f3:30", -40);
        // Runs the main looper in 100 ms steps for about four seconds of real time, as long as the
        // walk down needed, before checking that the label still reads B1.
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // as long as the walk down took
        }
        assertEquals("B1", Screens.text(a, R.id.txt_floor));
    }
}
