/*
 * Question item extending BaseObject with an author id, text and digest, image urls, topics in
 * three forms, an anonymity flag, and content and share urls. Only content and isAnonymous can be
 * set.
 */
package com.lanlevio.app.server.entry;

import java.io.Serializable;
import java.util.List;

public class Problem extends BaseObject implements Serializable {
    private String userId;
    private String content;
    private String digest;
    private List<String> imageUrl;
    /**
     * topicIds and topicTitle are single strings beside topicList, so the same topics may appear
     * in three shapes, and nothing here keeps them in step.
     */
    private String topicIds;
    private String topicTitle;
    private List<Topic> topicList;
    private int isAnonymous;
    private String contentUrl;
    private String shareUrl;

    public String getUserId() {
        return userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDigest() {
        return digest;
    }

    public List<String> getImageUrl() {
        return imageUrl;
    }

    public String getTopicIds() {
        return topicIds;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public List<Topic> getTopicList() {
        return topicList;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
