/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk, not served by any registry): a custom
 * notification as the server queued it (filled by Gson).
 */
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomNotification implements Serializable {

    private String sessionId;
    private String sessionType;
    private String content;

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionType() {
        return sessionType;
    }

    public String getContent() {
        return content;
    }
}
