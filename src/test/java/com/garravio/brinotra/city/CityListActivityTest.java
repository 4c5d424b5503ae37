/*
 * Builds the city picker directly with a city extra and waits for its grid of cities that have
 * malls. It taps the second city and checks that the stored city loses its trailing 市 and that the
 * result code is 1000. The last line writes the starting city back, since LocalData keeps it in
 * preferences that later tests would read.
 */
package com.garravio.brinotra.city;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.R;
import com.garravio.brinotra.sharedpreferences.LocalData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Nothing starts it: the cities that have malls; a tap stores the city without 市 and returns 1000. */
@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {

    @Test
    public void pickingACityStoresIt() throws Exception {
        Host.backend();
        final CityListActivity city = Robolectric.buildActivity(CityListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class).putExtra("city", "上海")).setup().get();
        final GridView grid = city.findViewById(R.id.grid);
        // Exactly two entries are expected, so the wait does not pass on a list that is still
        // filling.
        Host.waitFor("the cities", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals("杭州市", grid.getAdapter().getItem(1).toString());
        // A null view is enough for performItemClick; position 1 selects the second entry checked
        // just above.
        grid.performItemClick(null, 1, 1);
        assertEquals("杭州", new LocalData(city).getCity());
        assertEquals(1000, shadowOf(city).getResultCode());
        new LocalData(city).setCity("上海");
    }
}
