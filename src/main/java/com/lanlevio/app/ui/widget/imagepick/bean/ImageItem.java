package com.lanlevio.app.ui.widget.imagepick.bean;

import java.io.Serializable;

/**
 * A picture of the picker: a local file (path) or, with isFromNet, a picture on the server (url).
 */
public class ImageItem implements Serializable {
    public String name;
    public String path;
    public String url;
    public boolean isFromNet;
}
