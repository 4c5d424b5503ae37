/*
 * Robolectric tests of the points screens reached from the member card: the paged points history,
 * the partner-mall year totals, gift exchange with its checks, and the user's gift coupons. Lists
 * are PullToRefreshListView. list() takes the inner ListView, and rows() counts only data items,
 * so waits can compare with exact data counts. Tests edit backend rows through row() and
 * Host.backend() to set points and stock, and read them back to check the exchange.
 */
package com.garravio.brinotra.vipcard;

import static com.braleno.ggsjc.Host.find;
import static com.garravio.brinotra.VipShopHost.row;
import static com.braleno.ggsjc.Host.tap;
import static com.garravio.brinotra.VipShopHost.waitText;
import static com.garravio.brinotra.VipShopHost.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.VipShopHost;
import com.garravio.brinotra.vipcard.wfj.MallVipTotalScoreQureyListActivityV2;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MallVipPointsTest {

    @Rule
    public VipShopHost host = new VipShopHost();

    private static ListView list(android.app.Activity a) {
        // The refreshable view is the ListView that holds the adapter and the header views.
        return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
    }

    /**
     * Returns 0 while no adapter is set, so a wait can poll before loading. For example, 12
     * adapter items with one header and one footer give 10.
     */
    private static int rows(android.app.Activity a) {
        ListView l = list(a);
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The last year's entries, ten a page; scrolling to the end loads the rest. */
    @Test
    public void pointsHistoryPages() throws Exception {
        MallVipCardMainActivity card = MallVipCardTest.card(0);
        card.findViewById(R.id.pointlog).performClick();
        final MallVipDayScoreQureyActivityV2 log = Host.next(card);
        Host.waitFor("first page", () -> rows(log) == 10);
        ListView l = list(log);
        // Reports the last row in view: first visible 1, 10 visible, 11 in all. The idle scroll
        // state then loads the next page, bringing the row count from 10 to 11.
        log.onScroll(l, 1, 10, 11);
        log.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.waitFor("second page", () -> rows(log) == 11);
        // Headers take the first adapter positions, so the item at getHeaderViewsCount() is the
        // first data row.
        JSONObject first = (JSONObject) l.getAdapter().getItem(l.getHeaderViewsCount());
        assertEquals("星光咖啡", first.getString("n"));
    }

    /** A partner-group mall shows this year's points per partner mall, and one day's per mall. */
    @Test
    public void partnerMallYearPoints() throws Exception {
        JSONObject mall = row("malls", "id", "1");
        // A nonzero gid on mall 1 makes the points log open the year totals list. The finally
        // block puts it back to 0 even if the test fails.
        mall.put("gid", 1);
        try {
            MallVipCardMainActivity card = MallVipCardTest.card(0);
            card.findViewById(R.id.pointlog).performClick();
            final MallVipTotalScoreQureyListActivityV2 year = Host.next(card);
            Host.waitFor("partner malls", () -> rows(year) == 2);
            assertEquals("金桥购物中心", ((JSONObject) list(year).getAdapter().getItem(list(year).getHeaderViewsCount())).getString("mn"));
        } finally {
            mall.put("gid", 0);
        }
    }

    /** Gift list → details → exchange: the points go down in the stand-in and the coupon opens. */
    @Test
    public void exchangePointsForGift() throws Exception {
        MallVipCardMainActivity card = MallVipCardTest.card(0);
        card.findViewById(R.id.giftexchange).performClick();
        final MallVipScoreExchangeListActivityV2 gifts = Host.next(card);
        // The current points appear in the header before the gift list has loaded.
        assertEquals("当前积分：500", ((TextView) gifts.findViewById(R.id.my_score)).getText().toString());
        Host.waitFor("gifts", () -> rows(gifts) == 3);
        ListView l = list(gifts);
        l.performItemClick(null, l.getHeaderViewsCount(), 0);
        MallVipGiftExchangeDetailsActivityV2 gift = Host.next(gifts);
        waitText(gift, "立即兑换");
        gift.findViewById(R.id.exchange_now).performClick();
        // The confirm button is tapped by its text.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitToast("兑换成功！");
        // Exchanging the first gift takes points from 500 to 300 and leaves that gift with a stock
        // of 4. The coupon screen then opens, showing the gift and its 200 points.
        assertEquals(300, row("users", "u", "10001").getInt("point"));
        assertEquals(4, row("vipGifts", "gid", "1").getInt("stock"));
        final MallVipGiftTicketDetailActivityV2 coupon = Host.next(gift);
        waitText(coupon, "定制保温杯");
        assertNotNull(find(coupon.getWindow().getDecorView(), "200积分"));
    }

    /** Checks: a sold-out gift cannot be exchanged; too few points are refused by the stand-in. */
    @Test
    public void soldOutAndTooFewPoints() throws Exception {
        MallVipCardMainActivity card = MallVipCardTest.card(0);
        card.findViewById(R.id.giftexchange).performClick();
        final MallVipScoreExchangeListActivityV2 gifts = Host.next(card);
        Host.waitFor("gifts", () -> rows(gifts) == 3);
        // The third gift is sold out, so its details show the sold-out text. Points are then cut
        // to 100, and exchanging the second gift is refused with no change to them.
        list(gifts).performItemClick(null, list(gifts).getHeaderViewsCount() + 2, 0);
        waitText(Host.next(gifts), "已兑完");
        row("users", "u", "10001").put("point", 100);
        list(gifts).performItemClick(null, list(gifts).getHeaderViewsCount() + 1, 0);
        MallVipGiftExchangeDetailsActivityV2 gift = Host.next(gifts);
        waitText(gift, "立即兑换");
        gift.findViewById(R.id.exchange_now).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitToast("积分不足");
        assertEquals(100, row("users", "u", "10001").getInt("point"));
    }

    /** My gift coupons from the user tab; one coupon shows its code and where to collect it. */
    @Test
    public void myGiftCoupons() throws Exception {
        MainActivity main = VipShopHost.home(0);
        // Two coupons are added for user 10001. The second row opens coupon 1, whose code v is
        // shown in groups of four digits and whose collection period is drawn from st and et with
        // slashes.
        Host.backend().data().getJSONArray("vipGiftCoupons")
                .put(new JSONObject("{cid:'1',u:'10001',gid:'2',xd:'2026-01-02 10:00:00',st:'2026-01-02',et:'2026-02-01',ut:'',v:'000200010042'}"))
                .put(new JSONObject("{cid:'2',u:'10001',gid:'1',xd:'2026-01-05 10:00:00',st:'2026-01-05',et:'2026-02-04',ut:'',v:'000100020042'}"));
        // The user tab is the home_tab child tagged with the Integer 3. Its coupon row exists only
        // after the tab has loaded.
        main.findViewById(com.braleno.ggsjc.R.id.home_tab).findViewWithTag(3).performClick();
        Host.waitFor("user tab", () -> main.findViewById(R.id.my_gift_ticket_layout_v3) != null);
        main.findViewById(R.id.my_gift_ticket_layout_v3).performClick();
        final MallVipGiftTicketListActivityV2 coupons = Host.next(main);
        Host.waitFor("coupons", () -> rows(coupons) == 2);
        list(coupons).performItemClick(null, list(coupons).getHeaderViewsCount() + 1, 0);
        MallVipGiftTicketDetailActivityV2 one = Host.next(coupons);
        waitText(one, "0002 0001 0042");
        assertNotNull(find(one.getWindow().getDecorView(), "请在2026/01/02至2026/02/01前到服务台凭此页面兑换礼品"));
    }
}
