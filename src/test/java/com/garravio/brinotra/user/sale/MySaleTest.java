/*
 * Robolectric tests that drive the sale-order and pick-up-coupon screens, using statically
 * imported helpers to open screens, read rows and read backend records. Each test opens a screen
 * and switches tabs with tab(), which waits until a row with the expected id has loaded. The test
 * then asserts on that row's text or opens it. The refund test also checks the backend records and
 * hands each screen's result back to its opener, innermost first.
 */
package com.garravio.brinotra.user.sale;

import static com.garravio.brinotra.groupon.GrouponHost.*;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;

import com.braleno.ggsjc.Host;
import com.garravio.brinotra.R;
import com.garravio.brinotra.user.groupon.MyRefundReasonActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySaleTest {

    /**
     * Scans the adapter items in order and returns the first index whose integer field key equals
     * id, or -1 if none matches. The final wait in the refund test relies on that -1 to see a
     * coupon leave the list.
     */
    private static int position(ListView list, String key, int id) {
        for (int i = 0; i < count(list); i++) if (((JSONObject) list.getAdapter().getItem(i)).optInt(key) == id) return i;
        return -1;
    }

    /**
     * Clicks the tab label, runs idle(), and takes the list inside the tab's frame. It then blocks
     * until the row for id is present, so callers can look up positions without racing the load.
     */
    private static ListView tab(android.app.Activity main, int text, int frame, final String key, final int id) throws Exception {
        main.findViewById(text).performClick();
        idle();
        final ListView list = rows(main.findViewById(frame), R.id.list, 1);
        Host.waitFor(key + " " + id, () -> position(list, key, id) >= 0);
        return list;
    }

    /** Paid orders (coupon to pick up) and done ones; an order's details show its pick-up coupon. */
    @Test
    public void saleOrders() throws Exception {
        MySaleMainActivity orders = userRow(home(0), R.id.my_sale_layout_v2);
        ListView last = tab(orders, R.id.text_last, R.id.fra_last, "oid", 6002);
        assertEquals("已完成", text(row(last, position(last, "oid", 6002)), R.id.status));
        ListView already = tab(orders, R.id.text_already, R.id.fra_already, "oid", 6001);
        // The position comes from the adapter rather than a fixed index, so the test does not
        // depend on row order.
        already.performItemClick(null, position(already, "oid", 6001), 0);
        MySaleDetailsActivity details = Host.next(orders);
        // The details load after the screen opens, so the test waits for a non-empty order number
        // before comparing texts.
        Host.waitFor("details", () -> text(details, R.id.number).length() > 0);
        assertEquals("订单号：S202405010001", text(details, R.id.number));
        assertEquals("黑色、L", text(details, R.id.specification));
        assertEquals("待提货", text(((ViewGroup) details.findViewById(R.id.lin)).getChildAt(0), R.id.item_status));
    }

    /** Pick-up coupons by tab; one shows its code; a refund freezes it and returns its stock. */
    @Test
    public void pickUpCouponAndRefund() throws Exception {
        MySaleMainTicketsActivity tickets = userRow(home(1), R.id.my_sale_tickets_layout_v2);
        ListView picked = tab(tickets, R.id.text_already, R.id.fra_already, "cid", 8004);
        assertEquals("取货时间:2024年05月05日", text(row(picked, position(picked, "cid", 8004)), R.id.time));
        ListView wait = tab(tickets, R.id.text_wait, R.id.fra_wait, "cid", 8003);
        wait.performItemClick(null, position(wait, "cid", 8003), 0);
        // A one-slot array that nextForResult fills; its value is passed to result() when the
        // coupon's result goes back to the tickets screen.
        int[] code = new int[1];
        MySaleTicketsActivity coupon = nextForResult(tickets, code);
        Host.waitFor("coupon", () -> text(coupon, R.id.qr).length() > 0);
        assertEquals("8801 6003 1357", text(coupon, R.id.qr));

        coupon.findViewById(R.id.new_share).performClick();
        int[] refundCode = new int[1];
        MyRefundReasonActivity refund = nextForResult(coupon, refundCode);
        final ViewGroup reasons = refund.findViewById(R.id.refund_list);
        Host.waitFor("reasons", () -> reasons.getChildCount() == 4);
        // The spec's stock is read before the refund, so the check after it can expect exactly one
        // more unit.
        JSONObject spec = record("saleProducts", "pid", 201).getJSONArray("specs").getJSONObject(0);
        int stock = spec.getInt("st");
        reasons.getChildAt(0).performClick();
        refund.findViewById(R.id.new_share).performClick();
        ok();
        Host.waitFor("refunded", refund::isFinishing);
        assertEquals(1, record("saleCoupons", "cid", 8003).getInt("pt"));
        assertEquals(stock + 1, spec.getInt("st"));
        // The refund's result reaches the coupon first, which then shows the refunding text
        // instead of a code. Only after that does the coupon's result reach the tickets screen.
        result(coupon, refund, refundCode[0]);
        Host.waitFor("frozen", () -> text(coupon, R.id.qr).equals("退款中"));
        result(tickets, coupon, code[0]);
        Host.waitFor("wait tab reloaded", () -> position(wait, "cid", 8003) < 0);
    }
}
