/*
 * Robolectric tests for the mall's introduction, notice list and question pages, each run against
 * the test backend. Every test first prepares the main screen with Screens.main(). It then builds
 * the activity directly, or from the intent an earlier screen started. Because content arrives
 * asynchronously, it polls with Host.waitFor until the data shows. Only then does it assert on
 * view text or on the backend's tables.
 */
package com.garravio.brinotra.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.braleno.ggsjc.Host;
import com.garravio.brinotra.R;
import com.garravio.brinotra.park.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The mall's pages of the More tab (opened with the intents the More page uses). */
@RunWith(RobolectricTestRunner.class)
public class MallPagesTest {

    @Test
    public void introduction() throws Exception {
        Screens.main();
        final MallIntroductionActivity intro = Robolectric.buildActivity(MallIntroductionActivity.class).setup().get();
        // The text is filled in only after the load finishes, so asserting right away would read
        // whatever the layout held before.
        Host.waitFor("introduction", () -> Screens.text(intro, R.id.text).endsWith("简介"));
        assertEquals("金桥购物中心简介", Screens.text(intro, R.id.text));
        assertEquals("营业时间:10:00-22:00", Screens.text(intro, R.id.time));
        assertEquals("上海市浦东新区金桥路100号", Screens.text(intro, R.id.address));
    }

    /** 12 notices: the first page of 10, scrolling to the end loads the rest (the mended page index), one's details. */
    @Test
    public void notificationsPageByPage() throws Exception {
        Screens.main();
        final MallNotificationListActivity notices = Robolectric.buildActivity(MallNotificationListActivity.class).setup().get();
        final ListView list = notices.findViewById(R.id.notification_list);
        // The adapter counts the footer row too, so 11 means the first page of 10 notices has
        // arrived.
        Host.waitFor("page 1", () -> list.getAdapter().getCount() == 11); // 10 and the footer
        // ListView exposes no getter for its scroll listener, so the private AbsListView field is
        // read reflectively to drive it as a user scroll would.
        java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) f.get(list);
        // First visible 7 plus 4 visible rows gives 11, the total, so the last row on screen is
        // the footer; the idle state change that follows is what triggers the next page.
        scroll.onScroll(list, 7, 4, 11); // a user's scroll to the end: the footer row shows
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 13 rows are the 12 notices plus the footer, so page 2 added the remaining 2.
        Host.waitFor("page 2", () -> list.getAdapter().getCount() == 13);
        // Position 11 is the last notice, one of the two that came with page 2.
        assertEquals("春节营业时间调整", ((JSONObject) list.getItemAtPosition(11)).getString("n"));
        list.performItemClick(null, 11, 11);
        final MallNotificationDetailsActivity details = Host.next(notices);
        // The details title is filled in asynchronously, so a non-empty title marks the load as
        // done.
        Host.waitFor("details", () -> Screens.text(details, R.id.mall_notifucationdetails_title).length() > 0);
        assertTrue(Screens.text(details, R.id.mall_notifucationdetails_content).contains("春节期间营业时间"));
    }

    /** My questions and replies (not another user's), with my picture; ask one (a blank one is refused), it shows first. */
    @Test
    public void askAQuestion() throws Exception {
        Screens.main();
        // This signs in user index 0; the new question is later expected under user id 10001.
        Host.signIn(RuntimeEnvironment.getApplication(), 0);
        final MallQAActivity qa = Robolectric.buildActivity(MallQAActivity.class).setup().get();
        // The lookup returns null until that question's text is rendered somewhere in the window.
        Host.waitFor("my question", () -> Screens.view(qa.getWindow().getDecorView(), "有没有母婴室？") != null);
        assertNull("another user's question", Screens.view(qa.getWindow().getDecorView(), "停车场营业到几点？"));
        assertEquals("mc/logo_2.png", qa.my_url);
        qa.findViewById(R.id.mall_qa_btncomment).performClick();
        // The intent the button started is reused to build the comment screen, so that screen gets
        // the same extras.
        Intent toAsk = shadowOf(qa).getNextStartedActivity();
        final MallQACommentActivity ask = Robolectric.buildActivity(MallQACommentActivity.class, toAsk).setup().get();
        EditText text = ask.findViewById(R.id.comment_content);
        // With the box still empty, submitting must only show the refusal toast.
        Screens.tap(ask, Screens.text(ask, R.id.right_text));
        assertEquals("亲，写几个字再提交呗~", ShadowToast.getTextOfLatestToast());
        text.setText("周末几点开门？");
        Screens.tap(ask, Screens.text(ask, R.id.right_text));
        // The comment screen finishes only after a successful submit.
        Host.waitFor("asked", ask::isFinishing);
        // The new question is appended, so it is the table's last entry.
        JSONObject q = Screens.table("mallQuestions").getJSONObject(Screens.table("mallQuestions").length() - 1);
        assertEquals("周末几点开门？", q.getString("q"));
        assertEquals("10001", q.getString("u"));
    }
}
