/*
 * Drives the movie screens end to end against the shared data of Host.backend(), which every test
 * reads and edits in place. The helper lock turns a seat choice into a locked order. The tests
 * pass activity results back by hand with receiveResult, because started activities are only
 * recorded and never run. This covers a like reaching the list, seat rules and cancelling a lock
 * with back, member-card login and payment with a top-up, and paging through my orders. Toasts,
 * row counts and backend JSON fields are the things checked.
 */
package com.garravio.brinotra.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.user.movie.MyMovieOrderListActivity;
import com.garravio.brinotra.user.movie.MyMovieTicketsActivity;
import com.garravio.brinotra.webview.VipPaymentWebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A like counted on the list, seat rules and the lock, cancel by back, member login page, member card pay, shortfall and top-up, orders. */
@RunWith(RobolectricTestRunner.class)
public class MovieRulesTest {

    /**
     * Taps the lock button and returns the order screen it opens, once all four payment choices
     * are on it. Callers rely on the order being in "movieOrders" by then, as the last entry.
     */
    private static OrderDetailsActivity lock(ChoiceMovieActivity seats) throws Exception {
        seats.findViewById(R.id.scheduled).performClick();
        // The lock is asynchronous, so the order screen is only known once the seat screen has
        // recorded a start.
        Host.waitFor("lock", () -> shadowOf(seats).peekNextStartedActivity() != null);
        OrderDetailsActivity order = Host.next(seats);
        ViewGroup pay = order.findViewById(R.id.pay_type);
        // Pay types arrive after the order screen loads; tapping a price tile earlier would find
        // nothing.
        Host.waitFor("pay types", () -> pay.getChildCount() == 4);
        return order;
    }

