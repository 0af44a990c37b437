/*
 * Holds an answer to a question. To BaseObject's shared fields it adds the author id, the
 * question's id, title and answer count, text and digest, image urls, an anonymity flag, an oppose
 * count and web links. Most fields have no setter; only the question id and title and the oppose
 * count can be changed after filling.
 */
package com.lanlevio.app.server.entry;

import java.io.Serializable;
import java.util.List;

public class Answer extends BaseObject implements Serializable {
    private String userId;
    private String problemId;
    private String problemTitle;
    private int problemAnswerCount;
    private String content;
    private String digest;
    private List<String> imageUrl;
    /**
     * An int flag rather than a boolean; its values are not interpreted in this class.
     */
    private int isAnonymous;
    private int opposeCount;
    private String contentUrl;
    private String shareUrl;

    public String getUserId() {
        return userId;
    }

    public String getProblemId() {
        return problemId;
    }

    public void setProblemId(String problemId) {
        this.problemId = problemId;
    }

    public String getProblemTitle() {
        return problemTitle;
    }

    public void setProblemTitle(String problemTitle) {
        this.problemTitle = problemTitle;
    }

    public int getProblemAnswerCount() {
        return problemAnswerCount;
    }

    public String getContent() {
        return content;
    }

    public String getDigest() {
        return digest;
    }

    public List<String> getImageUrl() {
        return imageUrl;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public int getOpposeCount() {
        return opposeCount;
    }

    /**
     * Lets the oppose count be changed in place; the other counters are inherited from BaseObject.
     */
    public void setOpposeCount(int opposeCount) {
        this.opposeCount = opposeCount;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
