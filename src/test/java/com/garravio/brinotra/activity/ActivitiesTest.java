/*
 * Opens the activities list from its home tile and waits for at least four rows from the backend.
 * It checks the names of the JSON rows in order, which leaves out an ended activity, then clicks
 * the second row and checks that the detail screen shows that row's name.
 */
package com.garravio.brinotra.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.braleno.ggsjc.Host;
import com.garravio.brinotra.R;
import com.garravio.brinotra.park.Screens;
import com.garravio.brinotra.widget.pull.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /** The mall's running activities (an ended one is left out), then one activity. */
    @Test
    public void activitiesAndOneActivity() throws Exception {
        final ActivitiesList activities = Screens.tile("精彩活动");
        // The list sits inside a pull-to-refresh wrapper, so the rows are read from its inner
        // ListView.
        final ListView list = ((PullToRefreshListView) activities.findViewById(R.id.list)).getRefreshableView();
        Host.waitFor("activities", () -> list.getAdapter().getCount() >= 4);
        StringBuilder names = new StringBuilder();
        // Only JSONObject items contribute a name; anything else at a position is skipped.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof JSONObject) names.append(((JSONObject) list.getItemAtPosition(i)).getString("n")).append(' ');
        }
        assertEquals("咖啡第二杯半价 满100减20 会员专享9折 玩具限量礼包 ", names.toString());
        // Position 1 is the second name in the list above, and the detail screen must then show
        // that name.
        list.performItemClick(null, 1, 1);
        final ActivitiesDetailsActivityV3 one = Host.next(activities);
        Host.waitFor("activity", () -> Screens.text(one, R.id.name).length() > 0);
        assertEquals("满100减20", Screens.text(one, R.id.name));
    }
}
