/*
 * Tracks the lifecycle of a server call (start, success, error) and ties it to a progress dialog
 * and an error alert on an optional activity. onStart raises a static counter and shows the dialog
 * only for the first running call. onSuccess and onError lower the counter, then a posted check
 * dismisses the dialog once the counter reaches zero. An error alert appears only when the
 * activity is present and not finishing, and no other progress-tracked call is still running.
 */
package com.briletec.server.listeners;

import android.app.Activity;
import android.os.Handler;

import com.briletec.server.RequestInfo;
import com.briletec.server.data.JsResult;
import com.briletec.utils.UiHelper;

public class CallListener implements OnCallListener {

    // Shared by all listeners so that one progress dialog covers concurrent calls
    private static int progressCount = 0;

    private Activity activity = null;
    private RequestInfo requestInfo = null;
    private boolean withProgress = false;

    /**
     * null resolves to the Activity constructor, so this listener has no activity but withProgress
     * is true.
     */
    public CallListener() {
        this(null);
    }

    public CallListener(boolean withProgress) {
        this(null, withProgress);
    }

    public CallListener(Activity activity) {
        this(activity, true);
    }

    public CallListener(Activity activity, boolean withProgress) {
        this.activity = activity;
        this.withProgress = withProgress;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    @Override
    public void setRequestInfo(RequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    @Override
    public void onStart() {
        showProgress();
    }

    @Override
    public void onSuccess(JsResult result) {
        dismissProgress();
    }

    @Override
    public void onError(JsResult result) {
        dismissProgress();
        // An activity that is missing or closing gets no alert.
        if (activity != null && !activity.isFinishing()) {
            processError(result);
        }
    }

    protected void processError(JsResult result) {
        int resId = result.getErrorStringRes();
        // A resId of zero or less means there is no message. The alert is held back while other
        // calls run: with two calls running, one failing leaves progressCount at 1 and shows
        // nothing.
        if (resId > 0 && progressCount == 0) {
            UiHelper.showAlert(activity, resId);
        }
    }

    private void showProgress() {
        if (withProgress) {
            if (progressCount == 0) {
                UiHelper.showProgress(activity);
            }
            progressCount++;
        }
    }

    private void dismissProgress() {
        if (withProgress) {
            progressCount--;
            // The zero check is deferred to the current thread's looper, so a call that starts in
            // between (count back to 1) keeps the dialog open.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (progressCount == 0) {
                        UiHelper.dismissProgress(activity);
                    }
                }
            });
        }
    }

}
