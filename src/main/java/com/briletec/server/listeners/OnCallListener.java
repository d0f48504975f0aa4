/*
 * Callback contract for a server call: it carries the call's request info and receives start,
 * success and error events.
 */
package com.briletec.server.listeners;

import com.briletec.server.RequestInfo;
import com.briletec.server.data.JsResult;

public interface OnCallListener {

    RequestInfo getRequestInfo();

    void setRequestInfo(RequestInfo requestInfo);

    void onStart();

    void onSuccess(JsResult result);

    void onError(JsResult result);

}
