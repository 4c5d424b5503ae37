/*
 * Tests the group-buy screens reached from the home page's hot recommendations: paging the deal
 * list, a deal's details and rules page, and buying a deal. GrouponHost supplies the navigation,
 * list waits and data lookups, and the tests read the backend's records directly to check what the
 * app wrote. The buying test walks the pay screen's checks in the order the screen applies them,
 * then pays twice: first with Alipay answering unpaid, then paid.
 */
package com.garravio.brinotra.groupon;

import static com.garravio.brinotra.groupon.GrouponHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.user.LoginActivity;
import com.garravio.brinotra.webview.GrouponWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrouponDealsTest {

    /** Home -> 团购 list (5 a page, the next on scrolling to the end) -> a deal -> its rules page. */
    @Test
    public void browseDealsAndOpenOne() throws Exception {
        // Signed out, so the buy button below leads to the login screen instead of paying.
        MainActivity main = home(-1);
        // Type 3 selects the group-buy recommendation.
        DetailsListActivity_v2 list = hot(main, 3);
        ListView rows = rows(list, R.id.groupon_detailslist_v2, 5);
        assertEquals(5, count(rows));
        assertEquals("星光咖啡双人下午茶", text(row(rows, 0), R.id.groupon_detailslist_item_title_v2));
        assertEquals("￥59.9", text(row(rows, 0), R.id.groupon_detailslist_item_price_v2));
        // The first drag loads the next page, bringing 7 rows; the second finds nothing more, so
        // the count stays 7.
        scrollToEnd(rows);
        rows(list, R.id.groupon_detailslist_v2, 7);
        scrollToEnd(rows);
        assertEquals(7, count(rows));

        // The item click passes no view, only position 0.
        rows.performItemClick(null, 0, 0);
        DetailsActivity_v2 deal = Host.next(list);
        Host.waitFor("deal", () -> text(deal, R.id.groupon_details_titlename_v2).length() > 0);
        assertEquals("单价: ￥59.9", text(deal, R.id.groupon_details_price_v2));
        assertEquals("立即抢购", text(deal, R.id.groupon_details_footer_buy_v2));
        assertEquals("星光咖啡(金桥购物中心)", text(((android.view.ViewGroup) deal.findViewById(R.id.groupon_details_shop_v2)).getChildAt(0),
                R.id.groupon_details_shopitem_name_v2));
        deal.findViewById(R.id.groupon_details_footer_buy_v2).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(deal).getNextStartedActivity().getComponent().getClassName());

        deal.findViewById(R.id.groupon_return_content_v2).performClick();
        GrouponWebViewActivity page = Host.next(deal);
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("http://m.portal.example/groupon/info?gid=1", url);
    }

    /** A deal's buy button -> quantity, phone, pay type; Alipay answers unpaid (the order stays unpaid), then paid. */
    @Test
    public void buyADeal() throws Exception {
        MainActivity main = home(0);
        DetailsListActivity_v2 list = hot(main, 3);
        ListView rows = rows(list, R.id.groupon_detailslist_v2, 5);
        // Row 1 opens the deal whose record has "id" 2, used below.
        rows.performItemClick(null, 1, 0);
        DetailsActivity_v2 deal = Host.next(list);
        // the layout's button already reads "立即抢购"; the deal's answer (its name) sets what it does
        Host.waitFor("deal", () -> text(deal, R.id.groupon_details_titlename_v2).length() > 0
                && text(deal, R.id.groupon_details_footer_buy_v2).equals("立即抢购"));
        // The stock "rc" is read before buying; it sets the cap on the quantity and the expected
        // stock afterwards.
        int stock = record("grouponDeals", "id", 2).getInt("rc");
        deal.findViewById(R.id.groupon_details_footer_buy_v2).performClick();
        PayActivity_v2 pay = Host.next(deal);
        assertEquals("悦读书店100元代金券", text(pay, R.id.groupon_pay_name_v2));
        // One add raises the quantity and gives the total "160.00元".
        pay.findViewById(R.id.add).performClick();
        assertEquals("160.00元", text(pay, R.id.groupon_pay_totleprice_v2));
        // Adding stock more times must pass the cap, which shows the toast naming the stock.
        for (int i = 0; i < stock; i++) pay.findViewById(R.id.add).performClick();
        assertEquals("最多选择" + stock + "个", toast());
        // Three removes bring the quantity down to the 2 the order's "c" must carry.
        pay.findViewById(R.id.remove).performClick();
        pay.findViewById(R.id.remove).performClick();
        pay.findViewById(R.id.remove).performClick();
        assertEquals("2", pay.findViewById(R.id.groupon_pay_box).<android.widget.EditText>findViewById(R.id.count).getText().toString());

        Button buy = pay.findViewById(R.id.groupon_pay_footer_buy_v2);
        android.widget.EditText mobile = pay.findViewById(R.id.groupon_pay_mobile_v2);
        // An empty phone is reported on the field itself, then a missing pay type by toast, so
        // each check is reached alone.
        mobile.setText("");
        buy.performClick();
        assertEquals("请输入手机号码", mobile.getError());
        mobile.setText("13900000009");
        buy.performClick();
        assertEquals("请选择一种支付方式", toast());
        pay.findViewById(R.id.groupon_pay_pal_v2).performClick();
        buy.performClick();
        // While unpaid, the order already exists with "status" 0, and the stock has already
        // dropped by the 2 ordered.
        Host.waitFor("unpaid", () -> "支付未完成".equals(toast()));
        org.json.JSONArray orders = data("grouponOrders");
        org.json.JSONObject order = orders.getJSONObject(orders.length() - 1);
        assertEquals(0, order.getInt("status"));
        assertEquals(2, order.getInt("c"));
        assertEquals("13900000009", order.getString("mb"));
        assertEquals(stock - 2, record("grouponDeals", "id", 2).getInt("rc"));

        // The paid answer is turned on only for this click; the finally block turns it off again
        // so later tests see unpaid.
        com.alipay.android.app.sdk.AliPay.setPaidForTest(true);
        try {
            buy.performClick();
            Host.waitFor("paid", () -> pay.isFinishing());
        } finally {
            com.alipay.android.app.sdk.AliPay.setPaidForTest(false);
        }
        // On success the started screen receives "status" true.
        android.content.Intent orders2 = shadowOf(pay).getNextStartedActivity();
        assertTrue(orders2.getBooleanExtra("status", false));
        assertEquals(1, order.getInt("status"));
        // Paying takes no stock a second time.
        assertEquals(stock - 2, record("grouponDeals", "id", 2).getInt("rc"));
        int coupons = 0;
        // Counts the coupons whose "oid" matches the order: one per unit ordered, so 2.
        for (int i = 0; i < data("grouponCoupons").length(); i++) {
            if (data("grouponCoupons").getJSONObject(i).getInt("oid") == order.getInt("oid")) coupons++;
        }
        assertEquals(2, coupons);
    }
}
