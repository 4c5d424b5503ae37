/*
 * Tests for the More tab: the badges and rows shown for the signed-in user, the daily check-in
 * gated by location, and the version check. more() opens tab tag 4 and waits for its rows.
 * unread() counts unread notices of one user and type straight from the backend, so each badge can
 * be compared with stored data. The location fix is set through system properties, and noFix
 * clears them after every test. The version test edits the backend's shared app data, so it
 * restores that data in a finally block.
 */
package com.garravio.brinotra.more;

import static com.braleno.ggsjc.ShellHost.dialog;
import static com.braleno.ggsjc.Host.find;
import static com.braleno.ggsjc.ShellHost.home;
import static com.braleno.ggsjc.ShellHost.started;
import static com.braleno.ggsjc.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.braleno.ggsjc.R;
import com.garravio.brinotra.BrinotraApplication;
import com.garravio.brinotra.sharedpreferences.LocalData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The More page, the daily check-in from it, the update check. */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    @After
    public void noFix() {
        // Cleared after each test so a location set here cannot carry over into the next one.
        System.clearProperty("location.lat");
        System.clearProperty("location.lng");
        System.clearProperty("location.city");
    }

    private static View more(MainActivity main) throws Exception {
        // Tab tag 4 is the More page.
        main.findViewById(R.id.home_tab).findViewWithTag(4).performClick();
        final View page = main.findViewById(R.id.main_more);
        // The rows appear only after the page loads, so their labels mark when it is ready.
        Host.waitFor("the rows", () -> find(page, "收到的通知") != null);
        return page;
    }

    private static int unread(String u, int t) throws Exception {
        int n = 0;
        JSONArray all = Host.backend().data().getJSONArray("userNotices");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            // A notice counts when its user id and type match and its readStatus is 0; a missing
            // type or status reads as 0 through optInt.
            if (o.getString("u").equals(u) && o.optInt("t") == t && o.optInt("readStatus") == 0) n++;
        }
        return n;
    }

    @Test
    public void rowsFollowTheSwitchesAndOpenTheirScreens() throws Exception {
        MainActivity main = home();
        Host.signIn(main, 0);
        View page = more(main);
        TextView notices = page.findViewById(R.id.more_notice_count_v2);
        // The notice badge shows the count of user 10001's unread type-21 notices.
        assertEquals(String.valueOf(unread("10001", 21)), notices.getText().toString());
        // The feedback badge is visible exactly when user 10001 has unread type-20 notices.
        assertEquals(unread("10001", 20) > 0, page.findViewById(R.id.more_feedback_count_v2).isShown());
        assertEquals("已是最新版本", ((TextView) page.findViewById(R.id.more_version_content_v2)).getText().toString());
        // While the app is up to date, the version row takes no taps.
        assertFalse(page.findViewById(R.id.more_version_layout_v2).hasOnClickListeners());
        String[][] rows = {{"收到的通知", "MallNotificationListActivity"}, {"我的游戏", "MallGameActivity"},
                {"使用帮助", "HelpWebViewActivity"}, {"推荐给朋友", "ShareAppAcitivity_v2"}, {"意见反馈", "MallQAActivity"},
                {"APP介绍", "MallIntroductionActivity"}, {"关于我们", "AboutActivity_v2"}};
        for (String[] row : rows) {
            tap(page, row[0]);
            // The row label is passed as the assertion message, so a failure names the row.
            assertEquals(row[0], row[1], started(main));
        }
        // After the notice list has been opened, its badge is hidden.
        assertFalse(notices.isShown());
        // After signing out, a row that needs a user sends the user to the login screen instead.
        new LocalData(main).exitLogin();
        tap(page, "我的游戏");
        assertEquals("LoginActivity", started(main));
    }

    @Test
    public void checkInOncePerDayNearTheMall() throws Exception {
        MainActivity main = home();
        View page = more(main);
        tap(page, "每日签到");
        assertEquals("LoginActivity", started(main));
        Host.signIn(main, 1);
        JSONObject user = Host.backend().data().getJSONArray("users").getJSONObject(1);
        int points = user.getInt("point");

        tap(page, "每日签到");
        // Runs the looper so the location attempt finishes; with no properties set, no fix is
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("定位失败，无法签到。请重试...", ShadowToast.getTextOfLatestToast());
        System.setProperty("location.city", "上海市");
        // This point lies roughly 0.03° north and 0.11° east of the one that passes later, about
        // 11 km away, which the check-in refuses.
        System.setProperty("location.lat", "31.30");
        System.setProperty("location.lng", "121.70");
        tap(page, "每日签到");
        Host.waitFor("too far", () -> "你离商场太远了，不能签到".equals(ShadowToast.getTextOfLatestToast()));

        System.setProperty("location.lat", "31.2685");
        System.setProperty("location.lng", "121.5905");
        tap(page, "每日签到");
        Host.waitFor("checked in", () -> ShadowToast.getTextOfLatestToast().startsWith("签到成功"));
        // A check-in adds 10 points and the toast reports the new total.
        assertEquals("签到成功，获得10积分，当前积分" + (points + 10), ShadowToast.getTextOfLatestToast());
        tap(page, "每日签到");
        Host.waitFor("once a day", () -> "你刚签过到了，过会儿再来吧".equals(ShadowToast.getTextOfLatestToast()));
        // The refused second check-in leaves the points at plus 10 only.
        assertEquals(points + 10, user.getInt("point"));
    }

    /** A newer version prompts once a day and its apk is installed; below the oldest allowed version it prompts every start. */
    @Test
    public void aNewerVersionPromptsAndItsApkIsDownloadedAndInstalled() throws Exception {
        // The backend's entry for app "35" holds the published versions and the minimum version
        // mv.
        JSONObject app = Host.backend().data().getJSONObject("apps").getJSONObject("35");
        JSONArray versions = app.getJSONArray("versions");
        // An empty update date keeps the once-a-day rule from suppressing the prompt.
        new LocalData(RuntimeEnvironment.getApplication()).setUpdateDate("");
        MainActivity main = home();
        // Starting on version 3.5.0 with nothing newer published, either no dialog shows or it is
        // not a 3.5.0 prompt.
        assertTrue(ShadowDialog.getLatestDialog() == null || find(dialog(), "版本号:3.5.0") == null);

        // Publishes 3.6.0; the finally block removes it again.
        versions.put(new JSONObject().put("v", "36").put("vn", "3.6.0").put("n", "ggsjc_36.apk")
                .put("u", "http://files.example/apk/ggsjc_36.apk").put("c", "新增扫码积分"));
        try {
            new LocalData(RuntimeEnvironment.getApplication()).setUpdateDate("");
            BrinotraApplication.getInstance().setIsCheckVersion(false); // a new process
            main = home();
            Host.waitFor("the prompt", () -> ShadowDialog.getLatestDialog() != null && find(dialog(), "版本号:3.6.0") != null);
            assertNotNull(find(dialog(), "新增扫码积分"));
            // Dismissing the prompt leaves the newer version pending.
            tap(dialog(), "以后再说");
            View page = more(main);
            // The version badge shows that a newer version exists.
            assertTrue(page.findViewById(R.id.more_version_count_v2).isShown());
            tap(page, "检查更新");
            // A manual check prompts again even on the day the prompt was already dismissed.
            Host.waitFor("the prompt again", () -> ShadowDialog.getLatestDialog().isShowing());
            final MainActivity m = main;
            tap(dialog(), "立即更新");
            // A one-element array lets the lambda store the intent it polls for.
            Intent[] install = new Intent[1];
            Host.waitFor("the installer", () -> (install[0] = shadowOf(m).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            // The installer is opened on the downloaded file named by the version's n field.
            assertTrue(install[0].getData().getPath().endsWith("/ggsjc_36.apk"));

            app.put("mv", "35"); // this version is now below the oldest allowed, on the day the optional prompt showed
            BrinotraApplication.getInstance().setIsCheckVersion(false);
            home();
            Host.waitFor("the forced prompt", () -> find(dialog(), "当前版本过旧，请升级后使用") != null);
        } finally {
            // Removes the added version and restores mv 30, since later tests read the same
            // backend data.
            versions.remove(versions.length() - 1);
            app.put("mv", "30");
        }
    }
}
