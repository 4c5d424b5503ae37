/*
 * Checks the search screen opened from the shop list. search() waits until the opening suggestion
 * requests have settled; the tests then type into the box and read the suggestion list. Voice
 * input takes its text from the "speech.text" system property, which quiet() clears after each
 * test so it cannot carry over into another.
 */
package com.garravio.brinotra.search;

import static com.braleno.ggsjc.Host.find;
import static com.garravio.brinotra.VipShopHost.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.braleno.ggsjc.Host;
import com.garravio.brinotra.R;
import com.garravio.brinotra.VipShopHost;
import com.garravio.brinotra.shop.ShopListActivityV2;
import com.garravio.brinotra.shop.ShopTestAccess;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public VipShopHost host = new VipShopHost();

    @After
    public void quiet() {
        // Without this the property would stay set for later tests in the same JVM.
        System.clearProperty("speech.text");
    }

    private static SearchActivity search() throws Exception {
        ShopListActivityV2 a = ShopTestAccess.shops(-1);
        a.findViewById(R.id.new_text).performClick();
        SearchActivity s = Host.next(a);
        final ListView l = s.findViewById(R.id.search_list);
        // the answers to the screen's opening requests (empty key) come first, else one may land after a typed key's
        Host.waitFor("opening suggestions", () -> l.getAdapter() != null && Host.backend().quietFor(500));
        return s;
    }

    private static int suggestions(SearchActivity s) {
        ListView l = s.findViewById(R.id.search_list);
        // 0 until the screen has set an adapter.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount();
    }

    /** Suggestions while typing open a shop; the search key opens the result list with the keyword. */
    @Test
    public void suggestAndSearch() throws Exception {
        final SearchActivity s = search();
        ((EditText) s.findViewById(R.id.new_edit)).setText("咖啡");
        // 咖啡 gives one shop suggestion.
        Host.waitFor("suggestion", () -> suggestions(s) == 1);
        ListView l = s.findViewById(R.id.search_list);
        // Passes the first child view when the list has laid one out, else null.
        l.performItemClick(l.getChildCount() > 0 ? l.getChildAt(0) : null, 0, 0);
        // The suggestion opens shop 101 by its sid.
        assertEquals(101, shadowOf(s).getNextStartedActivity().getIntExtra("sid", 0));
        ((EditText) s.findViewById(R.id.new_edit)).setText("店");
        s.findViewById(R.id.search_right_text).performClick();
        final ShopListSearchActivity result = Host.next(s);
        // The keyword 店 finds two shops.
        Host.waitFor("results", () -> ShopTestAccess.rows(result) == 2);
    }

    /** Voice through the speech stand-in fills the box and asks for suggestions; empty text is refused, by the
     *  button and the keyboard's search key, and the key searches once there is text. */
    @Test
    public void voiceAndEmptySearch() throws Exception {
        final SearchActivity s = search();
        // With an empty box the button shows a toast and opens nothing.
        s.findViewById(R.id.search_right_text).performClick();
        waitToast("输入点什么再搜索！");
        EditText box = s.findViewById(R.id.new_edit);
        // The keyboard's search action is refused the same way, and nothing is started.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(s).getNextStartedActivity());
        System.setProperty("speech.text", "书店");
        s.findViewById(R.id.new_voice).performClick();
        // The heard text lands in the box, which then asks for suggestions.
        Host.waitFor("heard", () -> "书店".equals(((EditText) s.findViewById(R.id.new_edit)).getText().toString()));
        Host.waitFor("suggestion", () -> suggestions(s) == 1);
        assertEquals("悦读书店", find(s.findViewById(R.id.search_list), "悦读书店").getText().toString());
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With text present the search key starts the results with the keyword.
        assertEquals("书店", shadowOf(s).getNextStartedActivity().getStringExtra("keywords"));
    }
}
