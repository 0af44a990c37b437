/*
 * Base of the content items, holding id, title, cover image, creation time, author, action state
 * and five counters. Subclasses add their own fields and are serialized together with these.
 * createTime and problemCount have getters only; every other field can be replaced after loading.
 */
package com.lanlevio.app.server.entry;

import java.io.Serializable;

/**
 * Fields shared by the content items (topics, questions, answers, articles, dynamics, stories...).
 */
public class BaseObject implements Serializable {
    private String id;
    private String title;
    private String image;
    /**
     * Stays 0 when the data carries no value, and there is no setter.
     */
    private long createTime;
    /**
     * Author of the item. It is null until it is filled or set, so callers check before reading
     * from it.
     */
    private User userMsg;
    private ActionStateMsg actionStateMsg;
    /**
     * Counters default to 0; all but problemCount have setters, so a count shown on screen can be
     * changed in place.
     */
    private int agreeCount;
    private int answerCount;
    private int commentCount;
    private int concernCount;
    private int problemCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getCreateTime() {
        return createTime;
    }

    public User getUserMsg() {
        return userMsg;
    }

    public void setUserMsg(User userMsg) {
        this.userMsg = userMsg;
    }

    public ActionStateMsg getActionStateMsg() {
        return actionStateMsg;
    }

    public void setActionStateMsg(ActionStateMsg actionStateMsg) {
        this.actionStateMsg = actionStateMsg;
    }

    public int getAgreeCount() {
        return agreeCount;
    }

    public void setAgreeCount(int agreeCount) {
        this.agreeCount = agreeCount;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getConcernCount() {
        return concernCount;
    }

    public void setConcernCount(int concernCount) {
        this.concernCount = concernCount;
    }

    public int getProblemCount() {
        return problemCount;
    }
}
