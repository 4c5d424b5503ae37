package com.garvotro.lib.httpBase;

/**
 * Callbacks of one HTTP task, told apart by the task's "what". HttpTaskExecuter calls
 * onHttpTaskResponseInBackground on its worker thread and the others on the UI thread.
 */
public interface HttpTaskCallback {

    void onHttpTaskPre(int what);

    void onHttpTaskResponseInBackground(int what, HttpTaskResponse baseResp);

    void onHttpTaskSuccess(int what, HttpTaskResponse baseResp);

    /**
     * @param failedCode the HTTP status, or HttpTaskExecuter.KFailedNetwork when no answer came
     */
    void onHttpTaskFailed(int what, int failedCode);

    void onHttpTaskAborted(int what);
}
