/*
 * Tests the car-park list screen and text records of a parking place. The free-space count is
 * worked out again from the backend's parkLogs, and each step is followed through the screens
 * Host.next returns. The second test sets the mall's tt to 0 and puts the old value back
 * afterwards, since the backend data is shared.
 */
package com.garravio.brinotra.park;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.braleno.ggsjc.Host;
import com.garravio.brinotra.R;
import com.garravio.brinotra.entity.park.Park;
import com.garravio.brinotra.user.park.MyParkingListActivityV2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs under Robolectric, and opens each screen from the home tile through Screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkListTest {

    /** The mall's car park (free spaces counted by the stand-in), the nearby car parks nearest first, one's details. */
    @Test
    public void mallParkNearbyParksAndDetails() throws Exception {
        final ParkListActivityV2 park = Screens.tile("手机停车");
        Host.waitFor("mall park", () -> Screens.text(park, R.id.mallpark_name).length() > 0);
        assertEquals("金桥购物中心停车场", Screens.text(park, R.id.mallpark_name));
        // Open records are those of mall "1" with lt empty, meaning the car has not been picked up
        // yet.
        int open = 0;
        for (int i = 0; i < Screens.table("parkLogs").length(); i++) {
            JSONObject log = Screens.table("parkLogs").getJSONObject(i);
            if (log.getString("mid").equals("1") && log.getString("lt").isEmpty()) open++;
        }
        // Each open record takes a space, so with 3 open records the label reads "185个".
        assertEquals((600 - 412 - open) + "个", Screens.text(park, R.id.park_listv2_unuseparkcount));
        assertFalse(park.findViewById(R.id.btngetmycar).isEnabled());
        final ListView near = park.findViewById(R.id.nearparklist);
        // The four nearby car parks arrive after a request and are sorted nearest first.
        Host.waitFor("near parks", () -> near.getCount() == 4);
        assertEquals("金桥购物中心地下停车场", ((Park) near.getItemAtPosition(0)).getParkName());
        assertEquals("龙腾大道停车场", ((Park) near.getItemAtPosition(3)).getParkName());

        // Row 1's view from getChildAt is only there once the list has laid out its rows.
        near.performItemClick(near.getChildAt(1), 1, 1);
        final ParkDetailsV2Activity details = Host.next(park);
        Host.waitFor("details", () -> Screens.text(details, R.id.parkdetails_name).length() > 0);
        assertEquals(((Park) near.getItemAtPosition(1)).getParkName(), Screens.text(details, R.id.parkdetails_name));
        assertEquals("180个车位", Screens.text(details, R.id.parkdetails_parkcount));
        // The pick button is disabled on these details.
        assertFalse(details.findViewById(R.id.parkdetails_btn_pick).isEnabled());
    }

    /** Text records (type 0): an empty place is refused; a second record closes the first; the records; pick up. */
    @Test
    public void rememberMySpotByTextThenRecordsAndPickUp() throws Exception {
        // tt 0 turns the save button into the text-record form used below.
        Object tt = Screens.mallPark("tt", 0);
        try {
            Host.backend();
            Host.signIn(RuntimeEnvironment.getApplication(), 1);
            final ParkListActivityV2 park = Screens.tile("手机停车");
            Host.waitFor("mall park", () -> Screens.text(park, R.id.mallpark_name).length() > 0);
            MyParkingListActivityV2 records = null;
            // Each pass saves one place. The second save closes the first record, and the records
            // screen opened last is the one kept.
            for (String place : new String[]{"B1层 A区12号", "B1层 C区3号"}) {
                park.findViewById(R.id.btnsavemyloc).performClick();
                final ParkActivityV2 spot = Host.next(park);
                Screens.tap(spot, "保存");
                EditText desc = spot.findViewById(R.id.park_txtdesc_v2);
                // Saving with an empty place is refused with an error on the field, and nothing is
                // stored.
                assertEquals("请输入位置信息", String.valueOf(desc.getError()));
                desc.setText(place);
                Screens.tap(spot, "保存");
                Host.waitFor("saved", () -> shadowOf(spot).peekNextStartedActivity() != null);
                // After a save the form closes and opens the records list.
                assertTrue(spot.isFinishing());
                records = Host.next(spot);
            }
            final ListView list = records.findViewById(R.id.myparking_list);
            Host.waitFor("records", () -> list.getCount() == 2);
            // Newest records come first. The older record, closed by the second save, shows as
            // picked up ("已取车").
            assertEquals("B1层 C区3号", ((JSONObject) list.getItemAtPosition(0)).getString("d"));
            assertEquals("已取车", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.park_getcar)).getText().toString());
            list.getChildAt(0).findViewById(R.id.park_getcar).performClick();
            final ParkPickActivityV2 pick = Host.next(records);
            Host.waitFor("record", () -> Screens.text(pick, R.id.park_pick_text_v2).startsWith("B1层 C区3号"));
            pick.findViewById(R.id.park_pick_find_layout_v2).performClick();
            Host.waitFor("picked up", pick::isFinishing);
            JSONObject log = Screens.table("parkLogs").getJSONObject(Screens.table("parkLogs").length() - 1);
            assertEquals("B1层 C区3号", log.getString("d"));
            // After picking up, the record has type 2 and a time in lt.
            assertEquals(2, log.getInt("t"));
            assertFalse(log.getString("lt").isEmpty());
        } finally {
            Screens.mallPark("tt", tt);
        }
    }
}
