/*
 * Tests the share screen opened from the More tab's 推荐给朋友 row. open() stores the mall id, taps the
 * row and returns the screen it started. The share text and link are loaded for that mall. The QR
 * image is decoded with ZXing and must hold the link. Each share button is then clicked, and the
 * content it handed to the share service is read reflectively. For an unknown mall id, the buttons
 * get no listeners.
 */
package com.garravio.brinotra.more;

import static com.braleno.ggsjc.Host.find;
import static com.braleno.ggsjc.ShellHost.home;
import static com.braleno.ggsjc.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.braleno.ggsjc.R;
import com.garravio.brinotra.sharedpreferences.LocalData;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** More → 推荐给朋友: the share text's link as a QR code, and the six share buttons through the share service. */
@RunWith(RobolectricTestRunner.class)
public class ShareAppAcitivity_v2Test {

    private static ShareAppAcitivity_v2 open(String mid) throws Exception {
        MainActivity main = home();
        // The stored mall id decides which mall's share text and link are loaded.
        new LocalData(main).setMid(mid);
        // Tab tag 4 is the More page.
        main.findViewById(R.id.home_tab).findViewWithTag(4).performClick();
        final View page = main.findViewById(R.id.main_more);
        Host.waitFor("the rows", () -> find(page, "推荐给朋友") != null);
        tap(page, "推荐给朋友");
        return Host.next(main);
    }

    @Test
    public void theQrCodeHoldsTheLinkAndEachButtonShares() throws Exception {
        final ShareAppAcitivity_v2 share = open("1");
        final ImageView code = share.findViewById(R.id.shareapp_code_v2);
        // The QR image is set only after the share text has loaded.
        Host.waitFor("the docs", () -> code.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] px = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the bitmap into one ARGB int per pixel, the form RGBLuminanceSource expects.
        bitmap.getPixels(px, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String link = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), px)))).getText();
        assertEquals("http://m.portal.example/app?mid=1", link);

        // The service is fetched by the same descriptor so its fields can be inspected after each
        // click.
        UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        int[] text = {R.id.shareapp_sina_v2, R.id.shareapp_tencent_v2, R.id.shareapp_email_v2, R.id.shareapp_sms_v2};
        for (int id : text) {
            // Clearing the content first means each assertion sees only what this click set.
            ReflectionHelpers.setField(service, "shareContent", null);
            share.findViewById(id).performClick();
            String content = ReflectionHelpers.getField(service, "shareContent");
            // The four text buttons share one message that starts with the app's blurb and ends
            // with the link.
            assertTrue(content, content.startsWith("我正在用「金桥购物中心」APP") && content.endsWith(link));
        }
        share.findViewById(R.id.shareapp_weixin_v2).performClick();
        // The WeChat button uses a fixed title and passes the link as the image's target URL.
        assertEquals("金桥购物中心APP：逛商场、领优惠，一手掌握", ReflectionHelpers.getField(service, "shareContent"));
        assertEquals(link, ((UMImage) ReflectionHelpers.getField(service, "shareMedia")).getTargetUrl());
        share.findViewById(R.id.shareapp_weixinfriend_v2).performClick();
        // The WeChat moments button sets yet another fixed text.
        assertEquals("分享到微信", ReflectionHelpers.getField(service, "shareContent"));
    }

    /** An unknown mall: the server's message, and the buttons stay inert. */
    @Test
    public void noDocsNoSharing() throws Exception {
        // The stored mall id persists, so finally resets it to 1 for other tests.
        try {
            ShareAppAcitivity_v2 share = open("9");
            Host.waitFor("the answer", () -> "商场不存在".equals(ShadowToast.getTextOfLatestToast()));
            // When the share text fails to load, no click listener is attached.
            assertFalse(share.findViewById(R.id.shareapp_sina_v2).hasOnClickListeners());
        } finally {
            new LocalData(RuntimeEnvironment.getApplication()).setMid("1");
        }
    }
}
