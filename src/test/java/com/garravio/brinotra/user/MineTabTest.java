/*
 * Robolectric tests of the signed-in Mine tab in MainActivity and the screens its rows open: vip
 * cards, followed shops, receipt points, check-in gift coupons and the check-in page. Each test
 * seeds records into Host.backend() arrays, often for a fresh user from Account.newUser. It opens
 * the tab with Account.mineTab(user), clicks a row and inspects the activity that row started
 * through Account.open. The tab and its lists load asynchronously, so values are polled with
 * Host.waitFor. The shared mall config is changed only inside try and restored in finally, so
 * later tests see the default menu.
 */
package com.garravio.brinotra.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.qr.CaptureActivity;
import com.garravio.brinotra.user.follow.MyFollowActivity;
import com.garravio.brinotra.user.checkin.MySignGiftDetailActivity;
import com.garravio.brinotra.user.checkin.MySignGiftListActivity;
import com.garravio.brinotra.user.vipcard.MyVipCardsActivity_v2;
import com.garravio.brinotra.webview.MySignWebViewActivity;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /**
     * Returns the first user in the backend, for tests that rely on coupons and config already
     * present instead of seeding their own.
     */
    private static JSONObject user0() throws Exception {
        return Host.backend().array("users").getJSONObject(0);
    }

    /** The header, the counters of the signed-in user (again after a new check-in), and the rows the mall's config switches. */
    @Test
    public void mineTabShowsProfileCountersAndTheConfiguredMenu() throws Exception {
        JSONObject user = Account.newUser("19301", "13911130001", "pass123456");
        // The same id 19301 ties the notice and the mark to this user, so the counters can only
        // come from these records: one unread notice gives my_msg_number 1, one fav mark gives
        // my_follow_number 1, and no check-ins give 0.
        Host.backend().array("userNotices").put(new JSONObject().put("nid", "19301").put("u", "19301").put("readStatus", 0));
        Host.backend().array("shopMarks").put(new JSONObject().put("u", "19301").put("sid", "101").put("k", "fav"));
        JSONObject config = Host.backend().array("malls").getJSONObject(0).getJSONObject("config");
        // movie 0 in the first mall's config hides my_movie_layout_v2, and the finally block puts
        // 1 back because that config object is shared with the other tests.
        config.put("movie", 0);
        try {
            MainActivity main = Account.mineTab(user);
            Host.waitFor("the nickname", () -> "昵称19301".equals(Account.text(main, R.id.my_name_v2)));
            Host.waitFor("the counters", () -> "1".equals(Account.text(main, R.id.my_msg_number)));
            assertEquals("1", Account.text(main, R.id.my_follow_number));
            assertEquals("0", Account.text(main, R.id.my_sign_number));
            assertEquals(View.GONE, main.findViewById(R.id.my_movie_layout_v2).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.my_point_register_layout_v3).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.my_sign_gift_ticket_layout_v3).getVisibility());

            Host.backend().array("checkins").put(new JSONObject().put("u", "19301").put("mid", "1").put("date", "2024-04-01"));
            // Calling onResume on the main_user fragment directly makes the tab reload its
            // counters, so the added check-in raises my_sign_number from 0 to 1.
            main.getSupportFragmentManager().findFragmentById(com.braleno.ggsjc.R.id.main_user).onResume();
            Host.waitFor("the check-in count", () -> "1".equals(Account.text(main, R.id.my_sign_number)));
        } finally {
            config.put("movie", 1);
        }
    }

    @Test
    public void myVipCardsOfTheMallAndOfShops() throws Exception {
        JSONObject user = Account.newUser("19302", "13911130002", "pass123456");
        for (String mid : new String[]{"1", "2"}) {
            // The card number is 88 plus mid plus the UID, so mid 1 gives 88119302, which row 0
            // shows with a NO. prefix. Each list is awaited at a count of 3, although two cards
            // per list are added here.
            Host.backend().array("vipCards").put(new JSONObject().put("u", "19302").put("mid", mid).put("cn", "88" + mid + "19302").put("n", "测试19302"));
        }
        for (String sid : new String[]{"101", "102"}) {
            Host.backend().array("shopCardHolders").put(new JSONObject().put("u", "19302").put("sid", sid).put("cn", sid + "9302").put("n", "测试19302"));
        }
        MainActivity main = Account.mineTab(user);
        Account.click(main, R.id.my_card_layout_v2);
        MyVipCardsActivity_v2 cards = Account.open(main, MyVipCardsActivity_v2.class);
        ListView mall = cards.findViewById(R.id.my_mallvipcard_content_v2).findViewById(R.id.my_vipcards_list_v2);
        Host.waitFor("the mall cards", () -> mall.getAdapter() != null && mall.getAdapter().getCount() == 3);
        View row = mall.getAdapter().getView(0, null, mall);
        assertEquals("NO.88119302", ((TextView) row.findViewById(R.id.myvipcards_mall_item_cardno)).getText().toString());
        assertEquals("金桥购物中心", ((TextView) row.findViewById(R.id.myvipcards_mall_item_mallname)).getText().toString());
        Account.click(cards, R.id.text_old);
        // text_old switches to the shop-card tab, whose list has the same id my_vipcards_list_v2,
        // so the lookup starts from the my_shopvipcard_content_v2 container.
        ListView shops = cards.findViewById(R.id.my_shopvipcard_content_v2).findViewById(R.id.my_vipcards_list_v2);
        Host.waitFor("the shop cards", () -> shops.getAdapter() != null && shops.getAdapter().getCount() == 3);
    }

    /** 我的关注: the followed shops, the last followed first; a long press unfollows one. */
    @Test
    public void myFollowsListAndUnfollow() throws Exception {
        JSONObject user = Account.newUser("19304", "13911130004", "pass123456");
        for (String sid : new String[]{"101", "105"}) {
            // Shops 101 then 105 are marked, and the last marked is listed first. The adapter
            // count includes footer views, so each wait adds getFooterViewsCount().
            Host.backend().array("shopMarks").put(new JSONObject().put("u", "19304").put("sid", sid).put("k", "fav"));
        }
        MainActivity main = Account.mineTab(user);
        Account.click(main, R.id.my_follow_layout);
        MyFollowActivity follow = Account.open(main, MyFollowActivity.class);
        ListView rows = ((PullToRefreshListView) follow.findViewById(R.id.list)).getRefreshableView();
        Host.waitFor("the follows", () -> rows.getAdapter().getCount() == 2 + rows.getFooterViewsCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("鲜果超市", ((TextView) first.findViewById(R.id.name)).getText().toString());
        // The long-click listener is called directly for row 0. Confirming with ok unfollows that
        // shop, and reopening the screen must leave only the other one.
        rows.getOnItemLongClickListener().onItemLongClick(rows, first, 0, 0);
        Account.tapDialog(R.id.ok);
        Host.waitFor("unfollowed", () -> "已取消关注".equals(Account.toast()));
        Account.click(main, R.id.my_follow_layout);
        MyFollowActivity again = Account.open(main, MyFollowActivity.class);
        ListView left = ((PullToRefreshListView) again.findViewById(R.id.list)).getRefreshableView();
        Host.waitFor("the follow left", () -> left.getAdapter().getCount() == 1 + left.getFooterViewsCount());
        assertEquals("星光咖啡", ((TextView) left.getAdapter().getView(0, null, left).findViewById(R.id.name)).getText().toString());
    }

    /** A till receipt's code gives points once; the second scan answers the server's "already". */
    @Test
    public void scanAReceiptCodeToRegisterPoints() throws Exception {
        JSONObject user = Account.newUser("19303", "13911130003", "pass123456");
        // The receipt key MK_19303 matches the d parameter of the scanned code. Its shop name and
        // amount 88.00 appear in the toast, and the award is 88 points.
        Host.backend().object("posReceipts").put("MK_19303", new JSONObject().put("mid", "1").put("sn", "星光咖啡").put("mo", "88.00"));
        MainActivity main = Account.mineTab(user);
        String qr = "http://api.shopping-center.example/qr?m=2001&mid=1&d=MK_19303#xc=1&yc=2";
        Account.click(main, R.id.my_point_register_layout_v3);
        // Account.answer delivers the scan result for CaptureActivity with request code 1234 and
        // the code text in the str extra.
        Account.answer(main, CaptureActivity.class.getName(), 1234, new Intent().putExtra("str", qr));
        Host.waitFor("the points", () -> "亲，您在星光咖啡消费88.00元，将获得88积分！".equals(Account.toast()));
        // Points are read from the same user JSONObject, so the award shows up in the record the
        // test holds. The second scan of the same code must leave it at 88.
        assertEquals(88, user.getInt("point"));
        Account.click(main, R.id.my_point_register_layout_v3);
        Account.answer(main, CaptureActivity.class.getName(), 1234, new Intent().putExtra("str", qr));
        Host.waitFor("already scanned", () -> "已积过分".equals(Account.toast()));
        assertEquals(88, user.getInt("point"));
    }

    @Test
    public void checkInGiftCouponsListAndDetail() throws Exception {
        MainActivity main = Account.mineTab(user0());
        Account.click(main, R.id.my_sign_gift_ticket_layout_v3);
        MySignGiftListActivity list = Account.open(main, MySignGiftListActivity.class);
        ListView rows = ((com.garravio.brinotra.widget.pull.PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        // The wait counts header and footer views as well, so at least three coupon rows exist,
        // and the positions below are offset by getHeaderViewsCount().
        Host.waitFor("the coupons", () -> rows.getAdapter().getCount() >= 3 + rows.getFooterViewsCount() + rows.getHeaderViewsCount());
        View expired = rows.getAdapter().getView(rows.getHeaderViewsCount() + 2, null, rows);
        assertEquals(View.VISIBLE, expired.findViewById(R.id.alreay_exp).getVisibility());
        // Passing the expired row as convertView checks that the adapter sets alreay_exp back to
        // GONE for an unexpired coupon instead of keeping the recycled visibility.
        View reused = rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, expired, rows);
        assertEquals(View.GONE, reused.findViewById(R.id.alreay_exp).getVisibility());
        assertEquals("领券日期： 2024-04-02 10:00:00", ((TextView) reused.findViewById(R.id.score_or_time)).getText().toString());

        // The item click at the header offset plus one opens that coupon's detail, where the code
        // text, name, QR image and share button are then checked.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 1, 0);
        MySignGiftDetailActivity detail = Account.open(list, MySignGiftDetailActivity.class);
        Host.waitFor("the coupon", () -> Account.text(detail, R.id.qr).length() > 0);
        assertEquals("SG01 0001 0002 0003", Account.text(detail, R.id.qr).trim());
        assertEquals("星光咖啡拿铁", Account.text(detail, R.id.name));
        assertNotNull(((ImageView) detail.findViewById(R.id.qr_img)).getDrawable());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.new_share).getVisibility());
    }

    @Test
    public void checkInPageOpensWithTheMallsAddress() throws Exception {
        MainActivity main = Account.mineTab(user0());
        // the row shows before the config's answer; that answer also gives the check-in address
        Host.waitFor("the config", () -> com.garravio.brinotra.BrinotraApplication.getInstance().mallConfig != null
                && main.findViewById(R.id.my_sign_layout).getVisibility() == View.VISIBLE);
        Account.click(main, R.id.my_sign_layout);
        MySignWebViewActivity page = Account.open(main, MySignWebViewActivity.class);
        // The url extra carries the mall id as mid=1, which the page receives from the click on
        // my_sign_layout.
        assertEquals("http://m.portal.example/sign?mid=1", page.getIntent().getStringExtra("url"));
        assertTrue(!page.isFinishing());
    }
}
