/*
 * Holds one notification in two layers. The local-storage bookkeeping (noticeId, the raw content
 * string, read flag and insertType) has setters. noticeId and insertType can be set but not read
 * back through this class. The parsed payload (operation, action, target type and id, question id,
 * title, text, time, kick and sender) has getters only, except time, which can also be
 * overwritten.
 */
package com.lanlevio.app.server.entry;

import java.io.Serializable;

/**
 * A notification (agree, answer, follow, comment, invitation...) received as a custom IM notification
 * and kept in the local notice table. noticeId, noticitifyContent (the JSON received), read and
 * insertType are set from that table.
 */
public class Notice implements Serializable {
    private String noticeId;
    private String noticitifyContent;
    /**
     * Defaults to false, so a newly built notice counts as unread until setRead(true).
     */
    private boolean read;
    private String insertType;
    private String operation;
    private String operationId;
    private String actionType;
    private String type;
    private String typeId;
    private String problemId;
    private String title;
    private String content;
    private String digest;
    private long time;
    private String kick;
    /**
     * Null until filled, so getUser can return null. NoticeUser also implements Serializable,
     * which Java serialization of a Notice requires because this field is not transient.
     */
    private NoticeUser user;

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getNoticitifyContent() {
        return noticitifyContent;
    }

    public void setNoticitifyContent(String noticitifyContent) {
        this.noticitifyContent = noticitifyContent;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setInsertType(String insertType) {
        this.insertType = insertType;
    }

    public String getOperation() {
        return operation;
    }

    public String getOperationId() {
        return operationId;
    }

    public String getActionType() {
        return actionType;
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getProblemId() {
        return problemId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDigest() {
        return digest;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getKick() {
        return kick;
    }

    public NoticeUser getUser() {
        return user;
    }

    /**
     * The sender of a notice: user id, nickname and avatar URL.
     */
    public static class NoticeUser implements Serializable {
        private String userId;
        private String nick;
        private String img;

        public String getUserId() {
            return userId;
        }

        public String getNick() {
            return nick;
        }

        public String getImg() {
            return img;
        }
    }
}
