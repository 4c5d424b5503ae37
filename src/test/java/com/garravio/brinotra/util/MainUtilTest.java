/*
 * Robolectric tests of how MainActivity routes incoming intents: mall links with a type t, an id
 * and mid, a QR link, and push extras ActivityID and DetailID. The activity is built once with the
 * first intent. reopen() delivers each later intent to that same instance, as happens to a
 * singleTask activity. Each step checks which activity started next, by short class name or
 * through getNextStartedActivity, along with its int extras.
 */
package com.garravio.brinotra.util;

import static com.braleno.ggsjc.ShellHost.home;
import static com.braleno.ggsjc.ShellHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.braleno.ggsjc.R;
import com.garravio.brinotra.receiver.Receiver;
import com.garravio.brinotra.vipcard.MallVipGiftExchangeDetailsActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A link of the mall (OpenUtil, MainUtil.resume) or a push's extras (MainUtil.appPush) reaching the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainUtilTest {

    /**
     * Appends the query verbatim to a fixed open path, so callers pass raw key=value pairs joined
     * by &.
     */
    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.shopping-center.example/open?" + query));
    }

    /** The app brought back by a new intent (MainActivity is singleTask). */
    private static void reopen(ActivityController<MainActivity> c, Intent intent) {
        // Pause, newIntent, then resume is the order in which a running singleTask activity
        // receives a new intent.
        c.pause().newIntent(intent).resume();
    }

    @Test
    public void appLinksOpenTheirTargetsAfterALoginWhenNeeded() throws Exception {
        home();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, link("t=4&id=102&mid=1")).setup();
        MainActivity main = c.get();
        Intent shop = shadowOf(main).getNextStartedActivity();
        // The replaceAll drops everything up to the last dot, leaving the simple class name.
        assertEquals("ShopDetailsActivity_v2", shop.getComponent().getClassName().replaceAll(".*\\.", ""));
        assertEquals(102, shop.getIntExtra("sid", 0));

        reopen(c, link("id=102&mid=1")); // no type: nothing opens
        assertNull(started(main));
        // Type 2 needs a signed-in user, so login opens first. After signIn, the Receiver
        // broadcast and an idle main looper open the card screen.
        reopen(c, link("t=2&mid=1"));
        assertEquals("LoginActivity", started(main));
        Host.signIn(main, 0);
        new Receiver().sendBroadcastReceiver(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MallVipCardMainActivity", started(main));

        reopen(c, link("t=11&id=2&mid=1"));
        Intent gift = shadowOf(main).getNextStartedActivity();
        // Robolectric only records started intents, so the gift details screen is built by hand
        // from the recorded intent.
        final MallVipGiftExchangeDetailsActivityV2 details =
                Robolectric.buildActivity(MallVipGiftExchangeDetailsActivityV2.class, gift).setup().get();
        Host.waitFor("the gift", () -> "电影票两张".contentEquals(((TextView) details.findViewById(R.id.name)).getText()));
        assertEquals("600积分", ((TextView) details.findViewById(R.id.score)).getText().toString());

        // A QR link with m=2002 opens a screen whose int extra sid is the link's sid, 101.
        reopen(c, new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.shopping-center.example/qr?m=2002&mid=1&sid=101")));
        assertEquals(101, shadowOf(main).getNextStartedActivity().getIntExtra("sid", 0));
    }

    @Test
    public void pushExtrasOpenTheirTargets() throws Exception {
        home();
        // Push extras arrive as strings: ActivityID 5 with DetailID 1 opens the activity details
        // with pid 1 as an int.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("ActivityID", "5").putExtra("DetailID", "1")).setup();
        Intent detail = shadowOf(c.get()).getNextStartedActivity();
        assertEquals("ActivitiesDetailsActivityV3", detail.getComponent().getClassName().replaceAll(".*\\.", ""));
        assertEquals(1, detail.getIntExtra("pid", 0));
        // ActivityID 12 without sign-in leads to login first; ActivityID 21 needs no DetailID.
        reopen(c, new Intent().putExtra("ActivityID", "12").putExtra("DetailID", "3"));
        assertEquals("LoginActivity", started(c.get()));
        reopen(c, new Intent().putExtra("ActivityID", "21"));
        assertEquals("MallNotificationListActivity", started(c.get()));
    }
}
