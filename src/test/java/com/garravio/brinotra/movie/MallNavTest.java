/*
 * Opens the first movie's details from the home tile and taps its floor. For mall 1 the tap must
 * start the shop map for the cinema's shop id and floor. After the stored mall id changes to 2,
 * the same tap must only show the no-navigation toast.
 */
package com.garravio.brinotra.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.sharedpreferences.LocalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The cinema's floor on the movie page: the mall's map at it when the mall supports navigation (util/MallNavUtil). */
@RunWith(RobolectricTestRunner.class)
public class MallNavTest {

    @Test
    public void theFloorOpensTheMapOnlyWhereTheMallNavigates() throws Exception {
        MainActivity main = Host.main();
        Views.tap(main, "看电影");
        MovieListActivity movies = Host.next(main);
        ListView list = movies.findViewById(R.id.list);
        Host.waitFor("movies", () -> list.getAdapter().getCount() == 2);
        Views.row(list, 0);
        MovieDetailsActivity details = Host.next(movies);
        TextView floor = details.findViewById(R.id.movie_floor);
        // The booking button becomes visible once the details have loaded.
        Host.waitFor("details", () -> details.findViewById(R.id.movie_booking).getVisibility() == View.VISIBLE);
        floor.performClick();
        // Whether the mall navigates is decided asynchronously, so the test waits for a started
        // activity.
        Host.waitFor("the answer", () -> shadowOf(details).peekNextStartedActivity() != null);
        Intent map = shadowOf(details).getNextStartedActivity();
        // Keeps only the simple class name by dropping everything up to the last dot.
        assertEquals("ShopListMapActivity", map.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // The map gets the shop id the details screen was opened with, and the cinema's floor 4F.
        assertEquals(details.getIntent().getIntExtra("sid", 0), map.getIntExtra("sid", -1));
        assertEquals("4F", map.getStringExtra("floorname"));

        // The stored mall id is read again on the next tap, so there is no need to reopen the
        // screen.
        new LocalData(details).setMid("2"); // a mall without indoor navigation
        floor.performClick();
        Host.waitFor("the answer", () -> "不支持室内定位".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(details).getNextStartedActivity());
    }
}
