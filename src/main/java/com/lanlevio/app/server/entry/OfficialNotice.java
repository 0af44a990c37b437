/*
 * Payload of an official push notice. It holds display fields (title, content, image, creation
 * time) and routing fields (openType, type, typeId, url) that PushReceiver passes to
 * ViewGT.processNotice. All fields are read-only.
 */
package com.lanlevio.app.server.entry;

import java.io.Serializable;

public class OfficialNotice implements Serializable {
    private String title;
    private String content;
    private String image;
    private long createTime;
    private int openType;
    private String type;
    private String typeId;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getOpenType() {
        return openType;
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getUrl() {
        return url;
    }
}
