/*
 * Read-only item with an id, name, image, introduction and two onlooker counts, onlookersSum and
 * sysOnlookersSum. It does not extend BaseObject.
 */
package com.lanlevio.app.server.entry;

import java.io.Serializable;

public class Special implements Serializable {
    private String id;
    private String name;
    private String image;
    private String introduce;
    private int onlookersSum;
    private int sysOnlookersSum;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getIntroduce() {
        return introduce;
    }

    public int getOnlookersSum() {
        return onlookersSum;
    }

    public int getSysOnlookersSum() {
        return sysOnlookersSum;
    }
}
