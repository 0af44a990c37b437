/*
 * Friend entry carrying its own profile fields (id, name, image, sex, age, introduction, level)
 * plus a nested User. It does not extend BaseObject.
 */
package com.lanlevio.app.server.entry;

import java.io.Serializable;

public class Friend implements Serializable {
    private String id;
    private String name;
    private String image;
    private int sex;
    private int age;
    private String introduce;
    private int levelId;
    private User userMsg;
    /**
     * An Integer rather than an int, so it can be null as distinct from 0; it is the only settable
     * field.
     */
    private Integer invitationStart;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getIntroduce() {
        return introduce;
    }

    public int getLevelId() {
        return levelId;
    }

    public User getUserMsg() {
        return userMsg;
    }

    public Integer getInvitationStart() {
        return invitationStart;
    }

    public void setInvitationStart(Integer invitationStart) {
        this.invitationStart = invitationStart;
    }
}
