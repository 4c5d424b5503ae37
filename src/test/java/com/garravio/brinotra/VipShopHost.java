/*
 * A JUnit rule plus static helpers for the VIP card and shop tests. Before each test, the rule
 * copies the listed arrays of the backend's data, and afterwards it puts the copies back, so
 * changes a test makes to those arrays do not reach the next test. The helpers start the app
 * signed in or out, wait for a text or a toast, and look up one row of the data.
 */
package com.garravio.brinotra;


import android.app.Activity;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.sharedpreferences.LocalData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The VIP card / shop tests' host part: a start signed in or out, taps by text, and the stand-in's data put back after each test. */
public final class VipShopHost extends ExternalResource {

    /**
     * Only these arrays are restored; changes a test makes elsewhere in the data remain.
     */
    private static final String[] KEYS = {"users", "shops", "vipCards", "vipPhysicalCards", "vipGifts", "vipGiftCoupons",
            "vipPointLog", "shopMarks", "shopCardHolders", "commentRecords"};
    private final JSONObject kept = new JSONObject();

    @Override
    protected void before() throws Exception {
        JSONObject data = Host.backend().data();
        // Serialising with toString and reparsing makes an independent copy, so later edits to the
        // live arrays leave kept unchanged.
        for (String k : KEYS) kept.put(k, new JSONArray(data.getJSONArray(k).toString()));
    }

    @Override
    protected void after() {
        JSONObject data = Host.backend().data();
        try {
            // The copied arrays themselves go back into the data; the next before copies them
            // again, so kept never shares objects with a running test.
            for (String k : KEYS) data.put(k, kept.get(k));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A later start on the home tab with the mall loaded, signed in as user i of the stand-in (-1: signed out). */
    public static MainActivity home(int user) throws Exception {
        new LocalData(RuntimeEnvironment.getApplication()).exitLogin();
        // Signing in before Host.main means the splash and MainActivity already see the stored UID
        // and token.
        if (user >= 0) Host.signIn(RuntimeEnvironment.getApplication(), user);
        final MainActivity main = Host.main();
        final TextView name = main.findViewById(com.braleno.ggsjc.R.id.left_text_2);
        Host.waitFor("the mall", () -> name.getText().length() > 0);
        return main;
    }

    /** Waits until the activity shows text. */
    public static void waitText(final Activity a, final String text) throws Exception {
        Host.waitFor(text, () -> Host.find(a.getWindow().getDecorView(), text) != null);
    }

    public static void waitToast(final String text) throws Exception {
        // Only the newest toast is compared, so an earlier toast with the same text satisfies the
        // wait at once if nothing was shown after it.
        Host.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static JSONObject row(String key, String field, String value) throws Exception {
        // Returns the first row whose field equals value, or null. optString avoids an exception
        // for rows that lack the field.
        for (JSONObject o : backend.Backend.list(Host.backend().data().getJSONArray(key))) {
            if (o.optString(field).equals(value)) return o;
        }
        return null;
    }
}
