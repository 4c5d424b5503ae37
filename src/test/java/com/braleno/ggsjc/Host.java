package com.braleno.ggsjc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garravio.brinotra.sharedpreferences.LocalData;
import com.garravio.brinotra.sharedpreferences.SharedPreferencesData;
import com.garravio.brinotra.util.DownImage;
import com.garravio.brinotra.util.WebAPI;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;

/** What the host does for the tests: the backend stand-in, the main looper, and starting the activities the app asks for. */
public final class Host {

    private Host() {
    }

    private static Object application;

    /**
     * The backend stand-in, started once per JVM. The first call of each test also clears what an earlier test of
     * the class left behind: the answers still in flight to its screens (dropped), and the app's singletons that
     * keep that test's context (and so its stored login).
     */
    public static Backend backend() {
        Backend backend = Backend.start();
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            settle(backend);
        }
        return backend;
    }

    private static void settle(Backend backend) {
        try {
            long end = System.currentTimeMillis() + 5000;
            while (!backend.quietFor(300) && System.currentTimeMillis() < end) Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Throwable leftOver) {
            // an earlier test's screen answered after it ended
        }
        for (Class<?> type : new Class<?>[]{SharedPreferencesData.class, WebAPI.class, DownImage.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /** Signs in as the stand-in's user i (its "users" data), as an earlier login leaves it in LocalData. */
    public static void signIn(Context context, int i) throws Exception {
        JSONObject user = backend().data().getJSONArray("users").getJSONObject(i);
        LocalData local = new LocalData(context);
        local.setUserUID(user.getString("u"));
        local.setUserToken(user.getString("t2"));
    }

    /** A later start: the intro was seen, so the launcher's 2 s lead to MainActivity on the home tab, with the mall loaded. */
    public static MainActivity main() throws Exception {
        backend();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        new LocalData(splash).setFrist("false");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        MainActivity main = next(splash);
        final TextView name = main.findViewById(R.id.left_text_2);
        waitFor("the mall's name", () -> name.getText().length() > 0);
        return main;
    }

    /** Runs the main looper until the condition holds (the app's answers come from worker threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Pulls a pull-to-refresh list down past its header and lets go, as a user asks for a refresh. */
    public static void pullDown(View pull) {
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, 10 + i * 60, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 610, 0));
    }

    /** Flings through the intro pages as a new user would, and taps the last page's button. */
    public static void throughIntro(FristLoginActivity intro) {
        ViewFlipper flipper = intro.findViewById(R.id.frist_view_flipper);
        MotionEvent right = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 300, 0);
        MotionEvent left = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 300, 0);
        for (int i = 1; i < flipper.getChildCount(); i++) {
            intro.onFling(right, left, -2000, 0);
        }
        assertTrue(flipper.getDisplayedChild() == flipper.getChildCount() - 1);
        flipper.getCurrentView().findViewById(R.id.button).performClick();
    }

    /** The first shown view under root whose text is text, or null. */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view showing text (or its nearest clickable parent). */
    public static void tap(View root, String text) {
        View v = find(root, text);
        assertTrue("no view shows " + text, v != null);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Starts the activity that the given one asked (or, once its pending answers arrive, asks) to start, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(final Activity from) throws Exception {
        waitFor("an activity started from " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }
}
