/*
 * Replacement of the in-house library com.application.library (not served by any registry).
 */
package com.application.library.runtime.event;

public interface EventListener {

    void handleMessage(int what, int arg1, int arg2, Object obj);
}
