package com.lanlevio.app.server.entry;

import java.io.Serializable;

/**
 * A banner or splash item; openType, type, typeId and url say what a tap opens (ViewGT.processAdvertisement).
 */
public class Advertisement implements Serializable {
    private String image;
    private int openType;
    private String type;
    private String typeId;
    private String url;

    public String getImage() {
        return image;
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
