/*
 * Listener with no-op start and error handlers, so subclasses need only implement onSuccess.
 * getRequestInfo always returns null because the setter discards its argument.
 */
package com.briletec.server.listeners;

import com.briletec.server.RequestInfo;
import com.briletec.server.data.JsResult;

public abstract class SimpleCallListener implements OnCallListener {

    @Override
    public RequestInfo getRequestInfo() {
        return null;
    }

    @Override
    public void setRequestInfo(RequestInfo requestInfo) {}

    @Override
    public void onStart() {}

    @Override
    public void onError(JsResult result) {}

}
