/*
 * Replacement of the in-house library com.application.library (not served by any registry):
 * the callback every API request reports to.
 */
package com.application.library.net;

public interface ResponseCallback {

    /**
     * @param resultValue the whole response body, or null when there is none
     * @param status      the server's business code; 10000 is success, -1 a local failure
     * @param errmsg      a readable message for the user
     */
    boolean onResponse(Object resultValue, int status, String errmsg, int id, boolean fromcache);
}
