/*
 * Plain data bean with getters and setters, plus getImageUrl, which turns the inherited getImage()
 * string into a list of URLs.
 */
package com.lanlevio.app.server.entry;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectInfo extends BaseObject {
    private String userId;
    private String discoverType;
    private int problemId;
    /**
     * content, topicTitle and problemTitle start as empty strings, so their getters return ""
     * rather than null unless null is set explicitly.
     */
    private String content = "";
    private String topicIds;
    private String audioUrl;
    private String topicTitle = "";
    private String problemTitle = "";
    private String topicId;
    private String sort;
    private int isHot;
    /**
     * subjectList has no default and stays null until it is set.
     */
    private List<Topic> subjectList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDiscoverType() {
        return discoverType;
    }

    public void setDiscoverType(String discoverType) {
        this.discoverType = discoverType;
    }

    public int getProblemId() {
        return problemId;
    }

    public void setProblemId(int problemId) {
        this.problemId = problemId;
    }

    public String getTopicIds() {
        return topicIds;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setTopicIds(String topicIds) {
        this.topicIds = topicIds;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public String getProblemTitle() {
        return problemTitle;
    }

    public void setProblemTitle(String problemTitle) {
        this.problemTitle = problemTitle;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public List<Topic> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<Topic> subjectList) {
        this.subjectList = subjectList;
    }

    // 图片地址以 "#" 分隔，无图片时返回 null
    public List<String> getImageUrl() {
        List<String> images=null;
        if (!TextUtils.isEmpty(getImage())){

            if (getImage().contains("#")){
                // String.split drops trailing empty parts but keeps leading ones, so "a#b#" gives
                // [a, b] and "#a" gives ["", a]. This list is fixed-size, unlike the one-element
                // ArrayList in the else branch.
                images= Arrays.asList(getImage().split("#"));
            }else{
                images=new ArrayList<>();
                images.add(getImage());
            }
        }

        return images;
    }
}
