/*
 * Helpers for the shell tests, built on Host. One gives a signed-out start on the home tab with
 * the mall shown. Another returns the newest dialog's view tree so it can be searched by text, and
 * another names the activity a screen asked to start.
 */
package com.braleno.ggsjc;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garravio.brinotra.sharedpreferences.LocalData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The shell tests' taps: find a view by its text and click it (or its clickable parent), as a user would. */
public final class ShellHost {

    private ShellHost() {
    }

    /** A later start on the home tab with the mall shown, signed out (the app's preferences outlive a test). */
    public static MainActivity home() throws Exception {
        // exitLogin runs before Host.main, so the splash and MainActivity start with no stored
        // login.
        new LocalData(RuntimeEnvironment.getApplication()).exitLogin();
        final MainActivity main = Host.main();
        final TextView name = main.findViewById(R.id.left_text_2);
        // Host.main has already waited for this text, so this wait returns on its first round.
        Host.waitFor("the mall", () -> name.getText().length() > 0);
        return main;
    }

    /** The newest dialog's window. */
    public static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d.getWindow().getDecorView();
    }

    /** The simple class name of the next activity started from the activity (null: none). */
    public static String started(Activity from) {
        // Each call consumes one queued start, so repeated calls read successive starts and give
        // null once none is left.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null;
        String name = intent.getComponent().getClassName();
        // For example, com.garravio.brinotra.user.LoginActivity becomes LoginActivity; a name with
        // no dot comes back whole, since lastIndexOf gives -1.
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
