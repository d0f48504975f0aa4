package com.briletec.server.data;

import com.briletec.masks.R;

/**
 * Outcome of one call: the object it returned, or the string resource of its error (0 for none).
 */
public class JsResult {

    private final Object object;
    private final int errorStringRes;

    private JsResult(Object object, int errorStringRes) {
        this.object = object;
        this.errorStringRes = errorStringRes;
    }

    public static JsResult connectionError() {
        return new JsResult(null, R.string.connection_error);
    }

    public static JsResult fromObject(Object object) {
        return new JsResult(object, 0);
    }

    public Object getObject() {
        return object;
    }

    public int getErrorStringRes() {
        return errorStringRes;
    }

}
