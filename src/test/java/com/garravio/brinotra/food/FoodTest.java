/*
 * Robolectric tests that drive the app's restaurant screens against the backend reached through
 * Host. They cover the restaurant list and its category filter, taking queue numbers, booking a
 * table and cancelling it, and ordering, editing, printing and deleting a saved menu. Most steps
 * act on a screen and then poll a condition with Host.waitFor. Several steps read a backend table
 * through Screens.table to check what a request stored. Robolectric only records started
 * activities, so the tests build the next screen from the recorded intent and hand results back
 * with receiveResult.
 */
package com.garravio.brinotra.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.garravio.brinotra.R;
import com.garravio.brinotra.park.Screens;
import com.garravio.brinotra.shop.ShopDetailsActivity_v2;
import com.garravio.brinotra.user.food.MyFoodMenuActivity;
import com.garravio.brinotra.user.food.MyFoodQueueActivity;
import com.garravio.brinotra.user.food.MyFoodScheduledDetailsActivity;
import com.garravio.brinotra.user.food.MyFoodScheduledListActivity;
import com.garravio.brinotra.widget.MyEditText;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FoodTest {

    /**
     * Signs user 0 in before the activity is built, so the screen starts signed in. The intent's
     * class is set here, so callers pass only extras. setup() takes the activity through create,
     * start and resume before it is returned.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        Host.backend();
        Host.signIn(RuntimeEnvironment.getApplication(), 0);
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Screens give the pull-to-refresh wrapper the id R.id.list, while the rows live in the
     * ListView it wraps, which getRefreshableView returns.
     */
    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
    }

    /**
     * Only items that are JSONObjects count, and any other rows are skipped. Each "n" goes into
     * List.toString form, e.g. "[星光咖啡, 鲜果超市]", which is the text the tests compare.
     */
    private static String names(ListView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof JSONObject) names.add(((JSONObject) list.getItemAtPosition(i)).optString("n"));
        }
        return names.toString();
    }

    /** The mall's restaurants, then one category of them. */
    @Test
    public void browseRestaurants() throws Exception {
        final FoodListActivityV2 food = Screens.tile("吃美食");
        Host.waitFor("restaurants", () -> names(list(food)).equals("[星光咖啡, 鲜果超市, 便利店]"));
        // The categories come from a request, so the condition waits for the option 生鲜轻食 to be in
        // the window before it is tapped.
        food.findViewById(R.id.category_lin).performClick();
        Host.waitFor("categories", () -> Screens.view(food.getWindow().getDecorView(), "生鲜轻食") != null);
        Screens.tap(food, "生鲜轻食");
        // GetFoodShopList keeps a restaurant only when its foodShops record's cid equals the
        // chosen category, so one of the three remains.
        Host.waitFor("one category", () -> names(list(food)).equals("[鲜果超市]"));
    }

    /** Queue number at a restaurant (as the shop page's "取号" opens it): seat type, checks, ticket, my tickets; then another user's from the page's seat row, one before it. */
    @Test
    public void takeAQueueNumber() throws Exception {
        // The position is set as system properties before the screen is built.
        System.setProperty("location.lat", "31.2681");
        System.setProperty("location.lng", "121.5901");
        final FoodCollarNumberActivity collar = open(FoodCollarNumberActivity.class,
                new Intent().putExtra("sid", 101).putExtra("shopName", "星光咖啡"));
        Host.waitFor("seat types", () -> collar.findViewById(R.id.desk).getTag() != null);
        // Both taps come before any seat type is chosen, so the latest toast is the prompt for
        // one.
        Screens.tap(collar, "领号");
        Screens.tap(collar, "领号");
        assertEquals("请选择座位类型", ShadowToast.getTextOfLatestToast());
        collar.findViewById(R.id.desk).performClick();
        // The seat list is built from the intent that collar started, and its result is handed
        // back to collar by hand.
        Intent toDesk = shadowOf(collar).getNextStartedActivity();
        FoodCollarNumberDeskActivity desk = Robolectric.buildActivity(FoodCollarNumberDeskActivity.class, toDesk).setup().get();
        ListView seats = desk.findViewById(R.id.list);
        // Position 1 picks the second seat type. Its label then reads 4人位 and the ticket's sitid
        // is 4, since the backend uses a seat type's capacity as its id.
        seats.performItemClick(seats.getChildAt(1), 1, 1);
        shadowOf(collar).receiveResult(toDesk, shadowOf(desk).getResultCode(), shadowOf(desk).getResultIntent());
        assertEquals("4人位", Screens.text(collar, R.id.desk));
        ((MyEditText) collar.findViewById(R.id.name)).setText("小林");
        ((MyEditText) collar.findViewById(R.id.phone)).setText("1380000");
        // A seven-digit phone number is refused on the screen, so no next activity starts.
        Screens.tap(collar, "领号");
        assertNull(shadowOf(collar).peekNextStartedActivity());
        ((MyEditText) collar.findViewById(R.id.phone)).setText("13800000001");
        Screens.tap(collar, "领号");
        Screens.waitClock("ticket", () -> shadowOf(collar).peekNextStartedActivity() != null);
        // LineUp appends each ticket to foodQueues, so the last record is the one just taken. Its
        // td is 'A' plus the seat type's index in the shop's list (B for index 1), followed by a
        // three-digit number.
        JSONObject ticket = Screens.table("foodQueues").getJSONObject(Screens.table("foodQueues").length() - 1);
        assertEquals(4, ticket.getInt("sitid"));
        assertTrue(ticket.getString("td").startsWith("B"));

        final MyFoodQueueActivity mine = Host.next(collar);
        // GetLineUpList counts a waiting ticket's place including itself, so the first ticket of
        // its seat type gets 1 and the text ends with 1位.
        Host.waitFor("my ticket, first in line", () -> Screens.text(mine, R.id.wait_time).endsWith("在您之前还有1位等待"));
        assertNotNull(Screens.view(mine.getWindow().getDecorView(), ticket.optString("td")));

        // The shop page opens as user 0 and then switches to user 1, so LineUp's check against the
        // same user queueing twice does not refuse the second ticket.
        final ShopDetailsActivity_v2 shop = open(ShopDetailsActivity_v2.class, new Intent().putExtra("sid", 101));
        Host.signIn(shop, 1);
        final ViewGroup seatRows = shop.findViewById(R.id.shopdetails_ticketlist_v2);
        Host.waitFor("seat rows", () -> seatRows.getChildCount() == 2);
        // The second seat row passes its capacity as sitid, which is the same seat type as the
        // first ticket. This ticket is therefore numbered after it, and its place is 2.
        seatRows.getChildAt(1).findViewById(R.id.shopdetails_getno_v2).performClick();
        final FoodCollarNumberActivity row = Host.next(shop);
        ((MyEditText) row.findViewById(R.id.name)).setText("小周");
        ((MyEditText) row.findViewById(R.id.phone)).setText("13800000002");
        Screens.tap(row, "领号");
        Screens.waitClock("ticket from the row", () -> shadowOf(row).peekNextStartedActivity() != null);
        final MyFoodQueueActivity hers = Host.next(row);
        Host.waitFor("second in line", () -> Screens.text(hers, R.id.wait_time).endsWith("在您之前还有2位等待"));
    }

    /** Book a table: the list, the booking's code with its QR, cancel it there. */
    @Test
    public void bookATableThenDetailsAndCancel() throws Exception {
        // The time field is filled from GetBookTime, a date plus a shop time, so more than five
        // characters means the times have arrived.
        final FoodScheduledActivity book = open(FoodScheduledActivity.class, new Intent().putExtra("sid", 105));
        Host.waitFor("times", () -> Screens.text(book, R.id.time).length() > 5);
        Screens.tap(book, "提交");
        assertEquals("请选择人数", ShadowToast.getTextOfLatestToast());
        // Bookings for 2 and then 7 people. Book takes one (s 1) only while fewer taken bookings
        // of at least that size hold the time than the shop has seat types for that many;
        // otherwise it stores s -2.
        for (int people : new int[]{2, 7}) {
            book.findViewById(R.id.person).performClick();
            ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, people - 1, 0);
            ((MyEditText) book.findViewById(R.id.name)).setText("小林");
            ((MyEditText) book.findViewById(R.id.phone)).setText("13800000001");
            Screens.tap(book, "提交");
            Host.waitFor("booked", () -> shadowOf(book).peekNextStartedActivity() != null);
            // The first booking's started screen is taken off the queue, so the peek and Host.next
            // below see the one started by the second booking.
            if (people == 2) shadowOf(book).getNextStartedActivity();
        }
        final MyFoodScheduledListActivity bookings = Host.next(book);
        // GetBookList puts later records first.
        Host.waitFor("bookings", () -> list(bookings).getAdapter().getCount() == 3);
        ListView rows = list(bookings);
        // Row 0 is the newest booking, the party of 7; row 1 is the party of 2.
        assertEquals("订其他时段", ((TextView) rows.getChildAt(0).findViewById(R.id.cancel)).getText().toString());
        rows.getChildAt(1).findViewById(R.id.shop_name).performClick();
        final MyFoodScheduledDetailsActivity details = Host.next(bookings);
        Host.waitFor("booking", () -> Screens.text(details, R.id.qr).length() > 0);
        assertEquals(400, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) details.findViewById(R.id.qr_img)).getDrawable()).getBitmap().getWidth());
        // length - 2 is the party-of-2 booking, since the party of 7 was appended after it. s 1
        // means Book took it and gave it the eight-digit code v, which the details screen shows
        // with spaces.
        JSONObject booked = Screens.table("foodBooks").getJSONObject(Screens.table("foodBooks").length() - 2);
        assertEquals(1, booked.getInt("s"));
        assertEquals(booked.getString("v"), Screens.text(details, R.id.qr).replace(" ", ""));
        Screens.tap(details, "取消座单");
        // booked is the very record object that CancelBook sets to -1, so the condition sees the
        // change without reading the table again.
        Host.waitFor("cancelled", () -> booked.optInt("s") == -1);
    }

    /** Order dishes, my menus, edit one, send it to the restaurant's printer by its QR, delete it, pull for new ones. */
    @Test
    public void myMenusOrderEditSendDelete() throws Exception {
        final FoodMenuActivityV2 order = open(FoodMenuActivityV2.class, new Intent().putExtra("sid", 101));
        final ListView dishes = order.findViewById(R.id.dishes_right_list);
        // Plus is pressed twice on the first dish and once on the second.
        Host.waitFor("dishes", () -> dishes.getChildCount() == 2);
        dishes.getChildAt(0).findViewById(R.id.plus).performClick();
        dishes.getChildAt(0).findViewById(R.id.plus).performClick();
        dishes.getChildAt(1).findViewById(R.id.plus).performClick();
        order.findViewById(R.id.cart_submit).performClick();
        Host.waitFor("saved", order::isFinishing);
        JSONObject menu = Screens.table("foodMenus").getJSONObject(Screens.table("foodMenus").length() - 1);
        // PostUserMenu joins each dish's name and count in the order sent, with 、 between them, so
        // 2 and 1 give this text.
        assertEquals("拿铁x2、美式x1", menu.getString("dn"));

        // Built with no intent; the list comes from GetMyMenuList for the user signed in earlier.
        final MyFoodMenuActivity menus = Robolectric.buildActivity(MyFoodMenuActivity.class).setup().get();
        Host.waitFor("my menus", () -> Screens.view(menus.getWindow().getDecorView(), "拿铁x2、美式x1") != null);
        list(menus).getChildAt(0).findViewById(R.id.menu_edit).performClick();
        final FoodMenuActivityV2 edit = Host.next(menus);
        final ListView mine = edit.findViewById(R.id.dishes_right_list);
        // 共3份 is the 2 + 1 of the first order loaded into the editor.
        Host.waitFor("my dishes", () -> mine.getChildCount() == 2 && Screens.text(edit, R.id.cart_price).startsWith("共3份"));
        mine.getChildAt(0).findViewById(R.id.minus).performClick();
        mine.getChildAt(1).findViewById(R.id.plus).performClick();
        edit.findViewById(R.id.cart_submit).performClick();
        Host.waitFor("changed", edit::isFinishing);
        // With meid set, PostUserMenu rewrites the same record instead of appending one. The held
        // menu object therefore shows the new names and is still the table's last entry.
        assertEquals("拿铁x1、美式x2", menu.getString("dn"));
        assertEquals(menu, Screens.table("foodMenus").getJSONObject(Screens.table("foodMenus").length() - 1));
        list(menus).getChildAt(0).findViewById(R.id.menu_send).performClick();
        // The "str" extra carries a scanned QR text. sid 102 is not the menu's shop, so PrintMenu
        // refuses with this toast.
        shadowOf(menus).receiveResult(shadowOf(menus).getNextStartedActivity(), 1234,
                new Intent().putExtra("str", "http://api.shopping-center.example/qr?sid=102"));
        Host.waitFor("refused", () -> "请到点菜的餐厅打印菜单".equals(ShadowToast.getTextOfLatestToast()));
        list(menus).getChildAt(0).findViewById(R.id.menu_send).performClick();
        shadowOf(menus).receiveResult(shadowOf(menus).getNextStartedActivity(), 1234,
                new Intent().putExtra("str", "http://api.shopping-center.example/qr?sid=101"));
        // With the menu's own shop, PrintMenu raises printed from 0 to 1.
        Host.waitFor("printed", () -> menu.optInt("printed") == 1);
        list(menus).getChildAt(0).findViewById(R.id.menu_del).performClick();
        // DeleteUserMenu removes the record, so its number pn no longer occurs in the table's
        // text.
        Host.waitFor("deleted", () -> Screens.table("foodMenus").toString().indexOf(menu.getString("pn")) < 0);
        // a pull that finds no menus ends, so the next pull shows one saved meanwhile
        Host.pullDown(menus.findViewById(R.id.list));
        Host.waitFor("no menus", () -> Screens.view(menus.getWindow().getDecorView(), "没有此类订单") != null);
        // The deleted record is put back directly, so the second pull has a menu to show.
        Screens.table("foodMenus").put(menu);
        Host.pullDown(menus.findViewById(R.id.list));
        Host.waitFor("pulled again", () -> Screens.view(menus.getWindow().getDecorView(), "拿铁x1、美式x2") != null);
    }
}
