/*
 * Tests the nearby-shop notices. With a Wi-Fi scan result set through Screens.wifi and a user
 * signed in, the app's periodic checks make the backend record a user notice and post a status-bar
 * notification. A notification is checked by rendering its content view, comparing its title with
 * the newest notice in the data, and firing its intent to see which activity opens. One test moves
 * between two places a minute apart; the other shows that nothing is posted while signed out until
 * the login broadcast is sent.
 */
package com.garravio.brinotra.beacons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.park.Screens;
import com.garravio.brinotra.receiver.Receiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/** Nearby-shop notices: while logged in, an indoor fix every minute; near a shop's event a notice that opens it. */
@RunWith(RobolectricTestRunner.class)
public class BeaconsTest {

    private static ShadowNotificationManager notices() {
        // Notifications are posted through the application's NotificationManager, so its shadow
        // lists them all.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Application.NOTIFICATION_SERVICE));
    }

    /** The newest user notice of the stand-in. */
    private static JSONObject lastNotice() throws Exception {
        JSONArray all = Host.backend().data().getJSONArray("userNotices");
        // Reads the last element, so at least one notice must exist; an empty array makes
        // getJSONObject(-1) throw.
        return all.getJSONObject(all.length() - 1);
    }

    /** Taps the status-bar notice; returns what it opened. */
    private static Intent tap(Notification n) throws Exception {
        // apply inflates the RemoteViews layout with no parent, so the title can be read as an
        // ordinary TextView.
        TextView title = (TextView) n.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.title);
        assertEquals(lastNotice().getString("title"), title.getText().toString());
        // Sending the PendingIntent queues its activity start on the application, and idling the
        // looper lets it through.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aNoticeNearAShopOpensItsEventAMinuteLaterTheNextPlace() throws Exception {
        Host.backend();
        Host.signIn(RuntimeEnvironment.getApplication(), 0);
        Screens.wifi("0c:da:41:04:f3:30", -40); // beside shop 101 on F1
        Host.main();
        Screens.waitClock("a notice", () -> notices().size() == 1);
        JSONObject notice = lastNotice();
        assertEquals(5, notice.getInt("t"));
        Intent open = tap(notices().getAllNotifications().get(0));
        assertEquals("ActivitiesDetailsActivityV3", open.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals(1, open.getIntExtra("pid", 0));
        // The wait polls the same JSONObject it read before, so it ends only when the backend
        // updates that row in place.
        Host.waitFor("read", () -> notice.getInt("readStatus") == 1);
        assertEquals(0, notices().size());

        Screens.wifi("0c:da:41:04:f4:42", -40); // beside shop 105 on B1
        // Idling 55 s moves the looper most of the way to the next minute's check, which now sees
        // the second scan result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        Screens.waitClock("the next notice", () -> notices().size() == 1);
        open = tap(notices().getAllNotifications().get(0));
        assertEquals("http://m.portal.example/event?id=1", open.getStringExtra("url"));
        assertNull("one tap opens once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Signed out nothing is asked; the login broadcast starts the minutes. */
    @Test
    public void signedOutNothingUntilTheLogin() throws Exception {
        Screens.wifi("0c:da:41:04:f3:30", -40);
        MainActivity main = Host.main();
        // Thirty seconds of looper time in 3 s steps, with short real sleeps so worker threads can
        // answer, give any request a chance to show up.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Thread.sleep(50);
        }
        assertEquals(0, notices().size());
        Host.signIn(main, 1);
        // signIn only writes preferences, so the Receiver's broadcast is sent directly to start
        // the checks.
        new Receiver().sendBroadcastReceiver(main);
        Screens.waitClock("a notice", () -> notices().size() == 1);
        // User 1's u is 10002 in the backend's data, so the notice belongs to the user who signed
        // in before the broadcast.
        assertEquals("10002", lastNotice().getString("u"));
    }
}
