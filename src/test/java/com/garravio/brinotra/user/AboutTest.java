/*
 * Checks the about screen reached from the More tab: its version line, its web-site link and its
 * feedback form. about() resets the app's singletons with Account.fresh, opens the main screen,
 * taps the tab tagged 4 and starts the about screen through Account.open. Both tests start from
 * that helper and read results from widgets, toasts, the recorded intent or the backend's
 * appFeedbacks array.
 */
package com.garravio.brinotra.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /** The More tab's "about" row. */
    private static AboutActivity_v2 about() throws Exception {
        // Without this, singletons could keep an earlier test's context and its stored login.
        Account.fresh();
        MainActivity main = Host.main();
        main.findViewById(com.braleno.ggsjc.R.id.home_tab).findViewWithTag(4).performClick();
        // The row is polled for before it is clicked, because it appears only after the tab
        // switch.
        Host.waitFor("the More page", () -> main.findViewById(R.id.more_about_layout_v2) != null);
        Account.click(main, R.id.more_about_layout_v2);
        return Account.open(main, AboutActivity_v2.class);
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheWebSite() throws Exception {
        AboutActivity_v2 about = about();
        // The expected text is built from the installed package's versionName, so the test follows
        // the build.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("Version " + version, Account.text(about, R.id.about_version_v2));
        assertEquals(View.GONE, about.findViewById(R.id.about_visit_other_layout_v2).getVisibility());
        Account.click(about, R.id.about_visit_v2);
        // The click only records an ACTION_VIEW intent on the shadow; nothing is opened, and its
        // action and data are asserted.
        Intent web = org.robolectric.Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.vendor.example", web.getDataString());
    }

    @Test
    public void sendFeedbackAfterAnEmptyTry() throws Exception {
        AboutActivity_v2 about = about();
        Account.click(about, R.id.about_feedback_v2);
        FeedBackActivity_v2 feedback = Account.open(about, FeedBackActivity_v2.class);
        Account.click(feedback, R.id.new_share);
        // An empty submit sets an error on the content field instead of sending anything.
        assertEquals("请在这里填入反馈的内容!", Account.error(feedback, R.id.feedback_content_v2));
        Account.type(feedback, R.id.feedback_content_v2, "希望增加停车缴费功能");
        Account.click(feedback, R.id.new_share);
        Host.waitFor("thanks", () -> "谢谢你提的宝贵意见！".equals(Account.toast()));
        // A successful send clears the field and appends an entry to appFeedbacks. The newest
        // entry holds the text under c and "1" under mid.
        assertTrue(Account.text(feedback, R.id.feedback_content_v2).isEmpty());
        JSONArray stored = Host.backend().array("appFeedbacks");
        JSONObject last = stored.getJSONObject(stored.length() - 1);
        assertEquals("希望增加停车缴费功能", last.getString("c"));
        assertEquals("1", last.getString("mid"));
    }
}
