package com.lanlevio.app.server.entry;

import java.io.Serializable;

/**
 * A slot of the image grid when posting a dynamic: type 1 is the "add" slot, otherwise path is a local image.
 */
public class DynamicItem implements Serializable {
    private int type;
    private String path;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
