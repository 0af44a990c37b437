/*
 * Describes something to share: type, title, body, share description, cover image, time, comment
 * and praise counts, plus an audio url, audio time and author. Every field has a setter. The audio
 * url, audio time and author cannot be read back through this class.
 */
package com.lanlevio.app.server.entry;

import java.io.Serializable;

public class ShareInfo implements Serializable {
    /**
     * An int whose values are not interpreted in this class; it defaults to 0.
     */
    private int type;
    private String title;
    private String content;
    private String shareDesc;
    private String coverImageUrl;
    private long ctime;
    private int commentNumber;
    private int priseNumber;
    private String audioUrl;
    private long audioTime;
    /**
     * A full User, so serializing a ShareInfo also carries that user's whole profile.
     */
    private User author;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public int getCommentNumber() {
        return commentNumber;
    }

    public void setCommentNumber(int commentNumber) {
        this.commentNumber = commentNumber;
    }

    public int getPriseNumber() {
        return priseNumber;
    }

    public void setPriseNumber(int priseNumber) {
        this.priseNumber = priseNumber;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setAudioTime(long audioTime) {
        this.audioTime = audioTime;
    }

    public void setAuthor(User author) {
        this.author = author;
    }
}
