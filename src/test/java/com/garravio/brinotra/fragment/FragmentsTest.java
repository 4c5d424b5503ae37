/*
 * Tests the shop list's order and category filter panels, and the paging of the two VIP card
 * lists. The VipShopHost rule prepares each test, and ShopTestAccess opens the shop list and
 * counts its rows. Each panel is opened by clicking its bar, waited on until its entries exist,
 * then tapped by entry text, after which the test waits for the list to reload.
 */
package com.garravio.brinotra.fragment;

import static com.braleno.ggsjc.Host.find;
import static com.braleno.ggsjc.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.VipShopHost;
import com.garravio.brinotra.shop.ShopListActivityV2;
import com.garravio.brinotra.shop.ShopTestAccess;
import com.garravio.brinotra.user.vipcard.MyVipCardsActivity_v2;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shop list's filter panels and the VIP card lists (fragments shared by several screens). */
@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {

    /**
     * JUnit applies this rule around every test in the class.
     */
    @Rule
    public VipShopHost host = new VipShopHost();

    /**
     * The adapter counts header views too, so the first data row sits at index
     * getHeaderViewsCount; its "n" value is returned.
     */
    private static String first(ShopListActivityV2 a) throws Exception {
        ListView l = ((PullToRefreshListView) a.findViewById(R.id.shoplist_list)).getRefreshableView();
        return ((JSONObject) l.getAdapter().getItem(l.getHeaderViewsCount())).getString("n");
    }

    /** The order panel (best rated first), then the category panel (the mall's categories from the stand-in). */
    @Test
    public void shopListOrderAndCategory() throws Exception {
        final ShopListActivityV2 a = ShopTestAccess.shops(-1);
        // Before any filter is chosen, this row is expected first in the default order.
        assertEquals("星光咖啡", first(a));
        a.findViewById(R.id.sequence_lin).performClick();
        Host.waitFor("orders", () -> find(a.findViewById(R.id.sequence_filter), "评价较高的商户") != null);
        tap(a.findViewById(R.id.sequence_filter), "评价较高的商户");
        // Waits on both the first name and the row count, since the list reloads asynchronously
        // and the old rows stay until then.
        Host.waitFor("best rated first", () -> first(a).equals("时尚衣橱") && ShopTestAccess.rows(a) == 6);
        a.findViewById(R.id.category_lin).performClick();
        Host.waitFor("categories", () -> find(a.findViewById(R.id.category_filter), "超市") != null);
        tap(a.findViewById(R.id.category_filter), "超市");
        Host.waitFor("supermarkets", () -> ShopTestAccess.rows(a) == 2);
        assertEquals("鲜果超市", first(a));
        assertEquals("超市", ((android.widget.TextView) a.findViewById(R.id.category_text)).getText().toString());
    }

    /** 12 cards of each kind: a page of 10, the rest when the list is scrolled to its end, then the end of the list. */
    @Test
    public void vipCardsPageOnScrolling() throws Exception {
        // The seeded cards carry user 0's "u" value, so they belong to that user.
        String u = Host.backend().data().getJSONArray("users").getJSONObject(0).getString("u");
        for (String key : new String[]{"vipCards", "shopCardHolders"}) {
            org.json.JSONArray all = Host.backend().array(key);
            // Walks backwards so removing a record does not shift the ones not yet visited;
            // afterwards exactly the 12 records below belong to the user.
            for (int i = all.length() - 1; i >= 0; i--) if (all.getJSONObject(i).optString("u").equals(u)) all.remove(i);
            for (int i = 0; i < 12; i++) {
                // Card i gets "cn" "9" + i; "vipCards" records get "mid" 1 to 12, holder records
                // get "sid" 101 to 106 cycling through i % 6, e.g. i = 7 gives 102.
                all.put(new JSONObject().put("u", u).put("cn", "9" + i).put("n", "小林")
                        .put(key.equals("vipCards") ? "mid" : "sid", key.equals("vipCards") ? "" + (i + 1) : "" + (101 + i % 6)));
            }
        }
        MainActivity main = VipShopHost.home(0);
        // The home tab view tagged 3 holds the card layout.
        main.findViewById(com.braleno.ggsjc.R.id.home_tab).findViewWithTag(3).performClick();
        Host.waitFor("mine tab", () -> main.findViewById(R.id.my_card_layout_v2) != null && main.findViewById(R.id.my_card_layout_v2).isShown());
        main.findViewById(R.id.my_card_layout_v2).performClick();
        MyVipCardsActivity_v2 cards = Host.next(main);
        for (int tab : new int[]{R.id.my_mallvipcard_content_v2, R.id.my_shopvipcard_content_v2}) {
            // The mall card tab shows first; the shop card tab is shown by clicking text_old.
            if (tab == R.id.my_shopvipcard_content_v2) cards.findViewById(R.id.text_old).performClick();
            final View content = cards.findViewById(tab);
            Host.waitFor("page 1", () -> {
                ListView l = content.findViewById(R.id.my_vipcards_list_v2);
                // 11 adapter items: the first page of 10 cards plus the footer.
                return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 11;
            });
            final ListView list = content.findViewById(R.id.my_vipcards_list_v2);
            AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
            // First visible 7 plus 4 visible reaches the total of 11, so the last visible item is
            // the footer; the idle state change that follows asks for the next page.
            scroll.onScroll(list, 7, 4, 11); // scrolled to the footer
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // 13 items: all 12 cards plus the footer, which now shows that no more data remains.
            Host.waitFor("page 2", () -> list.getAdapter().getCount() == 13);
            assertEquals(View.VISIBLE, list.findViewById(R.id.listview_footer_nomoredata).getVisibility());
        }
    }
}
