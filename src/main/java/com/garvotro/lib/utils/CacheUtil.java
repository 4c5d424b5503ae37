/*
 * Builds the cache file paths under the app's files folder and writes map data to them through
 * FileUtil, which makes any missing folders first. The save methods replace the whole file; only
 * the debug record is appended to.
 */
package com.garvotro.lib.utils;

import com.garvotro.lib.config.AppContext;
import com.garvotro.lib.config.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Cache files of the map data, in the app's files folder under Config.AppDirName:
 * building_<mallId>.json, common.svg, map/<svg file>, adsorb/<svg file>, debug/inertial_nav.txt.
 */
public class CacheUtil {

    private static String getCacheDir() {
        // Worked out again from AppContext on every call, so every path below shares this one root
        // folder.
        File dir = new File(AppContext.getContext().getFilesDir(), Config.AppDirName);
        return dir.getAbsolutePath();
    }

    public static String getBuildingCachePath(String mallId) {
        return getCacheDir() + File.separator + "building_" + mallId + ".json";
    }

    public static String getCommenCachePath() {
        return getCacheDir() + File.separator + "common.svg";
    }

    public static String getMapSvgCachePath(String svgFile) {
        return getCacheDir() + File.separator + "map" + File.separator + svgFile;
    }

    public static String getAdsorbCachePath(String svgFile) {
        return getCacheDir() + File.separator + "adsorb" + File.separator + svgFile;
    }

    public static void saveBuildingFile(String mallId, String content) {
        // append is false, so any earlier file is replaced; a failed write is logged by FileUtil
        // and not reported to the caller.
        FileUtil.writeFile(getBuildingCachePath(mallId), content, false);
    }

    public static void saveCommenIcon(String content) {
        FileUtil.writeFile(getCommenCachePath(), content, false);
    }

    public static void saveMapSvg(String svgFile, String content) {
        FileUtil.writeFile(getMapSvgCachePath(svgFile), content, false);
    }

    public static void saveAdsorb(String svgFile, String content) {
        FileUtil.writeFile(getAdsorbCachePath(svgFile), content, false);
    }

    /**
     * Adds the inertial navigation record to the debug file, after a time line.
     */
    public static void saveDebugInertialNavFile(String content) {
        // The time is in the device's time zone; Locale.US keeps the digits in Latin form.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        FileUtil.writeFile(getCacheDir() + File.separator + "debug" + File.separator + "inertial_nav.txt",
                "---- " + time + "\n" + content + "\n", true);
    }
}
