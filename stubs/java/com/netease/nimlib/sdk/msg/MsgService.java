/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk, not served by any registry): the local
 * message store.
 */
package com.netease.nimlib.sdk.msg;

public interface MsgService {

    int getTotalUnreadCount();

    void clearMsgDatabase(boolean clearRecent);
}
