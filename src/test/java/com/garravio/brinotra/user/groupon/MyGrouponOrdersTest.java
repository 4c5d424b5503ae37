/*
 * Robolectric tests of the groupon order list, reached from the user's row on the home screen.
 * They cover the wait tab of unpaid orders, quick pay, continuing a payment and then cancelling,
 * and the details of a paid order. GrouponHost helpers drive the screens and read backend records.
 * Orders are located by oid through position rather than by a fixed index, so the checks hold
 * whatever order the rows come in.
 */
package com.garravio.brinotra.user.groupon;

import static com.garravio.brinotra.groupon.GrouponHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alipay.android.app.sdk.AliPay;
import com.braleno.ggsjc.Host;
import com.garravio.brinotra.R;
import com.garravio.brinotra.groupon.PayActivity_v2;
import com.brinotra.unionpay.UnionPayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyGrouponOrdersTest {

    private static MyGrouponMainActivity orders(int user) throws Exception {
        // Opens the order list for the given user number through the my_grouppurchase_layout_v2
        // row.
        return userRow(home(user), R.id.my_grouppurchase_layout_v2);
    }

    private static int position(ListView list, int oid) {
        // Returns the adapter position whose JSONObject item has the given oid, or -1 when none
        // does; optInt gives 0 for an item without an oid.
        for (int i = 0; i < count(list); i++) if (((JSONObject) list.getAdapter().getItem(i)).optInt("oid") == oid) return i;
        return -1;
    }

    private static ListView tab(MyGrouponMainActivity orders, int frame, int n) throws Exception {
        // idle runs pending work before rows reads the list inside the tab's frame, with n as the
        // row count passed to rows.
        idle();
        return rows(orders.findViewById(frame), R.id.list, n);
    }

    /** The wait tab lists the unpaid orders; a paying one only says so; quick pay by Alipay moves one to "already". */
    @Test
    public void ordersAndQuickPay() throws Exception {
        MyGrouponMainActivity orders = orders(0);
        ListView wait = tab(orders, R.id.fra_wait, 2);
        // Order 5004 is already being paid, so its tap only shows a toast and its row hides the
        // payment button.
        wait.performItemClick(null, position(wait, 5004), 0);
        assertEquals("正在处理您的支付，请稍候", toast());
        View row = row(wait, position(wait, 5004));
        assertEquals(View.GONE, row.findViewById(R.id.payment).getVisibility());
        row = row(wait, position(wait, 5003));
        assertEquals("悦读书店100元代金券", text(row, R.id.name));
        assertEquals("待付款", text(row, R.id.status));
        int before = count(wait);
        // AliPay's paid flag is set only around the click and reset in finally, so it does not
        // stay set for other tests.
        AliPay.setPaidForTest(true);
        try {
            row.findViewById(R.id.payment).performClick();
            Host.waitFor("paid", () -> count(wait) == before - 1);
        } finally {
            AliPay.setPaidForTest(false);
        }
        // After payment, 5003 leaves the wait list, its record status becomes 1, and the already
        // tab is shown and lists it as paid.
        assertEquals(-1, position(wait, 5003));
        assertEquals(1, record("grouponOrders", "oid", 5003).getInt("status"));
        assertEquals(View.VISIBLE, orders.findViewById(R.id.fra_already).getVisibility());
        ListView already = tab(orders, R.id.fra_already, 1);
        Host.waitFor("paid order", () -> position(already, 5003) >= 0);
        assertEquals("已付款", text(row(already, position(already, 5003)), R.id.status));
    }

    /** An unpaid order: UnionPay answers unpaid (it stays unpaid), then cancelling gives its stock back. */
    @Test
    public void continuePayingThenCancel() throws Exception {
        MyGrouponMainActivity orders = orders(1);
        ListView wait = tab(orders, R.id.fra_wait, 1);
        wait.performItemClick(null, position(wait, 5008), 0);
        int[] code = new int[1];
        // code receives the request code used to start PayActivity_v2, and result later passes it
        // back to the order list.
        PayActivity_v2 pay = nextForResult(orders, code);
        Host.waitFor("order", () -> text(pay, R.id.groupon_pay_name_v2).length() > 0);
        assertEquals("便利店早餐套餐", text(pay, R.id.groupon_pay_name_v2));
        assertEquals("19.80元", text(pay, R.id.groupon_pay_totleprice_v2));
        // clearStarted runs before the buy click, so the next started activity read afterwards is
        // the one that click starts.
        clearStarted(pay);
        pay.findViewById(R.id.groupon_pay_footer_buy_v2).performClick();
        UnionPayActivity union = nextForResult(pay, new int[1]);
        // Result code 0 from UnionPay leaves the pay screen open and the order status at 0.
        result(pay, union, 0);
        assertTrue(!pay.isFinishing());
        assertEquals(0, record("grouponOrders", "oid", 5008).getInt("status"));

        // Deal 6's stock rc is read before cancelling, because the cancel returns the order's 2
        // units to it and sets the status to -1.
        int stock = record("grouponDeals", "id", 6).getInt("rc");
        pay.findViewById(R.id.new_share).performClick();
        ok();
        Host.waitFor("cancelled", pay::isFinishing);
        assertEquals(-1, record("grouponOrders", "oid", 5008).getInt("status"));
        assertEquals(stock + 2, record("grouponDeals", "id", 6).getInt("rc"));
        result(orders, pay, code[0]);
        final com.garravio.brinotra.widget.LoadingView loading = orders.findViewById(R.id.fra_wait).findViewById(R.id.loadingpage);
        // With its only order cancelled, the wait tab reloads and the loading view shows its
        // no-data text.
        Host.waitFor("reloaded", () -> loading.getVisibility() == View.VISIBLE && loading.noDataText.getText().toString().equals("没有此类订单"));
    }

    /** An order of the "already" tab shows its number, count and coupons; a coupon opens. */
    @Test
    public void orderDetails() throws Exception {
        MyGrouponMainActivity orders = orders(0);
        orders.findViewById(R.id.text_already).performClick();
        ListView already = tab(orders, R.id.fra_already, 1);
        Host.waitFor("order 5001", () -> position(already, 5001) >= 0);
        already.performItemClick(null, position(already, 5001), 0);
        MyGrouponDetailsActivity details = Host.next(orders);
        Host.waitFor("details", () -> text(details, R.id.number).length() > 0);
        assertEquals("G202405010001", text(details, R.id.number));
        assertEquals("2", text(details, R.id.quantity));
        assertEquals("团购券(2张)", text(details, R.id.groupon_quantity));
        // The coupon rows are children of lin: the first shows its end date and the second its
        // date of use. Tapping the first starts an activity for result with cid 7001.
        ViewGroup coupons = details.findViewById(R.id.lin);
        assertEquals("有效期至:2030/12/31", text(coupons.getChildAt(0), R.id.status));
        assertEquals("使用日期:2024/05/10", text(coupons.getChildAt(1), R.id.status));
        coupons.getChildAt(0).performClick();
        assertEquals(7001, shadowOf(details).getNextStartedActivityForResult().intent.getIntExtra("cid", 0));
    }
}