    @Test
    public void aLikeReachesTheListAfterABackFromShowtimes() throws Exception {
        MainActivity main = Host.main();
        // User 1 is signed in; the like below is checked against the id "10002".
        Host.signIn(main, 1);
        Views.tap(main, "看电影");
        MovieListActivity movies = Host.next(main);
        ListView list = movies.findViewById(R.id.list);
        // The list holds two movies, so row 1 is the second, the same index read from "movies"
        // below.
        Host.waitFor("movies", () -> list.getAdapter().getCount() == 2);
        Views.row(list, 1);
        MovieDetailsActivity details = Host.next(movies);
        Host.waitFor("details", () -> details.findViewById(R.id.movie_booking).isShown());
        details.findViewById(R.id.movie_like).performClick();
        // The array is the live backend object, so it can be read before the like is answered and
        // checked after.
        JSONArray likedBy = Host.backend().data().getJSONArray("movies").getJSONObject(1).getJSONArray("likedBy");
        // The details screen sets its result once the like is stored, and the list later reads its
        // count from that result.
        Host.waitFor("like", () -> shadowOf(details).getResultIntent() != null);
        assertEquals("10002", likedBy.getString(0));
        details.findViewById(R.id.movie_booking).performClick();
        // Opening showtimes and cancelling it checks that this detour keeps the like result for
        // the trip back.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        details.findViewById(R.id.new_back).performClick();
        // Hands the details screen's result to the list, as a real back would.
        shadowOf(movies).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        // Builds row 1 afresh, so the label reflects the adapter's data after the result was
        // applied.
        assertEquals("6人喜欢", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.like)).getText().toString());
    }

    @Test
    public void seatLimitLoversAndBackCancelsTheLock() throws Exception {
        ChoiceMovieActivity seats = MovieFlowTest.toSeats(1);
        // Choosing (6,3) and then (6,5) splits a lovers' pair, which the screen refuses with a
        // toast.
        MovieFlowTest.seat(seats, 6, 3);
        MovieFlowTest.seat(seats, 6, 5);
        assertEquals("情侣座不可分开选哦亲", ShadowToast.getTextOfLatestToast());
        // Five taps in row 1 go past the four-ticket limit, so the last tap is refused.
        for (int x = 2; x <= 6; x++) MovieFlowTest.seat(seats, 1, x);
        assertEquals("最多订4张票", ShadowToast.getTextOfLatestToast());
        // The total counts only the seats accepted, so the refused taps add nothing.
        assertEquals("￥180", ((TextView) seats.findViewById(R.id.price)).getText().toString());
        OrderDetailsActivity order = lock(seats);
        JSONArray orders = Host.backend().data().getJSONArray("movieOrders");
        JSONObject o = orders.getJSONObject(orders.length() - 1);
        // The order just locked is the last in "movieOrders", and s is 1 while it is locked.
        assertEquals(1, o.getInt("s"));
        // Back only asks for confirmation first; the screen stays open until the dialog's ok
        // button is pressed.
        order.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(order.isFinishing());
        Views.confirm();
        // The cancel goes to the backend first, and the screen closes when it answers, so s turns
        // -1 and the result code is 500.
        Host.waitFor("cancel", order::isFinishing);
        assertEquals(-1, o.getInt("s"));
        assertEquals(500, shadowOf(order).getResultCode());
    }

    @Test
    public void memberLoginThenCardPaysAndShortBalanceAsksForTopUp() throws Exception {
        ChoiceMovieActivity seats = MovieFlowTest.toSeats(0);
        JSONObject goldCard = Host.backend().data().getJSONArray("movieCards").getJSONObject(0);
        // The balance before payment is kept so that each later amount can be checked as a
        // difference from it.
        double before = goldCard.getDouble("b");
        // The share button opens the member web login; its intent carries cinema_id, which the
        // form posts as cid.
        seats.findViewById(R.id.new_share).performClick();
        Intent login = shadowOf(seats).getNextStartedActivity();
        VipPaymentWebViewActivity web = Robolectric.buildActivity(VipPaymentWebViewActivity.class, login).setup().get();
        String url = "http://api.cinema-service.example/Movie/CinemaCardLogin", cid = "cid=" + login.getIntExtra("cinema_id", 0);
        // A wrong password returns a page with the error text, and no bridge call is run.
        assertTrue(Page.post(url, cid + "&card=8800001&pw=000000").contains("卡号或密码错误"));
        // The right password's page calls the "movie" bridge, which logs in and closes the web
        // screen.
        Page.run((WebView) web.findViewById(R.id.webview), Page.post(url, cid + "&card=8800001&pw=123456"), "movie");
        Host.waitFor("login", web::isFinishing);
        // Only the result code is passed back; the seat screen then offers "不使用" (don't use),
        // showing the member prices are on.
        shadowOf(seats).receiveResult(login, shadowOf(web).getResultCode(), null);
        assertEquals("不使用\n影城会员", ((TextView) seats.findViewById(R.id.right_text)).getText().toString());
        MovieFlowTest.seat(seats, 2, 5);
        OrderDetailsActivity order = lock(seats);
        // One seat at the member price shows a ￥36 pay tile, which opens card payment.
        Views.tap(order, "￥36");
        VipPaymentActivity card = Host.next(order);
        TextView balance = card.findViewById(R.id.balance);
        Host.waitFor("card", () -> balance.getText().length() > 0);
        // The float cast makes the expected text match how the screen formats the balance.
        assertEquals("￥" + (float) before, balance.getText().toString());
        card.findViewById(R.id.submit).performClick();
        // A paid card order goes straight to my tickets, and 36 leaves the card.
        Host.waitFor("card pay", () -> shadowOf(card).peekNextStartedActivity() != null);
        assertTrue(Host.next(card) instanceof MyMovieTicketsActivity);
        assertEquals(before - 36, goldCard.getDouble("b"), 0.001);

        // With two seats the order costs ￥72, more than the card holds after the first payment, so
        // the shortfall screen opens on its own.
        ChoiceMovieActivity more = MovieFlowTest.toSeats(0);
        MovieFlowTest.seat(more, 2, 6);
        MovieFlowTest.seat(more, 2, 7);
        OrderDetailsActivity second = lock(more);
        Views.tap(second, "￥72");
        VipPaymentActivity short_ = Host.next(second);
        Host.waitFor("top-up", () -> shadowOf(short_).peekNextStartedActivity() != null);
        VipPaymentInadequateActivity inadequate = Host.next(short_);
        inadequate.findViewById(R.id.recharge).performClick();
        VipPaymentRechargeActivity recharge = Host.next(inadequate);
        Views.tap(recharge, "100元");
        Views.tap(recharge, "支付宝");
        // AliPay reports an unpaid result by default; the payment row is still created, with
        // status 0, and the recharge screen stays open.
        Host.waitFor("not paid", () -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray payments = Host.backend().data().getJSONArray("payments");
        JSONObject unpaid = payments.getJSONObject(payments.length() - 1);
        assertEquals(100, unpaid.getDouble("amount"), 0.001);
        assertEquals(0, unpaid.getInt("status"));
        assertFalse(recharge.isFinishing());
        // Switching AliPay to paid is undone in finally, so later tests keep the unpaid default
        // even if this wait times out.
        AliPay.setPaidForTest(true);
        try {
            Views.tap(recharge, "支付宝");
            Host.waitFor("paid", recharge::isFinishing);
        } finally {
            AliPay.setPaidForTest(false);
        }
        JSONObject paid = payments.getJSONObject(payments.length() - 1);
        // The recharge screen returns the oid of its own payment row as recharge_oid.
        assertEquals(paid.getString("oid"), shadowOf(recharge).getResultIntent().getStringExtra("recharge_oid"));
        paid.put("status", 1); // Alipay's notice to the mall's server, which no stand-in sends
        // The results are passed up the chain by hand, recharge to shortfall and then shortfall to
        // the card screen, which reloads the balance. For example, a balance of 100 would become
        // 64 after the first payment and 164 after the top-up.
        shadowOf(inadequate).receiveResult(recharge.getIntent(), shadowOf(recharge).getResultCode(), shadowOf(recharge).getResultIntent());
        shadowOf(short_).receiveResult(inadequate.getIntent(), shadowOf(inadequate).getResultCode(), shadowOf(inadequate).getResultIntent());
        TextView shown = short_.findViewById(R.id.balance);
        Host.waitFor("recharged", () -> ("￥" + (float) (before - 36 + 100)).equals(shown.getText().toString()));
        assertEquals(before - 36 + 100, goldCard.getDouble("b"), 0.001);
        // The earlier unpaid attempt stays at 0; only the paid row gets credited.
        assertEquals(0, unpaid.getInt("status"));
    }

    @Test
    public void myOrdersLoadTheNextPageAtTheEnd() throws Exception {
        ListView lv = myOrders(11).findViewById(R.id.list);
        // With 11 orders, page 1 fills the list with 11 rows (10 orders plus one more). Page 2
        // adds the 11th order.
        Host.waitFor("page 2", () -> lv.getAdapter().getCount() > 10 + 1);
        // Only order i = 0 has s = -1, and row 10 gives the cancelled toast, so that order arrived
        // on page 2 after the first ten.
        Views.row(lv, 10);
        assertEquals("您的订单已经取消！", ShadowToast.getTextOfLatestToast());
    }

    /** Exactly one full page: the empty page 2 ends paging and leaves the 10 orders shown, not "没有电影订单". */
    @Test
    public void myOrdersEndOnAnEmptyPage() throws Exception {
        MyMovieOrderListActivity list = myOrders(10);
        // Waits until the backend has been quiet for 500 ms, which means the page 2 request has
        // been answered.
        Host.waitFor("page 2 answered", () -> Host.backend().quietFor(500));
        // The loading view is gone and the row count is unchanged, so an empty page ends paging
        // without clearing the list.
        assertEquals(android.view.View.GONE, list.findViewById(R.id.loadingpage).getVisibility());
        assertEquals(10 + 1, ((ListView) list.findViewById(R.id.list)).getAdapter().getCount());
    }

    /** n orders, all of user 10002: page 1 shown, then a scroll to the end asks for page 2. */
    private static MyMovieOrderListActivity myOrders(int n) throws Exception {
        JSONArray orders = new JSONArray(); // only these: the class's other tests share the stand-in's data
        Host.backend().data().put("movieOrders", orders);
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        // Orders get oids from 7101 upward, each with its own seat text. The first is cancelled (s
        // = -1) and the rest are locked (s = 1).
        for (int i = 0; i < n; i++) {
            orders.put(new JSONObject().put("oid", 7101 + i).put("u", "10002").put("pid", 4004).put("seats", new JSONArray())
                    .put("t", "1排" + (i + 1) + "座").put("c", 1).put("bp", 35).put("cp", 28).put("ct", now).put("s", i == 0 ? -1 : 1));
        }
        // Signs in as user 1, whose orders carry u "10002", as in the like test.
        Host.signIn(RuntimeEnvironment.getApplication(), 1);
        MyMovieOrderListActivity list = Robolectric.buildActivity(MyMovieOrderListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.list);
        // Page 1 holds at most 10 orders, and the adapter counts one more row than that.
        Host.waitFor("page 1", () -> lv.getAdapter().getCount() == 10 + 1);
        AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
        // First visible 5 plus 6 visible equals 11 rows in all, which puts the last row on screen.
        scroll.onScroll(lv, 5, 6, 11);
        // The list only asks for the next page when scrolling stops at the end, so both calls are
        // needed.
        scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        return list;
    }
}
