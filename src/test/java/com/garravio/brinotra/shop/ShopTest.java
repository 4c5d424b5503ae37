/*
 * Exercises the shop list, the mall map, shop details and the shop member card end to end, against
 * the backend that the VipShopHost rule sets up. The static helpers chain together: shops opens
 * the list from the home screen and waits for six rows, details clicks a row and waits for the
 * shop's name, and rows counts data rows only. ShopTestAccess re-exports these helpers for other
 * packages. Assertions read widget text or the backend's stored JSON rows, and every asynchronous
 * step is polled with Host.waitFor.
 */
package com.garravio.brinotra.shop;

import static com.braleno.ggsjc.Host.find;
import static com.garravio.brinotra.VipShopHost.row;
import static com.braleno.ggsjc.Host.tap;
import static com.garravio.brinotra.VipShopHost.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.VipShopHost;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * The static helpers call VipShopHost.home, so they work only while this rule is active for
     * the running test.
     */
    @Rule
    public VipShopHost host = new VipShopHost();

    /**
     * The pull-to-refresh widget wraps the real ListView, so the adapter and header counts come
     * from getRefreshableView.
     */
    static ListView list(ShopListActivityV2 a) {
        return ((PullToRefreshListView) a.findViewById(R.id.shoplist_list)).getRefreshableView();
    }

    /**
     * Returns 0 before any adapter is set. Otherwise it counts data rows only: an adapter of 8
     * items with one header and one footer gives 6.
     */
    static int rows(ShopListActivityV2 a) {
        ListView l = list(a);
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** Home → "搜商家" → the shop list with the stand-in's first page. */
    static ShopListActivityV2 shops(int user) throws Exception {
        // user goes straight to VipShopHost.home. The tests here pass -1 where nothing is stored
        // for a user, and 0 where likes, favourites or card claims are.
        MainActivity main = VipShopHost.home(user);
        tap(main.findViewById(com.braleno.ggsjc.R.id.item), "搜商家");
        final ShopListActivityV2 a = Host.next(main);
        // Polls until exactly six data rows are present, the first page's size.
        Host.waitFor("shops", () -> rows(a) == 6);
        return a;
    }

    /** Opens row i of the list: the shop's details once its basic info is shown. */
    static ShopDetailsActivity_v2 details(ShopListActivityV2 a, int i, String name) throws Exception {
        ListView l = list(a);
        // performItemClick takes an adapter position, which counts headers, so i is shifted by
        // getHeaderViewsCount. The view argument may be null.
        l.performItemClick(null, l.getHeaderViewsCount() + i, 0);
        ShopDetailsActivity_v2 d = Host.next(a);
        waitText(d, name);
        return d;
    }

    /** All six shops; the floor filter B1 leaves the two shops there, which the order "名称a~z" turns round. */
    @Test
    public void browseAndFilterByFloor() throws Exception {
        final ShopListActivityV2 a = shops(-1);
        assertNotNull(find(a.getWindow().getDecorView(), "星光咖啡"));
        a.findViewById(R.id.floor_lin).performClick();
        // The floor choices load after the dropdown opens, so B1 is polled for before tapping it.
        Host.waitFor("floors", () -> find(a.findViewById(R.id.floor_filter), "B1") != null);
        tap(a.findViewById(R.id.floor_filter), "B1");
        Host.waitFor("B1 shops", () -> rows(a) == 2);
        // Adapter items are the backend's JSON objects, and the key "n" holds the shop name shown.
        assertEquals("鲜果超市", ((JSONObject) list(a).getAdapter().getItem(list(a).getHeaderViewsCount())).getString("n"));
        a.findViewById(R.id.sequence_lin).performClick();
        tap(a.findViewById(R.id.sequence_filter), "名称a~z");
        // Sorting by name puts the other B1 shop first; the first data row is polled until it is
        // 便利店.
        Host.waitFor("by name", () -> "便利店".equals(((JSONObject) list(a).getAdapter().getItem(list(a).getHeaderViewsCount())).optString("n")));
    }

    /** Home → "地图导航": floors from the stand-in; a shop found by search shows its floor; "列表" hands the floor back to the home's shop tile. */
    @Test
    public void mallMapFloorsAndList() throws Exception {
        MainActivity main = VipShopHost.home(-1);
        tap(main.findViewById(com.braleno.ggsjc.R.id.item), "地图导航");
        final ShopListMapActivity map = Host.next(main);
        // Reads the activity's mfloorData directly; the backend provides two floors.
        Host.waitFor("floor list", () -> map.mfloorData.length() == 2);
        assertEquals("F1", ((TextView) map.findViewById(R.id.txt_floor)).getText().toString());
        map.findViewById(R.id.new_text).performClick();
        final com.garravio.brinotra.search.SearchActivity find = Host.next(map);
        final ListView l = find.findViewById(R.id.search_list);
        // the answers to the screen's opening requests (empty key) come first, else one may land after the typed key's
        Host.waitFor("opening suggestions", () -> l.getAdapter() != null && Host.backend().quietFor(500));
        ((android.widget.EditText) find.findViewById(R.id.new_edit)).setText("鲜果");
        // The typed key narrows the suggestions to exactly one row, which is clicked next.
        Host.waitFor("suggestion", () -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
        l.performItemClick(null, 0, 0);
        // Robolectric does not deliver activity results by itself, so the search screen's result
        // is handed to the map by hand, together with the intent the search was started with.
        shadowOf(map).receiveResult(find.getIntent(), shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
        assertEquals("B1", ((TextView) map.findViewById(R.id.txt_floor)).getText().toString());
        // The list button sets the map's result. floorId is checked as it stands, and the result
        // is then passed to the home screen the same way.
        map.findViewById(R.id.search_right).performClick();
        Intent back = shadowOf(map).getResultIntent();
        assertEquals("-1", back.getStringExtra("floorId"));
        shadowOf(main).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), back);
        tap(main.findViewById(com.braleno.ggsjc.R.id.item), "搜商家");
        // After the home screen takes that result, its shop tile starts the list with floorName
        // B1.
        assertEquals("B1", shadowOf(main).getNextStartedActivity().getStringExtra("floorName"));
    }

    /** Details of a shop; like and favourite are stored for the signed-in user. */
    @Test
    public void shopDetailsLikeAndFavourite() throws Exception {
        ShopListActivityV2 a = shops(0);
        final ShopDetailsActivity_v2 d = details(a, 0, "星光咖啡");
        waitText(d, "双人下午茶套餐");
        d.findViewById(R.id.common_footer_details_like_layout_v2).performClick();
        // One like and one favourite give two marks in shopMarks, and the backend raises lc of
        // shop 101 to 13. Both are polled in one condition because the like count is written after
        // the mark.
        d.findViewById(R.id.common_footer_details_fav_v2).performClick();
        // the stand-in counts the like after storing its mark
        Host.waitFor("marks and the like count", () -> Host.backend().data().getJSONArray("shopMarks").length() == 2
                && row("shops", "sid", "101").getInt("lc") == 13);
    }

    /** A shop's member card: claim it (after the empty-field check) and the card screen shows its number. */
    @Test
    public void claimShopMemberCard() throws Exception {
        ShopListActivityV2 a = shops(0);
        ShopDetailsActivity_v2 d = details(a, 0, "星光咖啡");
        waitText(d, "星光咖啡会员卡：持卡消费享95折，生日当月赠送饮品一杯");
        tap(d, "星光咖啡会员卡：持卡消费享95折，生日当月赠送饮品一杯");
        ShopVipCardActivity card = Host.next(d);
        // The card screen shows the placeholder number until a card is claimed.
        waitText(card, "NO.00000000");
        card.findViewById(R.id.new_share).performClick();
        final RegisterVipCardActivity reg = Host.next(card);
        // The phone field is filled in from the account asynchronously, so it is polled.
        Host.waitFor("prefill", () -> "13800000001".equals(((MyEditText) reg.findViewById(R.id.registervipcard_phone)).getText().toString()));
        ((MyEditText) reg.findViewById(R.id.registervipcard_number)).setText("");
        // Submitting with the number field empty must store nothing: the shopCardHolders lookup
        // for shop 101 is still null straight after the click.
        reg.findViewById(R.id.registervipcard_submit).performClick();
        assertTrue(row("shopCardHolders", "sid", "101") == null);
        ((MyEditText) reg.findViewById(R.id.registervipcard_number)).setText("310101198801011234");
        ((TextView) reg.findViewById(R.id.registervipcard_birthday)).setText("1988-01-01");
        reg.findViewById(R.id.registervipcard_submit).performClick();
        Host.waitFor("claimed", () -> row("shopCardHolders", "sid", "101") != null);
        // After the claim, the next screen shows the card number assigned to the holder.
        waitText(Host.next(reg), "NO.1010001");
    }
}
