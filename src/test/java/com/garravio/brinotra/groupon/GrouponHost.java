/*
 * Shared helpers for the group-buy and sale tests: reach screens from the home page, wait for
 * lists and views to fill, read the backend's JSON data, and simulate taps, drags and results.
 * Most helpers return the next activity once it is built, and run the main looper to idle after
 * actions so posted work is done before the caller reads views. nextForResult, clearStarted and
 * result work together: clear the started queues, trigger an action, build the activity it
 * started, then hand its result back.
 */
package com.garravio.brinotra.groupon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.R;
import com.garravio.brinotra.widget.home.RecommendWidget;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Group-buy and sale tests' helpers: reaching the screens from the start, reading and touching them. */
public final class GrouponHost {

    private GrouponHost() {
    }

    /** The stand-in's data under key. */
    public static JSONArray data(String key) throws Exception {
        return Host.backend().data().getJSONArray(key);
    }

    /** The record of a data array whose field equals value. */
    public static JSONObject record(String key, String field, int value) throws Exception {
        JSONArray a = data(key);
        // optInt reads a missing or non-numeric field as 0, so a value of 0 also matches records
        // without the field; null comes back when nothing matches.
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optInt(field) == value) return a.getJSONObject(i);
        return null;
    }

    /** A later start as user i (-1: signed out), on the home tab with its hot recommendations shown. */
    public static MainActivity home(int user) throws Exception {
        // A negative user skips sign-in.
        if (user >= 0) Host.signIn(RuntimeEnvironment.getApplication(), user);
        final MainActivity main = Host.main();
        // The recommendation widget fills in after loading; waiting for its children lets hot()
        // index them safely afterwards.
        Host.waitFor("hot recommendations", () -> {
            RecommendWidget hot = find(main.findViewById(R.id.recommend_layout), RecommendWidget.class);
            return hot != null && ((ViewGroup) hot.findViewById(R.id.recommend_layout)).getChildCount() > 0;
        });
        return main;
    }

    /** Taps the home page's hot recommendation of category 1 and this type (3 groupon, 5 sale) and opens its screen. */
    public static <T extends Activity> T hot(MainActivity main, int type) throws Exception {
        ViewGroup hot = find(main.findViewById(R.id.recommend_layout), RecommendWidget.class).findViewById(R.id.recommend_layout);
        JSONArray items = data("hotRecommends");
        int index = 0;
        // Walks the "hotRecommends" records with "mid" "1" in ascending "o" from 1 to 99, counting
        // each, so index is the record's place in that order, taken as its child index in the
        // widget. E.g. if o = 1 is a sale and o = 2 a group buy, type 3 taps child 1.
        for (int o = 1; o < 100; o++) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                if (!it.optString("mid").equals("1") || it.optInt("o") != o) continue;
                if (it.optInt("category") == 1 && it.optInt("type") == type) {
                    hot.getChildAt(index).performClick();
                    return Host.next(main);
                }
                index++;
            }
        }
        // No matching record with "o" below 100 fails the test.
        throw new AssertionError("no hot recommendation of type " + type);
    }

    /** Opens the user tab and taps one of its rows. */
    public static <T extends Activity> T userRow(MainActivity main, int row) throws Exception {
        main.findViewById(R.id.home_tab).findViewWithTag(3).performClick();
        // Idling lets the user tab build its views before the row is looked up.
        idle();
        main.findViewById(row).performClick();
        return Host.next(main);
    }

    /** Starts the activity the given one asked (or, once its pending answers arrive, asks) for, for a result: returns it with the request code. */
    public static <T extends Activity> T nextForResult(Activity from, int[] requestCode) throws Exception {
        // The start may come only after pending answers are handled, so it is waited for rather
        // than read at once.
        Host.waitFor("an activity started for a result from " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult last = shadowOf(from).getNextStartedActivityForResult();
        Intent intent = last.intent;
        // requestCode is a one-element array used to return the request code alongside the
        // activity.
        requestCode[0] = last.requestCode;
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Forgets the activities started so far (before an action whose start a test waits for). */
    public static void clearStarted(Activity a) {
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;
        while (shadowOf(a).getNextStartedActivity() != null) ;
    }

    /** Hands a finished activity's result back to the one that started it. */
    public static void result(Activity from, Activity finished, int requestCode) {
        // A plain Java assert, checked only when assertions are enabled.
        assert finished.isFinishing();
        // The finished activity's own intent is given as the request it answers; the idle
        // afterwards runs whatever onActivityResult posted.
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** The first view of a type in a view tree, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View v, Class<T> type) {
        // Depth first, a parent before its children and children in index order; v itself is
        // returned if it matches.
        if (type.isInstance(v)) return (T) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the first button ("ok") of the dialog shown last. */
    public static void ok() {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        idle();
    }

    /** Posts to the stand-in as user i (set-up of a test), and returns its answer. */
    public static JSONObject post(String path, int user, String form) throws Exception {
        JSONObject u = data("users").getJSONObject(user);
        // The host comes from the stub.address system property, with a local default.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://"
                + System.getProperty("stub.address", "127.0.0.1") + path).openConnection();
        c.setDoOutput(true);
        // form is sent as given, with no encoding applied here; the user's "u" and "t2" are
        // appended as m and t2.
        c.getOutputStream().write((form + "&m=" + u.getString("u") + "&t2=" + u.getString("t2")).getBytes("UTF-8"));
        // Reads the whole answer as UTF-8 and parses it as one JSON object; an HTTP error status
        // makes getInputStream throw.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    public static void idle() {
        // Runs every task queued on the main looper, including delayed ones now due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View root, int id) {
        TextView v = root.findViewById(id); // "" until a row that holds it has come
        return v == null ? "" : v.getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static ListView rows(Activity a, int id, int n) throws Exception {
        return rows(a.getWindow().getDecorView(), id, n);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a list's rows (at least n). */
    public static ListView rows(final View root, int id, final int n) throws Exception {
        // Accepts either a plain ListView or a pull-to-refresh wrapper, unwrapping the latter.
        final ListView list = root.findViewById(id) instanceof ListView ? (ListView) root.findViewById(id)
                : ((com.garravio.brinotra.widget.pull.PullToRefreshListView) root.findViewById(id)).getRefreshableView();
        // At least n, so a list that already holds more rows also passes.
        Host.waitFor(n + " rows", () -> list.getAdapter() != null && count(list) >= n);
        return list;
    }

    /** The data rows of a list (without its footer). */
    public static int count(ListView list) {
        // E.g. 5 deals and one footer: an adapter count of 6 minus 1 footer gives 5.
        return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    /** The view of a list row, as the adapter draws it. */
    public static View row(ListView list, int position) {
        // Builds a fresh view with no convertView, so it works even for rows not laid out on
        // screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Drags a list up to its end, as a finger would, so that it comes to rest with its footer shown. */
    public static void scrollToEnd(ListView list) {
        // Four drags; each starts 5 px above the bottom and moves up in ten steps 100 ms apart to
        // y = 5, lifting at 2000 ms. E.g. a height of 805 starts at 800 and rises 79.5 px per
        // step. Idling after each drag lets the list settle and any page load it posts run.
        for (int k = 0; k < 4; k++) {
            long t = SystemClock.uptimeMillis();
            float x = list.getWidth() / 2f, y = list.getHeight() - 5;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * (y - 5) / 10, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 5, 0));
            idle();
        }
    }
}
