package com.garvotro.lib.http.response;

import com.garvotro.lib.httpBase.HttpTaskResponse;

/**
 * An SVG file (common icons or a floor plan): the text of the answer, which must hold an svg element.
 */
public class SvgResponse extends HttpTaskResponse {

    @Override
    public void setData(String content) {
        super.setData(content);
        mIsSucceed = mIsSucceed && content.contains("<svg");
    }
}
