/*
 * Starts the push service after the home screen and waits until notification 1 is posted. It then
 * opens MainActivityV2 with the intent saved in that notification's content PendingIntent, as a
 * tap would. The test checks that the screen goes on to the mall's notices list and that its
 * header fills in with the mall's name once loaded.
 */
package com.garravio.brinotra.service;

import static com.braleno.ggsjc.ShellHost.home;
import static com.braleno.ggsjc.ShellHost.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.R;
import com.garravio.brinotra.MainActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push poll's notification, MainActivityV2 opened by it, with the push's jump (notices). */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Test
    public void thePollsNotificationOpensMainV2OnTheNotices() throws Exception {
        home();
        // The service is only created, never started with a command, so the notification must come
        // from what creation sets going.
        Robolectric.buildService(PushService.class).create();
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Host.waitFor("the notification", () -> shadowOf(nm).getNotification(1) != null);
        Notification n = shadowOf(nm).getNotification(1);
        final MainActivityV2 v2 = Robolectric.buildActivity(MainActivityV2.class,
                shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        // The push's jump sends V2 straight on to the notices list.
        assertEquals("MallNotificationListActivity", started(v2));
        final TextView name = v2.findViewById(R.id.header).findViewById(R.id.left_text_2);
        // The header name stays empty until the mall's data has loaded.
        Host.waitFor("the mall", () -> name.getText().length() > 0);
        assertEquals("金桥购物中心", name.getText().toString());
    }
}
