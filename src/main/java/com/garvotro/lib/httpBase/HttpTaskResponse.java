package com.garvotro.lib.httpBase;

/**
 * The answer of one HTTP task. The executer hands the body of a 200 answer to setData; subclasses
 * read it in their own format and decide isSucceed.
 */
public class HttpTaskResponse {

    protected boolean mIsSucceed = false;

    protected String mData;

    /**
     * Plain text answers: any non-empty body counts as success.
     */
    public void setData(String content) {
        mData = content;
        mIsSucceed = content != null && content.trim().length() > 0;
    }

    public boolean isSucceed() {
        return mIsSucceed;
    }

    public String getData() {
        return mData;
    }
}
