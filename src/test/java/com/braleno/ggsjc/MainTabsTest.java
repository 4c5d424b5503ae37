/*
 * Checks MainActivity's home screen by clicking its parts and reading which activity each click
 * asked for: the bottom tabs, the eight-tile grid, the rotating banner and the hot
 * recommendations. Every test starts signed out on the home tab and signs in partway through, so
 * both the login-first branch and the signed-in branch are seen. Tabs are picked by their Integer
 * tag and judged by which content container is visible. The banner is driven with raw touch
 * events, because it is tapped rather than clicked.
 */
package com.braleno.ggsjc;

import static com.braleno.ggsjc.ShellHost.home;
import static com.braleno.ggsjc.ShellHost.started;
import static com.braleno.ggsjc.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private static void tab(MainActivity main, int i) {
        // findViewWithTag compares with equals, so the boxed int must match an Integer tag set on
        // the tab.
        main.findViewById(R.id.home_tab).findViewWithTag(i).performClick();
    }

    private static boolean shown(MainActivity main, int container) {
        return main.findViewById(container).getVisibility() == View.VISIBLE;
    }

    /** Msg and card ask for a login first; after it the tabs switch; back returns home. */
    @Test
    public void tabsSwitchAndAskForLoginFirst() throws Exception {
        MainActivity main = home();
        tab(main, 1);
        // The login request is read off the shadow here and kept, because receiveResult below
        // answers that same request.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals("com.garravio.brinotra.user.LoginActivity", login.getComponent().getClassName());
        assertEquals(true, shown(main, R.id.main_home));

        Host.signIn(main, 0);
        // signIn stores the credentials first, so result code 1000 replays a completed login; the
        // app then shows the user container, not the msg one.
        shadowOf(main).receiveResult(login, 1000, null);
        assertEquals(true, shown(main, R.id.main_user));
        tab(main, 1);
        assertEquals(true, shown(main, R.id.main_msg));
        tab(main, 2);
        assertEquals(true, shown(main, R.id.main_card));
        tab(main, 4);
        assertEquals(true, shown(main, R.id.main_more));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(true, shown(main, R.id.main_home));
    }

    /** Each of the eight tiles opens the screen it names; the VIP one needs a login. */
    @Test
    public void homeTilesOpenWhatTheyShow() throws Exception {
        MainActivity main = home();
        View grid = main.findViewById(R.id.item);
        // Idling runs the main looper's queued work before the icons' sizes and drawables are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> icons = new ArrayList<>();
        collect(grid, R.id.img, icons);
        // Eight img views: the seven tiles in the table below, plus the VIP tile that needs a
        // login.
        assertEquals(8, icons.size());
        for (View icon : icons) { // laid out, each keeps its icon
            assertTrue(icon.getWidth() > 0);
            assertNotNull(((BitmapDrawable) ((ImageView) icon).getDrawable()).getBitmap());
        }
        String[][] tiles = {{"搜商家", "ShopListActivityV2"}, {"找优惠", "PreferentialActivity"},
                {"吃美食", "FoodListActivityV2"}, {"看电影", "MovieListActivity"}, {"精彩活动", "ActivitiesList"},
                {"地图导航", "ShopListMapActivity"}, {"手机停车", "ParkListActivityV2"}};
        for (String[] tile : tiles) {
            // The tile's label is tapped through its clickable parent. started consumes the
            // request and reduces it to the simple class name, and the label serves as the
            // assertion message.
            tap(grid, tile[0]);
            assertEquals(tile[0], tile[1], started(main));
        }
        tap(grid, "会员福利");
        assertEquals("LoginActivity", started(main));
        Host.signIn(main, 0);
        tap(grid, "会员福利");
        assertEquals("MallVipCardMainActivity", started(main));
        // All starts so far were consumed one by one, so null here shows that no tap queued an
        // extra start.
        assertNull(started(main));
    }

    private static void collect(View v, int id, List<View> out) {
        // The root itself is tested too, and a matching view still has its children searched.
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }

    private static void touch(View v) {
        // Events go through dispatchTouchEvent, so the view's touch handling sees a tap: a down
        // and an up at the same point, 50 ms apart.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The banner advances every 5 s and a tap opens its target; so do the hot recommendations. */
    @Test
    public void bannerAndHotRecommendationsOpenTheirTargets() throws Exception {
        final MainActivity main = home();
        final ViewFlipper banner = main.findViewById(R.id.view_flipper);
        final List<View> hot = new ArrayList<>();
        JSONArray all = Host.backend().data().getJSONArray("hotRecommends");
        int n = 0;
        // Counts the rows whose mid is "1", which is the number of recommend_img views expected on
        // screen; for example, rows with mid 1, 2 and 1 give 2.
        for (int i = 0; i < all.length(); i++) n += all.getJSONObject(i).getString("mid").equals("1") ? 1 : 0;
        final int count = n;
        // The list is rebuilt each round, since rows may be added while answers arrive. Two banner
        // pages and the full hot count together mean both requests have finished.
        Host.waitFor("banner and hot", () -> {
            hot.clear();
            collect(main.findViewById(R.id.recommend_layout), R.id.recommend_img, hot);
            return banner.getChildCount() == 2 && hot.size() == count;
        });
        touch(banner);
        Intent detail = shadowOf(main).getNextStartedActivity();
        // The regex removes everything up to the last dot, leaving the simple class name.
        assertEquals("ActivitiesDetailsActivityV3", detail.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals(1, detail.getIntExtra("pid", 0));
        // Five seconds of simulated looper time bring exactly one automatic advance, from page 0
        // to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, banner.getDisplayedChild());
        touch(banner);
        // The second page's target needs a login, so the same touch opens LoginActivity while
        // signed out, and the page with the url extra after signIn.
        assertEquals("LoginActivity", started(main));
        Host.signIn(main, 0);
        touch(banner);
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals("http://m.portal.example/event?id=1", event.getStringExtra("url"));

        ((View) hot.get(0).getParent()).performClick();
        // Each hot item is clicked through its image's parent, the row that holds the listener.
        // The three rows open the activities list, a detail with pid 1, and a screen named by its
        // n extra.
        assertEquals("ActivitiesList", started(main));
        ((View) hot.get(1).getParent()).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("pid", 0));
        ((View) hot.get(2).getParent()).performClick();
        assertEquals("扫码集积分", shadowOf(main).getNextStartedActivity().getStringExtra("n"));
    }
}
