/*
 * Reply in a Comment's replyList. It holds BaseObject's fields plus a flat author id, name and
 * image, the id and name of the user replied to, and the text; all of it is read-only.
 */
package com.lanlevio.app.server.entry;

import java.io.Serializable;

public class ReplyComment extends BaseObject implements Serializable {
    private String userId;
    private String userName;
    private String userImage;
    private String replyUserId;
    private String replyUserName;
    private String content;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public String getContent() {
        return content;
    }
}
