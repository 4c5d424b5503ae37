/*
 * Process-wide holder of the application Context, user id and application id. It is created by
 * init, which also writes the app id and names into Config's static fields. Until init runs,
 * getInstance returns null and getContext throws a NullPointerException. Each init call replaces
 * the previous instance, so ids set on the old one are dropped.
 */
package com.garvotro.lib.config;

import android.content.Context;

import com.garvotro.lib.utils.FileUtil;
import com.garvotro.lib.utils.StringUtil;

@SuppressWarnings("unused")
public class AppContext {
    @SuppressWarnings("unused")
    private static final String TAG = AppContext.class.getSimpleName();

    private static AppContext mSelf = null;

    private Context mContext = null;

    private String mUserId = "";

    private String mApplicationId = "";

    private AppContext(Context context) {
        this.mContext = context;
    }
    
    /**
     * @param appId the mApplicationId to set
     */
    public void setApplicationId(String appId) {
        mApplicationId = appId;
    }

    /**
     * @return the mApplicationId
     */
    public String getApplicationId() {
        return mApplicationId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getUserId() {
        return this.mUserId;
    }

    public static void init(Context context, int appId, String appName) {
        mSelf = new AppContext(context);
        Config.AppId = appId;
        // An empty name keeps Config's default names. Otherwise it becomes the app, directory and
        // database name at once.
        if (!StringUtil.isEmpty(appName)) {
            Config.AppName = appName;
            Config.AppDirName = appName;
            Config.AppDbName = appName;
        }
    }

    public static AppContext getInstance() {
        return mSelf;
    }

    public static Context getContext() {
        return mSelf.mContext;
    }

    /**
     * line listenner for reading ini file
     * 
     */
    static class IniReadLineListenner implements FileUtil.ReadLineListenner {
        // current config section
        String cfgSection = null;

        /**
         * Ignores every line; cfgSection is never assigned in this class.
         */
        @Override
        public void readLine(String line) {
        }
    }
}
