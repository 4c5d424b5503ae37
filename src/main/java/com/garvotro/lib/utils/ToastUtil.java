/*
 * Posts toasts to the main looper, so callers on any thread can show them.
 */
package com.garvotro.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garvotro.lib.config.AppContext;

/**
 * Short toasts with the application context of AppContext, shown on the UI thread from any thread.
 */
public class ToastUtil {

    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static final Handler KUiHandler = new Handler(Looper.getMainLooper());

    public static void makeToast(final String content) {
        KUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), content, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void makeToast(int resId) {
        // The string is looked up on the calling thread; only showing the toast is posted.
        makeToast(AppContext.getContext().getString(resId));
    }
}
