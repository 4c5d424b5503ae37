/*
 * An abstract SurfaceView base that also acts as the callback for its own HTTP tasks. Subclasses
 * set themselves up in init, which every constructor calls, and override the empty HTTP callbacks
 * they need. The executor is created on the first executeHttpTask call and reused after that, and
 * onDestroy aborts whatever tasks it still runs.
 */
package com.garvotro.lib.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garvotro.lib.httpBase.HttpTaskCallback;
import com.garvotro.lib.httpBase.HttpTaskExecuter;
import com.garvotro.lib.httpBase.HttpTaskRequest;
import com.garvotro.lib.httpBase.HttpTaskResponse;
import com.garvotro.lib.utils.ToastUtil;

/**
 * Being abstract, it leaves the SurfaceHolder.Callback methods for concrete subclasses to
 * implement.
 */
public abstract class SurfaceViewEx extends SurfaceView implements SurfaceHolder.Callback, HttpTaskCallback {

    private HttpTaskExecuter mHttpTaskExecuter;

    public SurfaceViewEx(Context context) {
        super(context);
        init();
    }

    public SurfaceViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SurfaceViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from the constructors after the SurfaceView constructor returns but before the
     * subclass's own field initializers, so an override should not rely on those fields.
     */
    protected abstract void init();

    protected void onDestroy() {
        abortAllHttpTask();
    }

    protected void showToask(String content) {
        ToastUtil.makeToast(content);
    }

    protected void showToask(int resId) {
        ToastUtil.makeToast(resId);
    }

    // Http Task start
    @SuppressLint("UseSparseArrays")
    public boolean executeHttpTask(int what, HttpTaskRequest request, HttpTaskResponse resp) {
        // Created lazily; every later task shares this one executor and its running state.
        if (mHttpTaskExecuter == null) {
            mHttpTaskExecuter = new HttpTaskExecuter(getContext());
        }

        return mHttpTaskExecuter.executeHttpTask(what, request, resp, this);
    }

    public boolean isHttpTaskRunning(int what) {
        // Before any task has been started there is no executor, so every id reports false.
        return mHttpTaskExecuter == null ? false : mHttpTaskExecuter.isHttpTaskRunning(what);
    }

    public void abortHttpTask(int what) {
        if (mHttpTaskExecuter != null) {
            mHttpTaskExecuter.abortHttpTask(what);
        }
    }

    public void abortAllHttpTask() {
        if (mHttpTaskExecuter != null) {
            mHttpTaskExecuter.abortAllHttpTask();
        }
    }

    public void onHttpTaskPre(int what) {
        // Nothing
    }

    public void onHttpTaskResponseInBackground(int what, HttpTaskResponse baseResp) {
        // Nothing
    }

    public void onHttpTaskSuccess(int what, HttpTaskResponse baseResp) {
        // Nothing
    }

    public void onHttpTaskFailed(int what, int failedCode) {
        // Nothing
    }

    public void onHttpTaskAborted(int what) {
        // Nothing
    }

    // Http Task end
}
