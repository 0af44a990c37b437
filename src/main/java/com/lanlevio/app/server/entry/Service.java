/*
 * Mutable bean of an int id, name, description and unread count. Every field has a setter, so an
 * instance can be built in code as well as filled from data.
 */
package com.lanlevio.app.server.entry;

import java.io.Serializable;

public class Service implements Serializable {
    private int id;
    private String name;
    private String desc;
    private int unReadCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
