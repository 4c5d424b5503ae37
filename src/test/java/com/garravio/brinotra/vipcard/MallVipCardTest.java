/*
 * Robolectric tests of the member card screen and the screens it opens: the card face, refresh,
 * unbind, QR, applying for a card, binding one, check-in scanning, instructions and the member
 * info form. Each test starts from card(), which opens home for a user, taps the member tile and
 * waits for the loading page to hide. Tests read and edit backend rows through row(). User 0 has a
 * card and user 1 has none. Forms are filled by setting their fields and clicking submit. Their
 * result is then fed to the card screen with receiveResult, because Robolectric does not deliver
 * results between activities by itself.
 */
package com.garravio.brinotra.vipcard;

import static com.braleno.ggsjc.Host.find;
import static com.garravio.brinotra.VipShopHost.row;
import static com.braleno.ggsjc.Host.tap;
import static com.garravio.brinotra.VipShopHost.waitText;
import static com.garravio.brinotra.VipShopHost.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.VipShopHost;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.vipcard.xyh.ModifyVipCardInfo;
import com.garravio.brinotra.webview.MallVipCardInstructionsWebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MallVipCardTest {

    @Rule
    public VipShopHost host = new VipShopHost();

    /** Home → the "会员福利" tile → the card screen, once the stand-in's answer is shown. */
    static MallVipCardMainActivity card(int user) throws Exception {
        MainActivity main = VipShopHost.home(user);
        tap(main.findViewById(com.braleno.ggsjc.R.id.item), "会员福利");
        final MallVipCardMainActivity card = Host.next(main);
        // The loading page turning GONE marks the backend's answer as shown; tests read the card's
        // texts only after this.
        Host.waitFor("card", () -> card.findViewById(R.id.loadingpage).getVisibility() == View.GONE);
        return card;
    }

    /**
     * Returns the view's visibility constant, for comparing with View.GONE or View.VISIBLE.
     */
    private static int shown(MallVipCardMainActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** The card face with the stand-in's points and level, and the buttons its flags show. */
    @Test
    public void myCardShowsFaceAndButtons() throws Exception {
        MallVipCardMainActivity a = card(0);
        assertEquals("No.88010001", ((TextView) a.findViewById(R.id.mall_vipcard_id)).getText().toString());
        assertEquals("积分：500", ((TextView) a.findViewById(R.id.mall_vipcard_score)).getText().toString());
        assertEquals("普通卡", ((TextView) a.findViewById(R.id.mall_vipcard_cardlevel)).getText().toString());
        assertEquals("小林", ((TextView) a.findViewById(R.id.mall_vipcard_username)).getText().toString());
        // With a card bound, apply and bind are hidden while unbind and gift exchange are shown.
        assertEquals(View.GONE, shown(a, R.id.apply));
        assertEquals(View.GONE, shown(a, R.id.bind));
        assertEquals(View.VISIBLE, shown(a, R.id.unbind));
        assertEquals(View.VISIBLE, shown(a, R.id.giftexchange));
    }

    /** Refresh reads the points the stand-in holds now (a receipt added 56 since). */
    @Test
    public void refreshShowsNewPoints() throws Exception {
        MallVipCardMainActivity a = card(0);
        // The user's points are raised in the backend row before the refresh. The screen can only
        // show 1056 by reading them again, and the card level moves up with them.
        row("users", "u", "10001").put("point", 1056);
        a.findViewById(R.id.refresh).performClick();
        waitToast("积分刷新成功");
        assertEquals("积分:1056", ((TextView) a.findViewById(R.id.mall_vipcard_score)).getText().toString());
        assertEquals("银卡", ((TextView) a.findViewById(R.id.mall_vipcard_cardlevel)).getText().toString());
    }

    /** Unbind after the confirm dialog; the card is gone and the member-only buttons refuse. */
    @Test
    public void unbindRemovesTheCard() throws Exception {
        MallVipCardMainActivity a = card(0);
        a.findViewById(R.id.unbind).performClick();
        // The confirm button is found by its text inside the latest dialog's decor view.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认解除");
        waitToast("成功解除会员卡绑定");
        // The apply button turning visible marks the reload after unbinding. The backend then
        // holds no card row for the user.
        Host.waitFor("no card", () -> a.findViewById(R.id.apply).getVisibility() == View.VISIBLE);
        assertNull(row("vipCards", "u", "10001"));
        assertEquals(View.VISIBLE, shown(a, R.id.mall_vipcard_nocard));
        // Gift exchange now only shows a refusal toast and starts no activity.
        a.findViewById(R.id.giftexchange).performClick();
        waitToast("您还不是商场会员，请先开通或绑定会员卡！");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The card face opens the counter QR of the stand-in's card code. */
    @Test
    public void cardFaceOpensQr() throws Exception {
        MallVipCardMainActivity a = card(0);
        a.findViewById(R.id.vipcard_con).performClick();
        final MallVipCardQRActivity qr = Host.next(a);
        // The wait accepts either the img or the qr view, and passes once one of them is an
        // ImageView holding a BitmapDrawable.
        Host.waitFor("qr", () -> {
            for (int id : new int[] {R.id.img, R.id.qr}) {
                View v = qr.findViewById(id);
                if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) return true;
            }
            return false;
        });
    }

    /** A user without a card applies for an e-card; the card screen then shows it and offers sharing. */
    @Test
    public void applyForECard() throws Exception {
        MallVipCardMainActivity a = card(1);
        assertEquals(View.VISIBLE, shown(a, R.id.apply));
        a.findViewById(R.id.apply).performClick();
        MallRegisterVIPActivityV2 reg = Host.next(a);
        ((EditText) reg.findViewById(R.id.name_input)).setText("小周");
        ((EditText) reg.findViewById(R.id.phone_input)).setText("1380000000");
        ((EditText) reg.findViewById(R.id.paper_input)).setText("310101199002021234");
        ((TextView) reg.findViewById(R.id.birthday_input)).setText("1990-2-2");
        // The first submit has a ten-digit phone, so the form sets an error on the phone field.
        // The eleven-digit number typed next is accepted.
        reg.findViewById(R.id.get_card_lin).performClick();
        assertEquals("请填正确的手机号!", ((EditText) reg.findViewById(R.id.phone_input)).getError().toString());
        ((EditText) reg.findViewById(R.id.phone_input)).setText("13800000002");
        reg.findViewById(R.id.get_card_lin).performClick();
        waitToast("恭喜您，注册会员卡成功！");
        // The birthday typed without leading zeros is stored zero-padded in the new card row for
        // user 10002.
        assertEquals("1990-02-02", row("vipCards", "u", "10002").getString("b"));
        // The form's result code and intent are passed by hand. The card screen then reloads to
        // show the new card number and opens a dialog.
        shadowOf(a).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        waitText(a, "No.88010002");
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    /** Bind a physical card; its points join the user's and a wrong phone is refused. */
    @Test
    public void bindPhysicalCard() throws Exception {
        MallVipCardMainActivity a = card(1);
        a.findViewById(R.id.bind).performClick();
        MallBindVIPActivityV2 bind = Host.next(a);
        ((EditText) bind.findViewById(R.id.name_input)).setText("小周");
        ((EditText) bind.findViewById(R.id.phone_input)).setText("13800000009");
        ((EditText) bind.findViewById(R.id.card_input)).setText("310101199002021234");
        ((EditText) bind.findViewById(R.id.vip_card_input)).setText("66000001");
        // The first bind uses a phone that does not match card 66000001, so the backend refuses it
        // with a toast. The second bind uses the matching phone.
        bind.findViewById(R.id.ban_card_lin).performClick();
        waitToast("手机号与会员卡卡号不匹配");
        ((EditText) bind.findViewById(R.id.phone_input)).setText("13800000002");
        bind.findViewById(R.id.ban_card_lin).performClick();
        waitToast("恭喜您，绑定会员卡成功！");
        shadowOf(a).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        waitText(a, "No.66000001");
        // After binding, the card shows 320 points.
        assertEquals("积分：320", ((TextView) a.findViewById(R.id.mall_vipcard_score)).getText().toString());
    }

    /** Check-in opens the scanner; a till receipt's code earns its points once. */
    @Test
    public void scanReceiptEarnsPoints() throws Exception {
        MallVipCardMainActivity a = card(0);
        a.findViewById(R.id.checkin).performClick();
        // Check-in only starts the scanner. Its result is then delivered by hand, with a str extra
        // carrying the receipt's QR text.
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, 1234, new Intent().putExtra("str",
                "http://api.shopping-center.example/qr?m=2001&d=MK_02010000016"));
        // The toast reports 56 points for a 56.00 spend, and the backend moves user 10001 from 500
        // to 556 points.
        waitToast("亲，您在星光咖啡消费56.00元，将获得56积分！");
        assertEquals(556, row("users", "u", "10001").getInt("point"));
    }

    /** The instructions page shows the mall's card text. */
    @Test
    public void instructionsShowMallText() throws Exception {
        MallVipCardMainActivity a = card(0);
        a.findViewById(R.id.info).performClick();
        MallVipCardInstructionsWebViewActivity info = Host.next(a);
        assertEquals("会员卡说明", ((TextView) info.findViewById(R.id.text)).getText().toString());
    }

    /** A group-2 mall: the card's "修改" opens the member info, filled from the card; a save is there when it opens again. */
    @Test
    public void groupMallCardInfoIsKept() throws Exception {
        // The card row for user 10002 in mall 4 is added, and the local mall id set to 4, before
        // the card screen opens, so the screen loads that card.
        Host.backend().array("vipCards").put(new org.json.JSONObject().put("u", "10002").put("mid", "4").put("cn", "88040001").put("t", "13800000002"));
        new com.garravio.brinotra.sharedpreferences.LocalData(org.robolectric.RuntimeEnvironment.getApplication()).setMid("4");
        MallVipCardMainActivity a = card(1);
        a.findViewById(R.id.modify).performClick();
        final ModifyVipCardInfo info = Host.next(a);
        // The form is filled from the card's phone. The test waits for it before editing, or the
        // load could overwrite the edits.
        Host.waitFor("the form", () -> "13800000002".equals(((TextView) info.findViewById(R.id.mobile_text)).getText().toString()));
        ((EditText) info.findViewById(R.id.address_text)).setText("长宁区虹桥路1号");
        // The profession is chosen by opening its row and tapping the option's text inside
        // radio_lin.
        info.findViewById(R.id.profession_rel).performClick();
        tap(info.findViewById(R.id.radio_lin), "公司职员");
        // new_share saves the form, and the form finishing marks the save as done.
        info.findViewById(R.id.new_share).performClick();
        Host.waitFor("saved", info::isFinishing);
        // Reopening must show the saved address and profession, which proves they were stored and
        // not only kept on screen.
        a.findViewById(R.id.modify).performClick();
        final ModifyVipCardInfo again = Host.next(a);
        Host.waitFor("the saved form", () -> "长宁区虹桥路1号".equals(((TextView) again.findViewById(R.id.address_text)).getText().toString()));
        assertEquals("公司职员", ((TextView) again.findViewById(R.id.profession_text)).getText().toString());
    }

    /** Without a card: the member-only taps refuse; the apply form checks its fields before sending. */
    @Test
    public void noCardRefusesAndFormsCheckFields() throws Exception {
        MallVipCardMainActivity a = card(1);
        // Without a card, check-in, the points log and the card face start no activity.
        for (int id : new int[] {R.id.checkin, R.id.pointlog, R.id.vipcard_con}) {
            a.findViewById(id).performClick();
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        a.findViewById(R.id.apply).performClick();
        MallRegisterVIPActivityV2 reg = Host.next(a);
        ((EditText) reg.findViewById(R.id.name_input)).setText("");
        reg.findViewById(R.id.get_card_lin).performClick();
        assertEquals("用户名不能为空!", ((EditText) reg.findViewById(R.id.name_input)).getError().toString());
        a.findViewById(R.id.bind).performClick();
        MallBindVIPActivityV2 bind = Host.next(a);
        ((EditText) bind.findViewById(R.id.name_input)).setText("小周");
        ((EditText) bind.findViewById(R.id.phone_input)).setText("13800000002");
        ((EditText) bind.findViewById(R.id.card_input)).setText("310101199002021234");
        // An empty card number sets an error on its field, and no card row exists for user 10002
        // afterwards.
        bind.findViewById(R.id.ban_card_lin).performClick();
        assertEquals("卡号不能为空", ((EditText) bind.findViewById(R.id.vip_card_input)).getError().toString());
        assertTrue(row("vipCards", "u", "10002") == null);
    }
}
