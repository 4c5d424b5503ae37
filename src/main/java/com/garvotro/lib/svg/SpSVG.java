/*
 * One shared SharedPreferences store of long values by key, created from the application context
 * on the first getInstance call.
 */
package com.garvotro.lib.svg;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvotro.lib.config.AppContext;
import com.garvotro.lib.config.Config;

/**
 * Saved times of the map downloads (building, common icons, each floor SVG and adsorb file), kept
 * in the shared preferences "<AppDirName>_svg".
 */
public class SpSVG {

    private static SpSVG mSelf = null;

    private final SharedPreferences mSp;

    private SpSVG(Context context) {
        mSp = context.getSharedPreferences(Config.AppDirName + "_svg", Context.MODE_PRIVATE);
    }

    /**
     * synchronized, so two threads making the first call at the same time can't create two
     * instances.
     */
    public static synchronized SpSVG getInstance() {
        if (mSelf == null) {
            mSelf = new SpSVG(AppContext.getContext());
        }
        return mSelf;
    }

    public long getLong(String key, long def) {
        return mSp.getLong(key, def);
    }

    public void save(String key, long value) {
        // apply updates the value in memory at once and writes it to disk in the background.
        mSp.edit().putLong(key, value).apply();
    }
}
