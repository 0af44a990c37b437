/*
 * Profile of a user: identity fields, personal details, contact and platform fields, a level, nine
 * activity counters and an action state. BaseObject, Friend and ShareInfo embed it, so a change
 * here alters what those classes carry when serialized. Only id, userId, name, image, age,
 * birthday, constellation, introduction and action state can be set; every other field is
 * read-only after filling.
 */
package com.lanlevio.app.server.entry;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * id and userId are separate and both settable. Nothing here ties one to the other, so code
     * must read whichever one its data source fills.
     */
    private String id;
    private String userId;
    private String name;
    private String image;
    /**
     * An int code whose values are not mapped in this class; it is 0 when unset.
     */
    private int sex;
    private int age;
    /**
     * birthday, age and constellation are set independently: setBirthday updates neither age,
     * constellation nor birthdayName.
     */
    private String birthday;
    private String birthdayName;
    private String constellation;
    private String introduce;
    private String job;
    private String address;
    private String phone;
    private String platformMark;
    private int levelId;
    private String uuid;
    private int answerCount;
    private int problemCount;
    private int publishCount;
    private int speakCount;
    private int storyCount;
    /**
     * userConsernCount and concernUserCount are two distinct counters with near-identical names;
     * swapping them in code shows the wrong figure.
     */
    private int userConsernCount;
    private int concernUserCount;
    private int flowerCount;
    private int agreeCount;
    private ActionStateMsg actionStateMsg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthdayName() {
        return birthdayName;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getJob() {
        return job;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getPlatformMark() {
        return platformMark;
    }

    public int getLevelId() {
        return levelId;
    }

    public String getUuid() {
        return uuid;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public int getProblemCount() {
        return problemCount;
    }

    public int getPublishCount() {
        return publishCount;
    }

    public int getSpeakCount() {
        return speakCount;
    }

    public int getStoryCount() {
        return storyCount;
    }

    public int getUserConsernCount() {
        return userConsernCount;
    }

    public int getConcernUserCount() {
        return concernUserCount;
    }

    public int getFlowerCount() {
        return flowerCount;
    }

    public int getAgreeCount() {
        return agreeCount;
    }

    public ActionStateMsg getActionStateMsg() {
        return actionStateMsg;
    }

    public void setActionStateMsg(ActionStateMsg actionStateMsg) {
        this.actionStateMsg = actionStateMsg;
    }
}
