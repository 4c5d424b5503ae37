/*
 * Finds views by the exact text they show and taps them the way a user would, for the screen
 * tests. tap waits through Host.waitFor until the text appears, row allows for list headers, and
 * confirm presses ok on the latest dialog.
 */
package com.garravio.brinotra.movie;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.braleno.ggsjc.Host;
import com.garravio.brinotra.R;

import org.robolectric.shadows.ShadowDialog;

/** Test helpers of the movie, game and promotion screens: find views by their text and tap them as a user would. */
public final class Views {

    private Views() {
    }

    /** The first view under root (in drawing order) showing exactly this text, or null. */
    public static TextView text(View root, String text) {
        // Hidden views are skipped even when their text matches, so a view hidden from the user
        // cannot be tapped.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text, or the nearest clickable view holding it, once the screen shows it. */
    public static void tap(Activity activity, String text) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Waits for the text, since screens fill in after their requests are answered.
        Host.waitFor("\"" + text + "\" on " + activity.getClass().getSimpleName(), () -> text(root, text) != null);
        View v = text(root, text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** Taps row i of a list (the data row, after the list's header views). */
    public static void row(AdapterView<?> list, int i) {
        // With one header view, row 0 is at position 1.
        int pos = i + (list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
    }

    /** Taps the left ("ok") button of the app's latest LoadingDialog. */
    public static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        // Assumes the dialog has an R.id.ok button; if it doesn't, findViewById gives null and the
        // click fails.
        d.findViewById(R.id.ok).performClick();
    }
}
