/*
 * Drives the daily picks web page from start to end. The home screen's featured button opens the
 * page. The page's HTML, got through Page.post on the URL its WebView loaded, is scanned for
 * gotoActivity links. Each link is replayed through the page's JavaScript bridge to check which
 * screen it starts and with which id. Robolectric's shadows report the loaded URL and the started
 * activities.
 */
package com.garravio.brinotra.webview;

import static com.braleno.ggsjc.ShellHost.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.braleno.ggsjc.Host;
import com.garravio.brinotra.MainActivityV2;
import com.garravio.brinotra.R;
import com.garravio.brinotra.movie.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The daily picks page from MainActivityV2's home: each pick opens its detail; a broken link or close ends the page. */
@RunWith(RobolectricTestRunner.class)
public class MallFeaturedAcitvityTest {

    @Test
    public void eachPickOpensItsDetail() throws Exception {
        home();
        MainActivityV2 v2 = Robolectric.buildActivity(MainActivityV2.class, new Intent()).setup().get();
        // The button may exist only after the home screen has loaded; clicking before this wait
        // would hit a null view.
        Host.waitFor("home", () -> v2.findViewById(R.id.featured_push) != null);
        v2.findViewById(R.id.featured_push).performClick();
        MallFeaturedAcitvity page = Host.next(v2);
        String url = shadowOf((WebView) page.findViewById(R.id.push_webView)).getLastLoadedUrl();
        assertEquals("http://m.portal.example/selected/list?type=1&mid=1", url);
        Matcher m = Pattern.compile("gotoActivity\\('(\\d+)','(\\d+)'\\)").matcher(Page.post(url, ""));
        // Links must appear in this order on the page. Each entry holds the screen's class name
        // and the int extra carrying the id, split on the space.
        String[] screens = {"ActivitiesDetailsActivityV3 pid", "PreferentialDetailsActivityV2 pid", "DetailsActivity_v2 gid"};
        for (String screen : screens) {
            // Fails when the page has fewer than three links; each find moves on to the next one.
            assertTrue(m.find());
            MallEventWebViewActivityTest.js(page, R.id.push_webView, "dailyPick", "gotoActivity", m.group(1), m.group(2));
            Intent open = shadowOf(page).getNextStartedActivity();
            String[] s = screen.split(" ");
            // The regex strips everything up to the last dot, so ".x.DetailsActivity_v2" compares
            // as "DetailsActivity_v2".
            assertEquals(s[0], open.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            // A missing extra reads as 0, which fails unless the link's id is 0.
            assertEquals(Integer.parseInt(m.group(2)), open.getIntExtra(s[1], 0));
        }
        MallEventWebViewActivityTest.js(page, R.id.push_webView, "dailyPick", "gotoActivity", "", "1");
        assertTrue(page.isFinishing());
    }
}
