/*
 * Helpers that let tests act in place of a browser. post sends a form over HTTP and returns the
 * page text, and run finds the page's single bridge call and invokes the matching Java method on
 * the WebView's JavaScript interface by reflection. A test posts first and then passes the
 * returned page to run.
 */
package com.garravio.brinotra.movie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What a browser does for the app's web pages here: posts a form and runs the page's one call into the app's JS bridge. */
public final class Page {

    private Page() {
    }

    public static String post(String url, String form) throws Exception {
        // setDoOutput makes the request a POST, and the form is sent as the body in UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            // Reads the whole body; for an HTTP error status, getInputStream throws instead.
            in.transferTo(b);
        }
        return b.toString("UTF-8");
    }

    /** Runs the page's script call "bridge.method('a','b',...)" on the WebView's JavaScript interface. */
    public static void run(WebView web, String page, String bridge) throws Exception {
        // Only the first call is used, and its arguments may not contain a closing parenthesis.
        // The bridge name goes into the regex as it stands.
        Matcher m = Pattern.compile(bridge + "\\.(\\w+)\\(([^)]*)\\)").matcher(page);
        assertTrue("no " + bridge + " call in " + page, m.find());
        // For example, movie.done('1','ok') becomes method done with arguments "1" and "ok". Empty
        // parentheses give no arguments.
        String[] args = m.group(2).isEmpty() ? new String[0] : m.group(2).replace("'", "").split(",");
        Object js = shadowOf(web).getJavascriptInterface(bridge);
        for (Method method : js.getClass().getDeclaredMethods()) {
            // The method is chosen by name and argument count only, so it must take that many
            // String parameters. Among same-named methods, the first in getDeclaredMethods order
            // wins.
            if (method.getName().equals(m.group(1)) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                method.invoke(js, (Object[]) args);
                return;
            }
        }
        throw new AssertionError("no " + m.group(1) + " on " + bridge);
    }
}
