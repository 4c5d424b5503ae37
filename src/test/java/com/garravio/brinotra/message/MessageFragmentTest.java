/*
 * Tests for the message tab of the main screen. messages() opens the home screen, signs a user in,
 * taps tab tag 1, runs the main looper and returns the tab's inner ListView. row() reads a notice
 * from the adapter's items. notice() finds the same notice in the backend's userNotices table, so
 * read status can be checked both on screen and in stored data.
 */
package com.garravio.brinotra.message;

import static com.braleno.ggsjc.ShellHost.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.braleno.ggsjc.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The message tab lists the user's notices newest first, pages them, opens a notice and marks it read. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    private static ListView messages(int user) throws Exception {
        MainActivity main = home();
        Host.signIn(main, user);
        // The bottom tabs are found by tag; tag 1 opens the message tab.
        main.findViewById(R.id.home_tab).findViewWithTag(1).performClick();
        // Idling the main looper lets the tab's content attach before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The list sits inside the refresh container under the platform's list id.
        return (ListView) main.findViewById(R.id.main_msg).findViewById(R.id.refresh_list).findViewById(android.R.id.list);
    }

    private static JSONObject notice(String nid) throws Exception {
        JSONArray all = Host.backend().data().getJSONArray("userNotices");
        for (int i = 0; i < all.length(); i++) {
            // A linear scan by nid; if no row matches, the method returns null.
            if (all.getJSONObject(i).getString("nid").equals(nid)) return all.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject row(ListView list, int i) {
        return (JSONObject) list.getAdapter().getItem(i);
    }

    @Test
    public void openingAnUnreadNoticeMarksItRead() throws Exception {
        final ListView list = messages(0);
        // 5 rows are the user's 4 notices plus the footer, which is row 4.
        Host.waitFor("the notices", () -> list.getAdapter().getCount() == 5);
        assertEquals("您的留言有回复", row(list, 0).getString("title"));
        assertEquals("使用帮助", row(list, 3).getString("title"));
        MainActivity main = (MainActivity) list.getContext();

        list.performItemClick(null, 0, 0);
        assertEquals("com.garravio.brinotra.mall.MallQAActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Marking a notice read happens asynchronously, so the test waits for the row's readStatus
        // to become 1.
        Host.waitFor("read", () -> row(list, 0).optInt("readStatus") == 1);
        assertEquals(1, notice("4").getInt("readStatus"));
        // Only the opened notice changes; notice 2 stays unread.
        assertEquals(0, notice("2").getInt("readStatus"));

        list.performItemClick(null, 3, 3);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals("http://m.portal.example/help?mid=1", web.getStringExtra("url"));
        list.performItemClick(null, 4, 4); // the footer
        // Clicking the footer starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pagesOfTenUntilTheTotal() throws Exception {
        JSONArray all = Host.backend().data().getJSONArray("userNotices");
        // Adds 10 notices for user 10002 with dates built from i % 9 + 1, so i = 9 wraps back to
        // day 01.
        for (int i = 0; i < 10; i++) {
            all.put(new JSONObject().put("nid", "p" + i).put("u", "10002").put("t", 32).put("title", "优惠" + i)
                    .put("time", "2024-01-0" + (i % 9 + 1) + " 08:00").put("readStatus", 0));
        }
        final ListView list = messages(1);
        // 11 rows are a first page of 10 plus the footer.
        Host.waitFor("page 1", () -> list.getAdapter().getCount() == 11);
        AbsListView.OnScrollListener pull = ReflectionHelpers.getField(list, "mOnScrollListener");
        // First visible 5 plus 6 visible rows equals the total of 11, which reaches the footer.
        pull.onScroll(list, 5, 6, 11);
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 13 rows are 12 notices plus the footer: the 10 added notices and 2 the user already had.
        Host.waitFor("page 2", () -> list.getAdapter().getCount() == 13);
        // The footer's no-more-data view shows once the total has been loaded.
        assertEquals(View.VISIBLE, list.findViewById(R.id.listview_footer_nodata).getVisibility());
        // Newest first: a notice dated after the added early-January ones sorts to the top.
        assertEquals("新优惠上线", row(list, 0).getString("title"));
    }
}
