/*
 * Follows a first launch from start to finish. The splash stores an API token, waits, and hands
 * over to the intro. The intro's last button opens MainActivity, whose mall name must match the
 * first mall in the backend's data. Host.next takes over each started activity in turn, and
 * waitFor idles the looper while the network answers arrive.
 */
package com.braleno.ggsjc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.garravio.brinotra.sharedpreferences.SharedPreferencesData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesHomeWithTheMallAndStoresTheToken() throws Exception {
        Host.backend();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The token is stored under API_Token by an answer from a worker thread, so the test polls
        // until that preference is non-empty.
        Host.waitFor("token", () -> !SharedPreferencesData.getInstance(splash)
                .getSharedPreferences("API_Token").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        FristLoginActivity intro = Host.next(splash);
        assertTrue(splash.isFinishing());
        Host.throughIntro(intro);
        final MainActivity main = Host.next(intro);
        final TextView name = main.findViewById(R.id.left_text_2);
        Host.waitFor("mall name", () -> name.getText().length() > 0);
        // The expected name is read from malls[0].n in the backend's data, so the check follows
        // the data instead of a fixed string.
        assertEquals(Host.backend().data().getJSONArray("malls").getJSONObject(0).getString("n"), name.getText().toString());
    }
}
