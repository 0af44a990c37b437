/*
 * Serializable data bean for a topic: name, description, hot flag, parent ids, level, digest and a
 * checked flag, all reached only through getters and setters.
 */
package com.lanlevio.app.server.entry;

import java.io.Serializable;

public class Topic extends BaseObject implements Serializable {

    private String topicName;
    private String topicDesc;
    private int isHot;
    private String pIds;
    private int level;
    private String digest;
    /**
     * The accessors isChecked() and setChecked() follow JavaBeans naming for a property called
     * checked, while the field itself is named isChecked.
     */
    private boolean isChecked;

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicDesc() {
        return topicDesc;
    }

    public void setTopicDesc(String topicDesc) {
        this.topicDesc = topicDesc;
    }

    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public String getpIds() {
        return pIds;
    }

    public void setpIds(String pIds) {
        this.pIds = pIds;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }


}
