/*
 * Plain bean of three nullable strings: content, text and headImage. Each is readable and
 * writable, so it can be filled field by field and read back as needed.
 */
package com.lanlevio.app.server.entry;

import java.io.Serializable;

/**
 * What the rich-text editor page hands over through the JS bridge.
 */
public class InputContent implements Serializable {
    private String content;
    private String text;
    private String headImage;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }
}
