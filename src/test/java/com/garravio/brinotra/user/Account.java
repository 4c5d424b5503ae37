/*
 * Holds the steps the account tests repeat: resetting the app's singletons, creating users in the
 * backend and signing them in, tapping and reading views, and starting child screens and returning
 * their results as Android would. open and finished share CALLERS: open records which activity and
 * intent started each child, and finished removes that entry and delivers the child's result to
 * it, so each finished needs an earlier open. The nested Inbox provider, with smsReady and
 * deliverSms, gives SMSService an SMS inbox fed from the backend's smsOutbox.
 */
package com.garravio.brinotra.user;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.braleno.ggsjc.MainActivity;
import com.garravio.brinotra.service.SMSService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The user's and the phone's part in the account tests: taps, typing, results, and the SMS inbox. */
final class Account {

    /**
     * Maps each child activity to {calling activity, starting intent}. Entries are put by open and
     * removed only by finished.
     */
    private static final Map<Activity, Object[]> CALLERS = new HashMap<>();

    private Account() {
    }

    /** A later start, then the bottom tab "我的" (item 3). */
    static MainActivity mineTab() throws Exception {
        return mineTab(null);
    }

    /** The same, signed in as the user (or not, for null). */
    static MainActivity mineTab(JSONObject user) throws Exception {
        // Signing in happens after fresh and before the main screen starts, so the screen reads
        // the new login.
        fresh();
        if (user != null) signIn(RuntimeEnvironment.getApplication(), user);
        MainActivity main = Host.main();
        // idle runs the work the tab switch posted, so the tab's views exist when this returns.
        main.findViewById(com.braleno.ggsjc.R.id.home_tab).findViewWithTag(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A new device: the app's singletons keep the context (and so the stored login) of an earlier test. */
    static void fresh() throws Exception {
        // Each pair names a class and one of its static fields, which is set to null by
        // reflection. getDeclaredField throws if a field is renamed.
        for (Object[] f : new Object[][]{{com.garravio.brinotra.sharedpreferences.SharedPreferencesData.class, "data"},
                {com.garravio.brinotra.util.WebAPI.class, "api"}, {com.garravio.brinotra.util.DownImage.class, "downImage"}}) {
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** A user of the tests' own, so that changes leave the shared users alone. */
    static JSONObject newUser(String u, String phone, String password) throws Exception {
        // The password is kept only as Common.md5shot of it. The same JSONObject is put into the
        // backend's users array and returned, so tests can read the backend's later edits through
        // it.
        JSONObject user = new JSONObject().put("u", u).put("t2", "t" + u + "test").put("n", "测试" + u).put("nn", "昵称" + u)
                .put("mb", phone).put("g", 1).put("point", 0).put("p", com.garravio.brinotra.util.Common.md5shot(password)).put("a", "");
        Host.backend().array("users").put(user);
        return user;
    }

    /** Signs in as the user, as an earlier login leaves it. */
    static void signIn(android.content.Context c, JSONObject user) throws Exception {
        // Writes only the UID and the token into LocalData, taken from keys u and t2.
        com.garravio.brinotra.sharedpreferences.LocalData local = new com.garravio.brinotra.sharedpreferences.LocalData(c);
        local.setUserUID(user.getString("u"));
        local.setUserToken(user.getString("t2"));
    }

    static void click(Activity a, int id) {
        // Idling after the click runs the posted main-thread work, so its effects can be asserted
        // straight away.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        TextView v = a.findViewById(id); // "" until a row that holds it has come
        return v == null ? "" : v.getText().toString();
    }

    static String error(Activity a, int id) {
        // Returns null when no error is set, so assertions can compare the message directly.
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the app to ask for the screen, and starts it as Android would, remembering where its result goes. */
    static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        // The lambda cannot assign a local, so the match is kept in a one-element array.
        final ShadowActivity.IntentForResult[] next = {null};
        Host.waitFor(type.getSimpleName(), () -> {
            ShadowActivity.IntentForResult i = shadowOf(from).getNextStartedActivityForResult();
            // getNextStartedActivityForResult removes what it returns, so any intent started for
            // another class is consumed and dropped while waiting.
            if (i != null && i.intent.getComponent().getClassName().equals(type.getName())) next[0] = i;
            return next[0] != null;
        });
        // setup takes the child through its create-to-resume lifecycle with the app's own intent,
        // so it sees the extras it was given.
        T child = Robolectric.buildActivity(type, next[0].intent).setup().get();
        CALLERS.put(child, new Object[]{from, next[0].intent});
        return child;
    }

    /** Answers the app's request of another app (gallery, camera, crop; by action or class name) with the result. */
    static android.content.Intent answer(Activity from, String action, int code, android.content.Intent data) throws Exception {
        final ShadowActivity.IntentForResult[] next = {null};
        Host.waitFor(action, () -> {
            ShadowActivity.IntentForResult i = shadowOf(from).getNextStartedActivityForResult();
            // Matches either the intent's action, such as ACTION_PICK or the crop action, or an
            // explicit component's class name. The null check is needed because implicit intents
            // have no component.
            if (i != null && (action.equals(i.intent.getAction())
                    || i.intent.getComponent() != null && action.equals(i.intent.getComponent().getClassName()))) next[0] = i;
            return next[0] != null;
        });
        // The result goes back under the request's own intent. That intent is returned so tests
        // can inspect what the app asked for.
        shadowOf(from).receiveResult(next[0].intent, code, data);
        shadowOf(Looper.getMainLooper()).idle();
        return next[0].intent;
    }

    /** Waits until the activity finishes, then hands its result to the one that started it. */
    static void finished(Activity child) throws Exception {
        // Polls isFinishing first. If the child was not started through open, the removed entry is
        // null and the next line throws.
        Host.waitFor(child.getClass().getSimpleName() + " finishing", child::isFinishing);
        Object[] caller = CALLERS.remove(child);
        shadowOf((Activity) caller[0]).receiveResult((android.content.Intent) caller[1],
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog showing the view, and taps it. */
    static void tapDialog(int id) throws Exception {
        // Only the latest dialog is checked, and it must be showing and contain the view before
        // the tap.
        Host.waitFor("a dialog with its button", () -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the phone's SMS inbox, read by SMSService ----

    /** Binds SMSService as the system would for the screens that read codes, over an empty inbox. */
    static void smsReady() {
        Robolectric.setupContentProvider(Inbox.class, "sms");
        SMSService service = Robolectric.buildService(SMSService.class).create().get();
        // Maps the service's component to this instance's binder, so when the app binds SMSService
        // it gets this one.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SMSService.class), service.onBind(null));
    }

    /** Delivers the newest SMS the stand-in sent to the phone; returns its text. */
    static String deliverSms(String phone) throws Exception {
        // The whole outbox is scanned, and the last message to the phone in array order wins. A
        // null result keeps the wait going.
        final String[] text = {null};
        Host.waitFor("an SMS to " + phone, () -> {
            JSONArray out = Host.backend().array("smsOutbox");
            for (int i = 0; i < out.length(); i++) {
                JSONObject sms = out.getJSONObject(i);
                if (sms.getString("to").equals(phone)) text[0] = sms.getString("text");
            }
            return text[0] != null;
        });
        // Inserting through the resolver goes to Inbox.insert, which stamps the time and notifies
        // observers. The sender address is fixed.
        ContentValues v = new ContentValues();
        v.put("address", "106900000000");
        v.put("body", text[0]);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
        return text[0];
    }

    /** The inbox: rows of _id, body, date; the query answers those from the selection's date on, newest first. */
    public static class Inbox extends ContentProvider {
        /**
         * Each row is {Long id, String body, Long date in milliseconds}, kept in insert order.
         */
        private final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "body", "date"});
            // args[0], when given, is the earliest date to answer, parsed as a long. Without it
            // every row is returned. The selection text, projection and order are not read.
            long from = args != null && args.length > 0 ? Long.parseLong(args[0]) : 0;
            // Walking the list backwards gives newest first.
            for (int i = rows.size() - 1; i >= 0; i--) {
                if ((Long) rows.get(i)[2] >= from) c.addRow(rows.get(i));
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids count up from 1 in insert order, and rows are never removed, so size plus one
            // stays unique.
            long id = rows.size() + 1;
            rows.add(new Object[]{id, values.getAsString("body"), System.currentTimeMillis()});
            Uri row = Uri.withAppendedPath(uri, String.valueOf(id));
            // The change notice on the new row's URI lets content observers such as SMSService
            // react to it.
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // The same type is returned for every URI.
            return "vnd.android-dir/mms-sms";
        }
    }

}
