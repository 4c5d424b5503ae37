/*
 * Robolectric tests of the mall event web page and its PointEvent JavaScript bridge. The location
 * system properties are set before each test and cleared after it. js() calls a bridge method by
 * reflection, as the page's script would. Scan results reach the page through receiveResult, and
 * its answers are read from dialogs, toasts and started activities.
 */
package com.garravio.brinotra.webview;

import static com.braleno.ggsjc.ShellHost.dialog;
import static com.braleno.ggsjc.Host.find;
import static com.braleno.ggsjc.ShellHost.home;
import static com.braleno.ggsjc.ShellHost.started;
import static com.braleno.ggsjc.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.movie.Page;
import com.garravio.brinotra.sharedpreferences.LocalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** The mall event page (PointEvent bridge) and the daily picks page (dailyPick bridge). */
@RunWith(RobolectricTestRunner.class)
public class MallEventWebViewActivityTest {

    @Before
    public void there() { // the phone's fix: at the mall
        System.setProperty("location.lat", "31.2681");
        System.setProperty("location.lng", "121.5901");
    }

    @After
    public void away() {
        // System properties are shared by the whole JVM, so they are cleared for the tests that
        // run after these.
        System.clearProperty("location.lat");
        System.clearProperty("location.lng");
    }

    /** Calls the page's JavaScript bridge as the page's script would. */
    static void js(Activity page, int web, String bridge, String method, String... args) throws Exception {
        // Fetches the object registered under the bridge name on the page's WebView.
        Object o = shadowOf((WebView) page.findViewById(web)).getJavascriptInterface(bridge);
        // Every declared method with that name and as many parameters as there are args is
        // invoked. setAccessible allows non-public ones, and all args are passed as strings.
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(o, (Object[]) args);
            }
        }
        Host.waitFor("the page's call", () -> true);
    }

    private static void collect(View v, int id, java.util.List<View> out) {
        // Depth-first, in layout order: the view itself is checked before its children, at any
        // depth.
        if (v.getId() == id) out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** Home's hot item "扫码集积分" opens the event page; scan a shop's code from it; its links open modules. */
    @Test
    public void eventPageScansAShopsCodeAndOpensModules() throws Exception {
        MainActivity main = home();
        Host.signIn(main, 0);
        java.util.List<View> hot = new java.util.ArrayList<>();
        Host.waitFor("hot items", () -> {
            // Cleared on each poll, so the count of 5 comes from a single pass rather than adding
            // up across polls.
            hot.clear();
            collect(main.findViewById(com.braleno.ggsjc.R.id.recommend_layout), com.braleno.ggsjc.R.id.recommend_img, hot);
            return hot.size() == 5;
        });
        ((View) hot.get(2).getParent()).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        MallEventWebViewActivity page = Robolectric.buildActivity(MallEventWebViewActivity.class, open).setup().get();
        assertEquals("扫码集积分", ((TextView) page.findViewById(R.id.text)).getText().toString());
        // Fetches the page's HTML for its url and this body, to check that the script calls the
        // scan bridge.
        String html = Page.post(open.getStringExtra("url"), "_at=35&type=1&mid=1&id=1&m=10001&lat=31.2681&lng=121.5901");
        assertTrue(html.contains("PointEvent.scanQR()"));

        js(page, R.id.webview, "PointEvent", "scanQR");
        Intent scan = shadowOf(page).getNextStartedActivity();
        assertEquals("com.garravio.brinotra.qr.CaptureActivity", scan.getComponent().getClassName());
        // A shop code with m=2004 whose validity range covers the present. The answer dialog gives
        // the points and a link to the shop.
        shadowOf(page).receiveResult(scan, 1234, new Intent().putExtra("str",
                "http://api.shopping-center.example/qr?m=2004&mid=1&peid=1&sid=102&st=2015-01-01&et=2099-12-31"));
        Host.waitFor("the code's answer", () -> find(dialog(), "进入商户详情") != null);
        assertNotNull(find(dialog(), "扫码成功，获得20积分"));
        tap(dialog(), "进入商户详情");
        // The shop details open with sid 102, taken from the scanned code.
        assertEquals(102, shadowOf(page).getNextStartedActivity().getIntExtra("sid", 0));

        js(page, R.id.webview, "PointEvent", "openModule", "1");
        assertEquals("ShopListActivityV2", started(page));
        js(page, R.id.webview, "PointEvent", "openModule", "2"); // the activities: the page closes, home opens them
        assertTrue(page.isFinishing());
        // The closed page's result is handed to main, which then starts the activities list.
        shadowOf(main).receiveResult(open, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("ActivitiesList", started(main));
    }

    /** A mall without an indoor map says so; a code scanned twice gives no second points. */
    @Test
    public void noIndoorMapNoMapAndNoPointsTwice() throws Exception {
        // Mall 2 is set before home opens, so the page runs for that mall and user 1.
        new LocalData(RuntimeEnvironment.getApplication()).setMid("2");
        MainActivity main = home();
        Host.signIn(main, 1);
        Intent open = new Intent(main, MallEventWebViewActivity.class).putExtra("url", "http://m.portal.example/event?id=1")
                .putExtra("id", 1).putExtra("n", "扫码集积分");
        MallEventWebViewActivity page = Robolectric.buildActivity(MallEventWebViewActivity.class, open).setup().get();
        // Module 6 in a mall without an indoor map only shows a toast.
        js(page, R.id.webview, "PointEvent", "openModule", "6");
        assertEquals("商场暂无室内地图", ShadowToast.getTextOfLatestToast());
        // The same shop code is scanned twice, each time answering the scanner intent that scanQR
        // started. The last toast says the points were already given.
        for (int i = 0; i < 2; i++) {
            js(page, R.id.webview, "PointEvent", "scanQR");
            shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), 1234, new Intent().putExtra("str",
                    "http://api.shopping-center.example/qr?m=2004&mid=1&peid=1&sid=101&st=2015-01-01&et=2099-12-31"));
        }
        Host.waitFor("already scanned", () -> "已积过分".equals(ShadowToast.getTextOfLatestToast()));
    }
}
