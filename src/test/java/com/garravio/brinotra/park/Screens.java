/*
 * Helpers for the parking, food and mall screen tests. They open home tiles, fake Wi-Fi scans, run
 * the app's clock, tap and read the indoor map, and read or change the backend's JSON. wifi
 * reaches into the location library's scan thread by reflection, because that thread outlives a
 * single test run. mallPark returns the old value so callers can restore it in finally.
 */
package com.garravio.brinotra.park;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;

import org.json.JSONObject;

/** The parking, food and mall pages' tests: finding and tapping what the screens show. */
public final class Screens {

    private Screens() {
    }

    /** A later start, on the home tab once the current mall is known. */
    public static MainActivity main() throws Exception {
        final MainActivity main = Host.main();
        // The home screen counts as ready once the mall's name is shown in left_text_2.
        Host.waitFor("the mall", () -> text(main, com.braleno.ggsjc.R.id.left_text_2).length() > 0);
        return main;
    }

    /** Taps the home tile named name and returns the screen it opens. */
    public static <T extends Activity> T tile(String name) throws Exception {
        final MainActivity main = main();
        // The tile appears only after the home data loads, so it is awaited before the tap.
        Host.waitFor("the home tile " + name, () -> view(main.getWindow().getDecorView(), name) != null);
        tap(main, name);
        return Host.next(main);
    }

    /** The access points the host's Wi-Fi scan hears: BSSID and level (dBm) pairs. */
    public static void wifi(Object... bssidLevel) throws Exception {
        java.util.List<android.net.wifi.ScanResult> list = new java.util.ArrayList<>();
        for (int i = 0; i < bssidLevel.length; i += 2) {
            // The arguments come in pairs of BSSID and dBm level, all on 2412 MHz. An odd count or
            // wrong types fail here.
            list.add(org.robolectric.shadows.ShadowScanResult.newInstance("mall", (String) bssidLevel[i], "", (Integer) bssidLevel[i + 1], 2412));
        }
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WIFI_SERVICE);
        // Sets the scan on the application's WifiManager, which the scanner picks up if it starts
        // during this run.
        org.robolectric.Shadows.shadowOf(wifi).setScanResults(list);
        try { // the location library's scanner keeps the Wi-Fi service of the run that first used it
            Object scanner = field(com.garvotro.lib.location.LocationMgr.getInstance(), "mScanThread");
            org.robolectric.Shadows.shadowOf((android.net.wifi.WifiManager) field(scanner, "mWifiManager")).setScanResults(list);
            android.os.Handler loop = (android.os.Handler) field(scanner, "mHandler"); // the host empties the main looper between runs
            // Queues another scan loop only when none is pending, so the scan never runs twice at
            // once.
            if (!loop.hasMessages(com.garvotro.lib.location.wifiScan.WifiScanThread.MSG_LOOP)) {
                loop.sendEmptyMessage(com.garvotro.lib.location.wifiScan.WifiScanThread.MSG_LOOP);
            }
        } catch (NullPointerException notYetStarted) {
            // it starts with this run's service
        }
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not ones from its
        // superclasses.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Like Host.waitFor, but the app's clock runs too (its delayed posts: location checks, map polling). */
    public static void waitClock(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds. Each check advances the main looper by 100 ms and then sleeps
        // 20 ms, which lets background threads answer.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            org.junit.Assert.assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** A finger's tap on the map at the map point (x, y). */
    public static void tapMap(com.garvotro.lib.map.MapView map, float x, float y) {
        android.graphics.Point p = map.mapPointToScreen(new android.graphics.PointF(x, y));
        long t = android.os.SystemClock.uptimeMillis();
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // DOWN and UP land at the same screen point 50 ms apart, which reads as a tap rather than
        // a drag.
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, p.x, p.y, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The colour the map draws at the map point (x, y), as its drawing thread would draw it. */
    public static int pixel(com.garvotro.lib.map.MapView map, float x, float y) {
        // Draws the whole view into a new bitmap, so the map must be laid out with a width and
        // height above zero.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(map.getWidth(), map.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        map.draw(new android.graphics.Canvas(bmp));
        android.graphics.Point p = map.mapPointToScreen(new android.graphics.PointF(x, y));
        // A point outside the view makes getPixel throw.
        return bmp.getPixel(p.x, p.y);
    }

    /** Sets a field of the mall's parking record in the stand-in; returns the old value. */
    public static Object mallPark(String key, Object value) throws Exception {
        JSONObject pm = record("parkMalls").getJSONObject("1");
        // Returns the old value so a test can restore it in finally; the record is changed in
        // place.
        Object old = pm.get(key);
        pm.put(key, value);
        return old;
    }

    /** The first view showing exactly this text, or null. */
    public static View view(View root, String text) {
        // Same search as Views.text: exact text, on shown views only, depth first.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = view(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the view showing this text. */
    public static void tap(Activity a, String text) {
        View v = view(a.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    public static String text(Activity a, int id) {
        // Returns an empty string while the view is missing, so it can be polled in waits.
        TextView v = a.findViewById(id); // "" until a row that holds it has come
        return v == null ? "" : v.getText().toString();
    }

    /** The stand-in's data table key. */
    public static org.json.JSONArray table(String key) throws Exception {
        // Returns the backend's live array, so anything written to it changes the data the app
        // reads.
        return Host.backend().array(key);
    }

    public static JSONObject record(String key) throws Exception {
        // Returns the live object stored under the key, for instance "parkMalls".
        return Host.backend().object(key);
    }
}
