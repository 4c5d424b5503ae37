/*
 * Pays a locked two-seat order through the phone check, Alipay and then UnionPay, and finds the
 * order still unpaid after both. Both tests locate the order and payment rows as the last entries
 * in the backend arrays, and rely on those being live objects that later steps update.
 */
package com.garravio.brinotra.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.braleno.ggsjc.Host;
import com.brinotra.unionpay.UnionPayActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.CleanEditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pay a movie order through pay/Payment: the Alipay and UnionPay stand-ins answer unpaid, so no ticket; a bad phone is refused. */
@RunWith(RobolectricTestRunner.class)
public class OrderPaymentTest {

    @Test
    public void alipayAndUnionPayLeaveTheOrderUnpaid() throws Exception {
        // Two seats on showtime 0 come to an order of 90.
        ChoiceMovieActivity seats = MovieFlowTest.toSeats(0);
        MovieFlowTest.seat(seats, 2, 3);
        MovieFlowTest.seat(seats, 2, 4);
        seats.findViewById(R.id.scheduled).performClick();
        Host.waitFor("lock", () -> shadowOf(seats).peekNextStartedActivity() != null);
        OrderDetailsActivity order = Host.next(seats);
        ViewGroup pay = order.findViewById(R.id.pay_type);
        // Waits until all four pay choices are shown, as in MovieRulesTest.lock.
        Host.waitFor("pay types", () -> pay.getChildCount() == 4);
        JSONArray orders = Host.backend().data().getJSONArray("movieOrders");
        JSONObject o = orders.getJSONObject(orders.length() - 1);

        CleanEditText phone = order.findViewById(R.id.ordersumbit_phone);
        // A seven-digit phone fails the check. A dialog appears, and no payment row is created,
        // because the check comes before any request.
        phone.setText("1380013");
        Views.tap(order, "支付宝");
        assertNotNull(Views.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请输入正确的手机号码,取票信息将通过该号码发送给您。"));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(0, Host.backend().data().getJSONArray("payments").length());
        phone.setText("13800138000");

        Views.tap(order, "支付宝");
        // An unpaid Alipay answer only shows a toast; no tickets screen opens.
        Host.waitFor("Alipay's answer", () -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(order).getNextStartedActivity());
        JSONArray payments = Host.backend().data().getJSONArray("payments");
        JSONObject p = payments.getJSONObject(payments.length() - 1);
        assertEquals(o.getInt("oid"), p.getInt("oid"));
        assertEquals(90, p.getDouble("amount"), 0.001);
        assertEquals(0, p.getInt("status"));
        // The phone given with the payment is saved on the order as mb.
        assertEquals("13800138000", o.getString("mb"));

        Views.tap(order, "银联支付");
        Host.waitFor("UnionPay", () -> shadowOf(order).peekNextStartedActivity() != null);
        Intent union = shadowOf(order).getNextStartedActivity();
        UnionPayActivity screen = Robolectric.buildActivity(UnionPayActivity.class, union).setup().get();
        // Passes the UnionPay screen's result back, as if the user returned from it.
        shadowOf(order).receiveResult(union, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertNull(shadowOf(order).getNextStartedActivity());
        // The same payment row p is reused for UnionPay, with its type changed to 5. Both the
        // payment and the order stay unpaid, with the order still locked (s 1).
        assertEquals(5, p.getInt("pt"));
        assertEquals(0, p.getInt("status"));
        assertEquals(1, o.getInt("s"));
    }
}
