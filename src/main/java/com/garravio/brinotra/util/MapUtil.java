/*
 * Sets up the garvotro location library and builds the options for its shared location manager.
 */
package com.garravio.brinotra.util;

import android.content.Context;

import com.garvotro.lib.config.AppContext;
import com.garvotro.lib.location.LocationMgr;
import com.garvotro.lib.location.LocationOption;

public class MapUtil {
    public static void  mapInits(Context context){
        AppContext.init(context.getApplicationContext(), 10001, "YOUR_GARVOTRO_APP_KEY");
    }

    public static LocationMgr getManagers(Context context){
        // LocationMgr is a singleton, so every call re-applies the same options to the one shared
        // manager.
        LocationMgr manager = LocationMgr.getInstance();
        manager.setOptions(getLocationOptions());
        return manager;
    }

    public static LocationOption getLocationOptions(){
        LocationOption option = new LocationOption();
        option.setScanInterval(200L);// 设置扫描间隔
        option.setScanMaxCount(7);//设置最大扫描次数
        option.setNotifyMillis(800L);//设置通知时间
        option.setActiveState(true);//设置定位模式
        return option;
    }

}
