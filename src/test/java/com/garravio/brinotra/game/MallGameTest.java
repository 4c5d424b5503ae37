/*
 * Plays a web game end to end: opens the games screen as user 0, starts the first game, runs its
 * page in the game activity's WebView and follows the app to the prize screen. It then reopens the
 * games screen to check the remaining play count and opens the prize list.
 */
package com.garravio.brinotra.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.garravio.brinotra.R;
import com.garravio.brinotra.movie.Page;
import com.garravio.brinotra.movie.Views;
import com.garravio.brinotra.webview.MallGameWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The games list and a web game, the prize it won and the prize list. */
@RunWith(RobolectricTestRunner.class)
public class MallGameTest {

    @Test
    public void playAGameThenSeeThePrizeAndTheList() throws Exception {
        Host.backend();
        Host.signIn(RuntimeEnvironment.getApplication(), 0);
        MallGameActivity games = Robolectric.buildActivity(MallGameActivity.class).setup().get();
        ViewGroup lin = games.findViewById(R.id.game_lin);
        Host.waitFor("games", () -> lin.getChildCount() == 3);
        lin.getChildAt(0).performClick();
        Intent play = shadowOf(games).getNextStartedActivity();
        MallGameWebViewActivity web = Robolectric.buildActivity(MallGameWebViewActivity.class, play).setup().get();
        String token = Host.backend().data().getJSONArray("users").getJSONObject(0).getString("t2");
        // The page is fetched with the form the app would post, using user 0's "t2" value and the
        // game's "gid", then run in the game's WebView.
        String page = Page.post(play.getStringExtra("url"), "token=" + token + "&type=1&gid=" + play.getStringExtra("gid"));
        Page.run((WebView) web.findViewById(R.id.game_webView), page, "game");
        // The game is over once the web activity starts the prize screen.
        Host.waitFor("game over", () -> shadowOf(web).peekNextStartedActivity() != null);
        MallGamePrizeDetailsActivity prize = Host.next(web);
        TextView type = prize.findViewById(R.id.prize_type);
        Host.waitFor("prize", () -> type.getText().toString().contains("10元代金券"));
        String code = Host.backend().data().getJSONArray("gameAwards").getJSONObject(0).getString("v");
        // The award's "v" code is shown as two groups of four with a space, e.g. 12345678 as "1234
        // 5678"; only those first 9 characters are compared.
        assertEquals(code.substring(0, 4) + " " + code.substring(4, 8), prize.<TextView>findViewById(R.id.prize_number).getText().toString().substring(0, 9));

        MallGameActivity again = Robolectric.buildActivity(MallGameActivity.class).setup().get();
        ViewGroup lin2 = again.findViewById(R.id.game_lin);
        Host.waitFor("games again", () -> lin2.getChildCount() == 3);
        // Each "gamePlays" record uses one of three plays, so after one recorded play the first
        // game shows "x 2".
        assertEquals("x " + (3 - Host.backend().data().getJSONArray("gamePlays").length()), ((TextView) lin2.getChildAt(0).findViewById(R.id.game_count)).getText().toString());
        again.findViewById(R.id.new_share).performClick();
        MallGamePrizeListActivity list = Host.next(again);
        Host.waitFor("prize list", () -> Views.text(list.getWindow().getDecorView(), "未兑换") != null);
    }
}
