/*
 * Drives the QR scanner end to end. scan() taps the home header's scan button and builds the
 * CaptureActivity from the started intent. It then feeds the camera preview an all-zero frame
 * followed by a frame built from a generated code, and hands the activity's result back to the
 * home screen. The tests check what home does with the decoded text: points and a dialog for an
 * event code, the browser or the code screen for a link or plain text, and a refusal or the shop
 * screen depending on the query's parameters.
 */
package com.garravio.brinotra.qr;

import static com.braleno.ggsjc.ShellHost.dialog;
import static com.braleno.ggsjc.Host.find;
import static com.braleno.ggsjc.ShellHost.home;
import static com.braleno.ggsjc.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.braleno.ggsjc.R;
import com.garravio.brinotra.shop.ShopDetailsActivity_v2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The home header's scan button, the camera's frames decoded, and the mall code's answer. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * Scanned twice in one test; the second scan must leave the points unchanged.
     */
    private static final String EVENT = "http://api.shopping-center.example/qr?m=2004&mid=1&peid=1&sid=101"
            + "&st=2015-01-01&et=2099-12-31";

    /** Scans text from the home header: the camera shows a blank frame, then the code; the result goes home. */
    private static void scan(MainActivity main, String text) throws Exception {
        main.findViewById(R.id.new_share).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // The camera is a private field, read by reflection so the preview callback can be driven.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        final Camera camera = (Camera) field.get(capture);
        Bitmap code = new QRCode().create2DCode(text, 240, 240);
        Camera.Parameters p = camera.getParameters();
        // The preview size matches the 240 by 240 code bitmap, so the frame buffers below fit it.
        p.setPreviewSize(code.getWidth(), code.getHeight());
        camera.setParameters(p);
        int[] argb = new int[code.getWidth() * code.getHeight()];
        // An NV21 frame is width×height×3/2 bytes: 240×240 gives 57600 luminance bytes plus 28800
        // chroma bytes, 86400 in all.
        byte[] blank = new byte[argb.length * 3 / 2];
        shadowOf(camera).invokePreviewCallback(blank);
        // Waits until the blank frame has been handled: the activity is still open and its
        // decoding flag is false again.
        Host.waitFor("a blank frame", () -> !capture.isFinishing() && !(Boolean) field("decoding", capture));
        code.getPixels(argb, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        byte[] nv21 = new byte[blank.length];
        // The luminance plane takes each pixel's low byte, its blue channel, which for a
        // black-and-white code is its brightness; chroma bytes of 128 carry no colour.
        for (int i = 0; i < nv21.length; i++) nv21[i] = i < argb.length ? (byte) (argb[i] & 0xff) : (byte) 128;
        shadowOf(camera).invokePreviewCallback(nv21);
        Host.waitFor("the code", capture::isFinishing);
        assertEquals(1234, shadowOf(capture).getResultCode());
        // The result is delivered to main by hand, for the intent it started.
        shadowOf(main).receiveResult(intent, 1234, shadowOf(capture).getResultIntent());
    }

    /**
     * Reads a private field by name, declared on o's own class.
     */
    private static Object field(String name, Object o) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void scanningAnEventCodeGivesPointsAndOpensTheEventOrShop() throws Exception {
        MainActivity main = home();
        Host.signIn(main, 0);
        final JSONObject user = Host.backend().data().getJSONArray("users").getJSONObject(0);
        // optInt gives 0 if the user has no point field.
        int points = user.optInt("point");
        scan(main, EVENT);
        Host.waitFor("the event's answer", () -> find(dialog(), "进入活动详情") != null);
        assertNotNull(find(dialog(), "扫码成功，获得20积分"));
        // The backend updates the user's JSON record in place, so the same object shows the 20
        // points.
        assertEquals(points + 20, user.optInt("point"));
        tap(dialog(), "进入活动详情");
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals("http://m.portal.example/event?id=1", event.getStringExtra("url"));
        assertEquals(1, event.getIntExtra("id", 0));

        scan(main, EVENT);
        Host.waitFor("already scanned", () -> "已积过分".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(points + 20, user.optInt("point"));
    }

    /** A web link (whatever its host begins with) opens the browser; plain text opens the code's own screen. */
    @Test
    public void aWebLinkOpensTheBrowserAndTextTheCodeScreen() throws Exception {
        MainActivity main = home();
        scan(main, "http://m.portal.example/help");
        Intent web = shadowOf(main).getNextStartedActivity();
        // A link opens as ACTION_VIEW with the scanned text as its data.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://m.portal.example/help", web.getDataString());
        scan(main, "VIP day 2015");
        assertEquals(QRCodeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A 2004 code without its shop is refused; a shop code opens the shop. */
    @Test
    public void aCodeWithoutItsShopIsRefused() throws Exception {
        MainActivity main = home();
        // The event code's form without sid.
        scan(main, "http://api.shopping-center.example/qr?m=2004&mid=1&peid=1");
        assertEquals("请扫描正确的二维码！", ShadowToast.getTextOfLatestToast());
        scan(main, "http://api.shopping-center.example/qr?m=2002&mid=1&sid=102");
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopDetailsActivity_v2.class.getName(), shop.getComponent().getClassName());
        // The sid from the query goes into the shop screen's extra.
        assertEquals(102, shop.getIntExtra("sid", 0));
    }
}
