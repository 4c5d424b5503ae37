/*
 * Robolectric tests of the user's groupon coupons, reached from the my_groupon_layout_v2 row on
 * the home screen. They cover the unused, expired and history tabs, one coupon's detail, a
 * combination set and a refund. Coupons are found by cid in a tab's adapter, and a row tap starts
 * the coupon's screen for result, which nextForResult returns. Backend records in grouponCoupons
 * and grouponDeals are read to check that a refund changes the coupon and returns stock.
 */
package com.garravio.brinotra.user.groupon;

import static com.garravio.brinotra.groupon.GrouponHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.braleno.ggsjc.Host;
import com.garravio.brinotra.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyGrouponTicketsTest {

    /** The coupon tab (frame) of user i's coupons, with the row of coupon cid shown. */
    private static ListView coupons(MyGrouponTicketsMainActivity main, int frame, final int cid) throws Exception {
        // idle runs first, and the wait then holds until the cid is in the list, so callers can
        // look up its row straight away.
        idle();
        final ListView list = rows(main.findViewById(frame), R.id.list, 1);
        Host.waitFor("coupon " + cid, () -> position(list, cid) >= 0);
        return list;
    }

    private static int position(ListView list, int cid) {
        // Returns -1 when no item has that cid; optInt gives 0 for an item without one.
        for (int i = 0; i < count(list); i++) if (((JSONObject) list.getAdapter().getItem(i)).optInt("cid") == cid) return i;
        return -1;
    }

    /** Opens the coupon cid of a tab, as its row tap does. */
    private static <T extends Activity> T open(MyGrouponTicketsMainActivity main, ListView list, int cid) throws Exception {
        // position is not checked here, so the cid must already be in the list, as coupons
        // ensures.
        list.performItemClick(null, position(list, cid), 0);
        // A fresh int[1] is passed, so the request code is discarded; tests that need it call
        // nextForResult themselves.
        return nextForResult(main, new int[1]);
    }

    private static MyGrouponTicketsMainActivity tickets(int user) throws Exception {
        return userRow(home(user), R.id.my_groupon_layout_v2);
    }

    /** Unused, expired and history tabs list the user's coupons with their dates. */
    @Test
    public void couponTabs() throws Exception {
        MyGrouponTicketsMainActivity main = tickets(0);
        // Each tab click is followed by coupons for that tab's frame. Coupon 7001 is unused and
        // must appear in neither the expired list nor the history list.
        ListView unused = coupons(main, R.id.fra_unused, 7001);
        assertEquals("有效期至:2030年12月31日", text(row(unused, position(unused, 7001)), R.id.time));
        assertEquals("童趣玩具亲子套票", text(row(unused, position(unused, 7010)), R.id.name));
        main.findViewById(R.id.text_expired).performClick();
        ListView expired = coupons(main, R.id.fra_expired, 7020);
        assertEquals("有效期至:2020年01月12日", text(row(expired, position(expired, 7020)), R.id.time));
        assertEquals(-1, position(expired, 7001));
        main.findViewById(R.id.text_history).performClick();
        ListView history = coupons(main, R.id.fra_history, 7002);
        assertEquals(-1, position(history, 7001));
    }

    /** One coupon: its code as QR and text, the shops that take it; a shop opens. */
    @Test
    public void oneCoupon() throws Exception {
        MyGrouponTicketsMainActivity main = tickets(0);
        MyGrouponTicketsActivity coupon = open(main, coupons(main, R.id.fra_unused, 7001), 7001);
        Host.waitFor("coupon", () -> text(coupon, R.id.name).length() > 0);
        assertEquals("星光咖啡双人下午茶", text(coupon, R.id.name));
        assertEquals("6201 4001 1234", text(coupon, R.id.qr));
        // The QR image must be a BitmapDrawable holding a bitmap, and any other drawable type
        // fails this cast.
        assertNotNull(((BitmapDrawable) ((ImageView) coupon.findViewById(R.id.qr_img)).getDrawable()).getBitmap());
        ViewGroup shops = coupon.findViewById(R.id.shop);
        assertEquals("星光咖啡", text(shops.getChildAt(0), R.id.shop_name));
        shops.getChildAt(0).performClick();
        // Tapping the first shop starts a screen with sid 101, and the share button stays visible
        // for a single unused coupon.
        assertEquals(101, shadowOf(coupon).getNextStartedActivity().getIntExtra("sid", 0));
        assertEquals(View.VISIBLE, coupon.findViewById(R.id.new_share).getVisibility());
    }

    /** A combination set lists its coupons; a part cannot be refunded alone; the set's refund warns first. */
    @Test
    public void combinationSet() throws Exception {
        MyGrouponTicketsMainActivity main = tickets(0);
        MyGroupCombinationActivity set = open(main, coupons(main, R.id.fra_unused, 7010), 7010);
        Host.waitFor("set", () -> text(set, R.id.tickets).length() > 0);
        assertEquals("团购券(2)张", text(set, R.id.tickets));
        ViewGroup parts = set.findViewById(R.id.tickets_lin);
        assertEquals("积木玩具一盒", text(parts.getChildAt(1), R.id.name));
        parts.getChildAt(0).performClick();
        MyGrouponTicketsActivity part = Host.next(set);
        Host.waitFor("part", () -> text(part, R.id.name).equals("亲子乐园门票"));
        // A part of the set opens as a single coupon whose new_share is INVISIBLE. The set's own
        // new_share asks for confirmation and then starts for result with cid 7010.
        assertEquals(View.INVISIBLE, part.findViewById(R.id.new_share).getVisibility());
        set.findViewById(R.id.new_share).performClick();
        ok();
        assertEquals(7010, shadowOf(set).getNextStartedActivityForResult().intent.getIntExtra("cid", 0));
    }

    /** A refund needs a reason (and its text for "other"); then the coupon is frozen and its stock returns. */
    @Test
    public void refundACoupon() throws Exception {
        MyGrouponTicketsMainActivity main = tickets(1);
        MyGrouponTicketsActivity coupon = open(main, coupons(main, R.id.fra_unused, 7030), 7030);
        Host.waitFor("coupon", () -> text(coupon, R.id.name).length() > 0);
        coupon.findViewById(R.id.new_share).performClick();
        int[] code = new int[1];
        MyRefundReasonActivity refund = nextForResult(coupon, code);
        final ViewGroup reasons = refund.findViewById(R.id.refund_list);
        Host.waitFor("reasons", () -> reasons.getChildCount() == 4);
        int stock = record("grouponDeals", "id", 7).getInt("rc");
        // The checks run in order: no reason gives one toast, child 3 without its text gives
        // another, and child 1 followed by the confirmation submits the refund.
        refund.findViewById(R.id.new_share).performClick();
        assertEquals("请选择一种退款原因", toast());
        reasons.getChildAt(3).performClick();
        refund.findViewById(R.id.new_share).performClick();
        assertEquals("请输入退款原因", toast());
        reasons.getChildAt(1).performClick();
        refund.findViewById(R.id.new_share).performClick();
        ok();
        Host.waitFor("refunded", refund::isFinishing);
        // After the refund the coupon record has pt 1 and rid 2, and deal 7's rc is one higher
        // than before.
        assertEquals(1, record("grouponCoupons", "cid", 7030).getInt("pt"));
        assertEquals(2, record("grouponCoupons", "cid", 7030).getInt("rid"));
        assertEquals(stock + 1, record("grouponDeals", "id", 7).getInt("rc"));
        // Passing the refund result back makes the coupon screen show its frozen text in place of
        // the code and set result code 1000 for its own caller.
        result(coupon, refund, code[0]);
        Host.waitFor("frozen", () -> text(coupon, R.id.qr).equals("退款中"));
        assertEquals(1000, shadowOf(coupon).getResultCode());
    }
}
