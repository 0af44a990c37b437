/*
 * A comment with type and typeId fields, its text, a reply count and an inline list of
 * ReplyComment objects. The reply count and reply list are the only fields that can be replaced.
 */
package com.lanlevio.app.server.entry;

import java.io.Serializable;
import java.util.List;

public class Comment extends BaseObject implements Serializable {
    private String type;
    /**
     * An int here, while Notice and OfficialNotice carry typeId as a String.
     */
    private int typeId;
    private String content;
    private int replyCount;
    private List<ReplyComment> replyList;

    public String getType() {
        return type;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getContent() {
        return content;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public List<ReplyComment> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<ReplyComment> replyList) {
        this.replyList = replyList;
    }
}
