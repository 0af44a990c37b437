/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * a ResponseCallback that hands the body on as a String.
 */
package com.application.library.net;

public abstract class StringResponseCallback implements ResponseCallback {

    @Override
    public boolean onResponse(Object resultValue, int status, String errmsg, int id, boolean fromcache) {
        return onStringResponse(resultValue == null ? null : resultValue.toString(), status, errmsg, id, fromcache);
    }

    public abstract boolean onStringResponse(String resultValue, int errCode, String errMsg, int id, boolean fromCache);
}
