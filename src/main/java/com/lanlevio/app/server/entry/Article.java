/*
 * Article item made of BaseObject's shared fields plus body content, a digest, and content and
 * share urls; only the digest can be replaced after filling.
 */
package com.lanlevio.app.server.entry;

import java.io.Serializable;

public class Article extends BaseObject implements Serializable {
    private String content;
    private String digest;
    private String contentUrl;
    private String shareUrl;

    public String getContent() {
        return content;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
