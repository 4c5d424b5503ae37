/*
 * Mutable static settings shared across the library: location request interval, routing
 * parameters, application identity, and map view colours and sizes. AppContext.init overwrites
 * AppId and the three name fields; the others keep these defaults unless other code assigns them.
 */
package com.garvotro.lib.config;

public final class Config {

    public static int LocIntervalPerRequest = 5000;
    public static int RoutingMode = 0;
    public static float RoutingDistancePerStep = 0.5f;
    public static int RoutingMinInterval = 250;

    public static int AppId = 0;
    public static String AppName = "garvotro";
    public static String AppDirName = "garvotro";
    public static String AppDbName = "garvotro";

    public static String LogoBaseUrl = "http://files.example/logos/";

    /**
     * config for mapview
     */
    public static int MapViewBackgroundColor = 0xFFCCCCCC ;

    public static int KMapViewHighlightBorderColor = 0xFF0000FF;

    public static int KMapViewPoiNameColor = 0xFF000000;

    public static int KMapViewTextSize = 25;

    public static int MapViewModelNameColor = 0xFF000000;

    public static int MapViewMinWidth2ShowName = 36;

    public static int MapViewMaxLines2ShowName = 2;

    public static int MapViewMinFontSize2ShowName = 12;

    public static int MapViewMaxFontSize2ShowName = 24;

    public static int MapViewNavLineWidth = 8;

    /**
     * Alpha 0xA0 makes the navigation line partly transparent, unlike the opaque colours above.
     */
    public static int MapViewNavLineColor = 0xA00000FF;
}
