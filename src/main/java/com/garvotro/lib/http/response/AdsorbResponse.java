package com.garvotro.lib.http.response;

import com.garvotro.lib.httpBase.HttpTaskResponse;

/**
 * The snap (adsorb) points of a floor: SVG text whose circles are the points, read by
 * SVGParser.parseCxyList. An empty answer still succeeds; MapView decides what empty means.
 */
public class AdsorbResponse extends HttpTaskResponse {

    @Override
    public void setData(String content) {
        mData = content;
        mIsSucceed = content != null;
    }
}
