/*
 * Robolectric tests of the promotion screens, run against the backend reached through Host. They
 * cover the list opened from the home tile 找优惠, its sort, star, category, paging and
 * pull-to-refresh, a promotion's details and claim rules, the user's coupons, and promotion
 * search. promotions opens the list as a given user and dismisses the locating dialog before any
 * rows are checked. Tests that add promotions save the original data in kept through add, and
 * putBack writes it back after each test.
 */
package com.garravio.brinotra.preferential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.movie.Page;
import com.garravio.brinotra.movie.Views;
import com.garravio.brinotra.search.PromotionListSearchActivity;
import com.garravio.brinotra.search.SearchActivity;
import com.garravio.brinotra.user.LoginActivity;
import com.garravio.brinotra.user.preferential.MyPreferentialActivityV2;
import com.garravio.brinotra.user.preferential.MyPreferentialDetailsActivityV2;
import com.garravio.brinotra.util.app.UserUtil;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Promotions (sort, star filter), details and claim, my coupons, coupon details. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    /**
     * JSON text of the promotions array before a test's first add. It stays null when nothing was
     * added, so putBack leaves the data alone.
     */
    private String kept;

    @After
    public void putBack() throws Exception {
        // A new array parsed from the saved text replaces the live one, dropping every added row.
        if (kept != null) Host.backend().data().put("promotions", new JSONArray(kept));
    }

    /**
     * Opens a promotion's details straight from an intent with its pid. It returns once the name
     * is filled, so callers can read the join button at once.
     */
    private static PreferentialDetailsActivityV2 details(int pid) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PreferentialDetailsActivityV2.class).putExtra("pid", pid);
        PreferentialDetailsActivityV2 d = Robolectric.buildActivity(PreferentialDetailsActivityV2.class, i).setup().get();
        TextView name = d.findViewById(R.id.discount_name);
        Host.waitFor("details", () -> name.getText().length() > 0);
        return d;
    }

    /** Taps "立即领取" and opens the coupon it gives. */
    private static MyPreferentialDetailsActivityV2 claim(PreferentialDetailsActivityV2 d) throws Exception {
        Views.tap(d, "立即领取");
        // The claim counts as done only once the details screen has started an activity; Host.next
        // then gives that coupon screen.
        Host.waitFor("claim", () -> shadowOf(d).peekNextStartedActivity() != null);
        return Host.next(d);
    }

    /**
     * The join button's text shows the claim state, e.g. 已领取 after a claim or 领完了 when none are
     * left.
     */
    private static String join(PreferentialDetailsActivityV2 d) {
        return ((TextView) d.findViewById(R.id.join)).getText().toString();
    }

    /** From the home tile "找优惠" to the list of the 5 promotions (and its footer). */
    private static PreferentialActivity promotions(int user) throws Exception {
        return promotions(user, 5);
    }

    /** The same for user (-1: signed out), with n rows on the first page. */
    private static PreferentialActivity promotions(int user, int n) throws Exception {
        MainActivity main = Host.main();
        // -1 skips sign-in, so the list is shown signed out.
        if (user >= 0) Host.signIn(main, user);
        Views.tap(main, "找优惠");
        PreferentialActivity promos = Host.next(main);
        Dialog locating = ShadowDialog.getLatestDialog(); // the mall locates indoors; with no fix here the user taps "取消"
        assertEquals("定位中...", ((TextView) locating.findViewById(R.id.tipTextView)).getText().toString());
        locating.findViewById(R.id.exit_lin).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the failed fix then loads the list once more
        // The adapter's count includes the footer, so n rows show as n + 1. Waiting for 300 ms
        // without requests lets the reload after the failed fix land first.
        Host.waitFor("promotions", () -> Host.backend().quietFor(300) && list(promos).getAdapter().getCount() == n + 1);
        return promos;
    }

    /** A promotion of shop sid added to the stand-in (put back after the test). */
    private void add(int id, int sid) throws Exception {
        JSONArray all = Host.backend().data().getJSONArray("promotions");
        // Only the first add saves the text, so putBack restores the data as it was before the
        // test.
        if (kept == null) kept = all.toString();
        // A copy of the first promotion made through its JSON text, so no nested value is shared,
        // with its own id, shop and name 特惠 + id.
        all.put(new JSONObject(all.getJSONObject(0).toString()).put("id", id).put("sid", sid).put("n", "特惠" + id));
    }

    /** Scrolls the list until its footer shows and comes to rest. */
    private static void toTheEnd(ListView list) {
        // rows leaves out the footer. onScroll then reports the first visible position rows - 1,
        // with 2 visible out of rows + 1, so the last row and the footer are on screen; for 10
        // rows that is first 9, 2 visible, 11 in all.
        int rows = list.getAdapter().getCount() - 1;
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScroll(list, rows - 1, 2, rows + 1);
        // The idle state after that scroll ends it; page 2 below arrives after this step.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static int id(ListView list, int i) {
        // The promotion id of the adapter's item at i, or 0 when the item has none.
        return ((JSONObject) list.getAdapter().getItem(i)).optInt("id");
    }

    static ListView list(PreferentialActivity promos) {
        return ((PullToRefreshListView) promos.findViewById(R.id.list)).getRefreshableView();
    }

    @Test
    public void browseClaimAndSeeTheCoupon() throws Exception {
        PreferentialActivity promos = promotions(0);
        Views.row(list(promos), 0);
        PreferentialDetailsActivityV2 d = Host.next(promos);
        TextView name = d.findViewById(R.id.discount_name);
        Host.waitFor("details", () -> name.getText().length() > 0);
        assertEquals("咖啡第二杯半价", name.getText().toString());
        MyPreferentialDetailsActivityV2 coupon = claim(d);
        TextView code = coupon.findViewById(R.id.qr_text);
        Host.waitFor("coupon", () -> code.getText().length() > 0);
        JSONArray tickets = Host.backend().data().getJSONArray("promotionTickets");
        String v = tickets.getJSONObject(tickets.length() - 1).getString("v");
        // v is the newest row of promotionTickets. The screen shows 验证码: and v's first eight
        // characters in two groups of four, so 13 characters are compared; v 12345678 would give
        // 验证码:1234 5678.
        assertEquals("验证码:" + v.substring(0, 4) + " " + v.substring(4, 8), code.getText().toString().substring(0, 13));
        // Reopening promotion 601 as the same user shows its button as 已领取.
        assertEquals("已领取", join(details(601)));
    }

    @Test
    public void sortByPopularityAndAnEmptyStarFilter() throws Exception {
        PreferentialActivity promos = promotions(1);
        ListView list = list(promos);
        promos.findViewById(R.id.sequence_lin).performClick();
        Views.row(promos.findViewById(R.id.pop_list), 3); // 受欢迎: the most claimed first
        Host.waitFor("sorted", () -> ((JSONObject) list.getAdapter().getItem(0)).optInt("id") == 602);
        promos.findViewById(R.id.collection_lin).performClick();
        TextView none = promos.findViewById(R.id.star_no_data_text);
        Host.waitFor("starred shops only", none::isShown);
        assertEquals("您收藏的商户暂时没有优惠", none.getText().toString());
        // The list holds nothing beyond its header and footer rows.
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void claimRulesAndMyCouponTabs() throws Exception {
        // Signs in on the application rather than a screen, since each details screen is built
        // straight from an intent.
        Host.signIn(RuntimeEnvironment.getApplication(), 1);
        // Promotions 603, 604 and 605 each refuse the claim for their own reason: members only,
        // none left and expired.
        assertEquals("只限会员领取", join(details(603)));
        assertEquals("领完了", join(details(604)));
        assertEquals("优惠已过期", join(details(605)));
        JSONArray tickets = Host.backend().data().getJSONArray("promotionTickets");
        MyPreferentialDetailsActivityV2 coupon = claim(details(602));
        // The second claim's screen is not kept; coupon is the screen from the first claim of 602.
        claim(details(602));
        TextView use = coupon.findViewById(R.id.explanation_url);
        Host.waitFor("马上用券", use::isShown);
        for (String pass : new String[]{"zhou12345", "zhou123456"}) { // the password the last login saved: a wrong one opens nothing
            UserUtil.setPass(coupon, pass);
            use.performClick();
            // Each tap waits for the mall sign-in dialog to close before the next password is set.
            Host.waitFor("mall sign-in", () -> !ShadowDialog.getLatestDialog().isShowing());
        }
        // Exactly one screen started: the web page, opened after the correct password.
        Intent web = shadowOf(coupon).getNextStartedActivity();
        assertNull(shadowOf(coupon).getNextStartedActivity());
        // Page.post loads the page's url, and its answer greets user 1 (小周) as signed in.
        assertTrue(Page.post(web.getStringExtra("url"), "").contains("小周，欢迎光临网上商城"));
        // Setting the newest ticket's st to -1 in the data moves it from the usable tab to the
        // history tab of the list built next.
        tickets.getJSONObject(tickets.length() - 1).put("st", -1);
        MyPreferentialActivityV2 mine = Robolectric.buildActivity(MyPreferentialActivityV2.class).setup().get();
        ListView list = mine.findViewById(R.id.mycoupons_list);
        // 1 + 1 is one coupon plus the footer row.
        Host.waitFor("usable", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 1);
        mine.findViewById(R.id.text_old).performClick();
        int used = tickets.getJSONObject(tickets.length() - 1).getInt("tid");
        // The first history row must be the ticket changed above, matched by its tid.
        Host.waitFor("history", () -> ((JSONObject) list.getAdapter().getItem(0)).optInt("id") == used);
        assertEquals(1 + 1, list.getAdapter().getCount());
        Views.row(list, 0);
        assertEquals(used, shadowOf(mine).getNextStartedActivity().getIntExtra("tid", 0));
    }

    /** Pages of 10 up to the end, a category, and a pull that shows what is new. */
    @Test
    public void pagesCategoryAndPullRefresh() throws Exception {
        // Seven promotions 611 to 617 are added. Even ids go to shop 101 and odd ids to shop 102,
        // which makes 12 in the list, more than a page of 10.
        for (int id = 611; id <= 617; id++) add(id, id % 2 == 0 ? 101 : 102);
        PreferentialActivity promos = promotions(0, 10);
        ListView list = list(promos);
        toTheEnd(list);
        // Page 2 brings the two beyond the first 10, giving 12 rows plus the footer.
        Host.waitFor("page 2", () -> list.getAdapter().getCount() == 12 + 1);
        toTheEnd(list);
        // page 3's empty answer must land before the category is chosen, else it empties the category's rows
        Host.waitFor("page 3 answered", () -> Host.backend().quietFor(300) && !promos.findViewById(R.id.listview_footer_loadmoredata).isShown());
        // Page 3 added nothing.
        assertEquals(12 + 1, list.getAdapter().getCount());
        promos.findViewById(R.id.preferential_lin).performClick();
        Views.row(promos.findViewById(R.id.pop_list), 0); // 餐饮: the coffee shop's
        // 餐饮 keeps four rows: the three added for shop 101 (612, 614, 616) and one more.
        Host.waitFor("餐饮", () -> list.getAdapter().getCount() == 4 + 1);
        assertEquals("餐饮", ((TextView) promos.findViewById(R.id.preferential_txt)).getText().toString());
        assertEquals(612, id(list, 1));
        add(618, 101);
        Host.pullDown(promos.findViewById(R.id.list));
        // The promotion added after the list loaded shows only after the pull, as the fifth row,
        // position 4.
        Host.waitFor("refreshed", () -> list.getAdapter().getCount() == 5 + 1 && id(list, 4) == 618);
    }

    /** The search box: promotion suggestions while typing, then the results; signed out the star asks to log in. */
    @Test
    public void searchPromotions() throws Exception {
        PreferentialActivity promos = promotions(-1);
        promos.findViewById(R.id.collection_lin).performClick();
        // Signed out, the star filter opens the login screen instead of filtering.
        assertEquals(LoginActivity.class.getName(), shadowOf(promos).getNextStartedActivity().getComponent().getClassName());
        promos.findViewById(R.id.new_text).performClick();
        SearchActivity s = Host.next(promos);
        ListView hints = s.findViewById(R.id.search_list);
        // the answers to the screen's opening requests (empty key) come first, else one may land after the typed key's
        Host.waitFor("opening suggestions", () -> hints.getAdapter() != null && Host.backend().quietFor(500));
        ((EditText) s.findViewById(R.id.new_edit)).setText("书");
        Host.waitFor("suggestion", () -> hints.getAdapter() != null && hints.getAdapter().getCount() == 1);
        // 书 matches one promotion, 满100减20, and tapping its suggestion opens the details of
        // promotion 602.
        assertEquals("满100减20", ((TextView) hints.getAdapter().getView(0, null, hints).findViewById(R.id.shopcategory_item_categoryname)).getText().toString());
        Views.row(hints, 0);
        assertEquals(602, shadowOf(s).getNextStartedActivity().getIntExtra("pid", 0));
        ((EditText) s.findViewById(R.id.new_edit)).setText("咖啡");
        s.findViewById(R.id.search_right_text).performClick();
        PromotionListSearchActivity found = Host.next(s);
        ListView rows = ((PullToRefreshListView) found.findViewById(R.id.list)).getRefreshableView();
        // Searching 咖啡 finds one promotion, 601, plus the footer row.
        Host.waitFor("results", () -> rows.getAdapter().getCount() == 1 + 1);
        assertEquals(601, id(rows, 0));
        assertTrue(!found.findViewById(R.id.filter_lin).isShown());
        found.findViewById(R.id.new_text).performClick();
        // Tapping the search box on the results passes the keyword to a new search screen and
        // finishes this one.
        assertEquals("咖啡", shadowOf(found).getNextStartedActivity().getStringExtra("keywords"));
        assertTrue(found.isFinishing());
    }
}
