/*
 * Tests the indoor car-park map through the map library, with real drawing so that pixel colours
 * can be read. Location comes from a faked Wi-Fi scan, so Screens.waitClock advances the app's
 * clock to let location checks and map loading run. The tests that change the mall's tt field put
 * the old value back in finally, because the backend data is shared.
 */
package com.garravio.brinotra.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.braleno.ggsjc.Host;
import com.garravio.brinotra.R;
import com.garvotro.lib.map.MapView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The car park's indoor map: save my space, find my car, the occupied spaces (through the map library). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParkIndoorTest {

    /** Located on B1 by the Wi-Fi scan: the map opens there; tap space B3, save, the car's map, pick it up. */
    @Test
    public void saveMySpotOnTheMapThenPickUpTheCar() throws Exception {
        // Starts the backend before signing in, so the session has a server to talk to.
        Host.backend();
        Host.signIn(RuntimeEnvironment.getApplication(), 0);
        // Two access points at -50 and -60 dBm give a fix on floor B1, which the save screen gets
        // as floorId "-1".
        Screens.wifi("0c:da:41:04:f4:40", -50, "0c:da:41:04:f4:41", -60);
        final ParkListActivityV2 park = Screens.tile("手机停车");
        Host.waitFor("mall park", () -> Screens.text(park, R.id.mallpark_name).length() > 0);
        park.findViewById(R.id.btnsavemyloc).performClick();
        // Locating is done with delayed posts, so the clock has to run before the save screen
        // opens.
        Screens.waitClock("located", () -> shadowOf(park).peekNextStartedActivity() != null);
        final ParkSaveMyIndoorLocActivity save = Host.next(park);
        assertEquals("-1", save.getIntent().getStringExtra("floorId"));
        final MapView map = save.findViewById(R.id.mapView);
        Screens.waitClock("map ready", map::isMapReady);
        assertEquals("B1停车场", Screens.text(save, R.id.text));

        // Map point (360, 465) falls on space B3. The tap is converted to screen coordinates
        // before it is dispatched.
        Screens.tapMap(map, 360, 465);
        assertEquals("当前车位 B1/B3", Screens.text(save, R.id.txtmyindoorloc));
        save.findViewById(R.id.btnsaveloc).performClick();
        Host.waitFor("saved", () -> shadowOf(save).peekNextStartedActivity() != null);
        // The saved record is the last entry in "parkLogs": type t 1, floor "-1", and x within 5
        // of the tapped point.
        JSONObject log = Screens.table("parkLogs").getJSONObject(Screens.table("parkLogs").length() - 1);
        assertEquals("B1/B3", log.getString("d"));
        assertEquals(1, log.getInt("t"));
        assertEquals("-1", log.getString("f"));
        assertEquals(360, log.getDouble("x"), 5);

        final ParkIndoorMapActivity car = Host.next(save);
        final MapView carMap = car.findViewById(R.id.mapView);
        Screens.waitClock("car map ready", carMap::isMapReady);
        assertEquals("B1/B3", Screens.text(car, R.id.txtmyindoorloc));
        // The car's mark is drawn once map polling has run, so the pixel is checked under
        // waitClock.
        Screens.waitClock("my car's mark", () -> Screens.pixel(carMap, 360, 465) == 0xFFE53935);
        car.findViewById(R.id.btn_getmycar).performClick();
        Host.waitFor("picked up", car::isFinishing);
        // lt is empty while the car is parked, and picking it up fills it in.
        assertFalse(log.getString("lt").isEmpty());
    }

    /** Plate lookups (two mistakes, then a car), the car's space in red on its floor's map; zoom. */
    @Test
    public void findMyCarByPlate() throws Exception {
        // tt is set to 2 for this test. The old value returned is put back in finally.
        Object tt = Screens.mallPark("tt", 2);
        try {
            final ParkListActivityV2 park = Screens.tile("手机停车");
            Host.waitFor("plate button", () -> park.findViewById(R.id.btnplategetcar).isShown());
            park.findViewById(R.id.btnplategetcar).performClick();
            final ParkPlateGetCarActivity plate = Host.next(park);
            android.widget.EditText cph = plate.findViewById(R.id.edparkplate);
            // "沪A12" is too short to be a plate, so it is refused by the app without a lookup.
            cph.setText("沪A12");
            Screens.tap(plate, "取车");
            assertEquals("请输入正确的车牌号", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            cph.setText("沪C00000");
            Screens.tap(plate, "取车");
            Host.waitFor("not found", () -> "抱歉，未能查出您爱车的位置！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            // The lookup accepts lower case and a dot, and finds the car in park "214".
            cph.setText("沪b.67890");
            Screens.tap(plate, "取车");
            final ParkPlateGetCarMapActivity found = Host.next(plate);
            assertEquals("214", found.getIntent().getStringExtra("parkId"));
            final MapView map = found.findViewById(R.id.mapView);
            Screens.waitClock("map ready", map::isMapReady);
            // The car's space at (490, 465) is red, and space B3 at (360, 465) is a different
            // colour.
            assertEquals(found.getResources().getColor(R.color.red_bg), Screens.pixel(map, 490, 465));
            assertTrue(Screens.pixel(map, 360, 465) != Screens.pixel(map, 490, 465));
            float zoom = map.getZoom();
            found.findViewById(R.id.btn_zoomin).performClick();
            // One zoom-in press doubles the zoom.
            assertEquals(zoom * 2, map.getZoom(), 0.01);
        } finally {
            Screens.mallPark("tt", tt);
        }
    }

    /** Occupancy view: spaces taken by card holders red, the others green; switch to F1 from the floor list. */
    @Test
    public void occupiedSpacesAndFloorSwitch() throws Exception {
        Object tt = Screens.mallPark("tt", 2);
        try {
            // An empty scan gives no location fix, so the count tile opens the map without a
            // floor.
            Screens.wifi();
            final ParkListActivityV2 park = Screens.tile("手机停车");
            Host.waitFor("plate button", () -> park.findViewById(R.id.btnplategetcar).isShown());
            park.findViewById(R.id.parkcountitem).performClick();
            Screens.waitClock("no fix", () -> shadowOf(park).peekNextStartedActivity() != null);
            final ParkSaveMyIndoorLocActivity view = Host.next(park);
            final MapView map = view.findViewById(R.id.mapView);
            Screens.waitClock("map ready", map::isMapReady);
            final int red = view.getResources().getColor(R.color.red_bg);
            // Spaces taken by card holders, at (230, 465) and (490, 465), are red; the free one at
            // (100, 465) is green.
            Screens.waitClock("occupied spaces", () -> Screens.pixel(map, 230, 465) == red);
            assertEquals(red, Screens.pixel(map, 490, 465));
            assertEquals(view.getResources().getColor(R.color.green_bg), Screens.pixel(map, 100, 465));

            view.findViewById(R.id.text).performClick();
            Screens.tap(view, "F1");
            // Switching floors reloads the map, so the test waits for the map to be ready and for
            // the title to read "F1".
            Screens.waitClock("floor F1", () -> map.isMapReady() && "F1".equals(Screens.text(view, R.id.text)));
        } finally {
            Screens.mallPark("tt", tt);
        }
    }
}
