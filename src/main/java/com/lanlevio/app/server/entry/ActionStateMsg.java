/*
 * Holds a set of state values as bean properties for serialization, with no logic beyond getters
 * and setters. Every field is a boxed Integer, so a state that was never set reads back as null
 * rather than 0.
 */
package com.lanlevio.app.server.entry;

import java.io.Serializable;

public class ActionStateMsg implements Serializable {
    private Integer agreeState;
    private Integer opposeState;
    private Integer nohelpState;
    private Integer thankState;
    private Integer contentState;
    private Integer userState;
    private Integer collentState;
    private Integer answerState;
    private Integer adeptTopic;


    /**
     * This and every other getter here can return null. Comparing the result with an int or
     * assigning it to an int unboxes it and throws NullPointerException, so check for null first.
     */
    public Integer getAgreeState() {
        return agreeState;
    }

    public void setAgreeState(Integer agreeState) {
        this.agreeState = agreeState;
    }

    public Integer getOpposeState() {
        return opposeState;
    }

    public void setOpposeState(Integer opposeState) {
        this.opposeState = opposeState;
    }

    public Integer getNohelpState() {
        return nohelpState;
    }

    public void setNohelpState(Integer nohelpState) {
        this.nohelpState = nohelpState;
    }

    public Integer getThankState() {
        return thankState;
    }

    public void setThankState(Integer thankState) {
        this.thankState = thankState;
    }

    public Integer getContentState() {
        return contentState;
    }

    public void setContentState(Integer contentState) {
        this.contentState = contentState;
    }

    public Integer getUserState() {
        return userState;
    }

    public void setUserState(Integer userState) {
        this.userState = userState;
    }

    public Integer getCollentState() {
        return collentState;
    }

    public void setCollentState(Integer collentState) {
        this.collentState = collentState;
    }

    public Integer getAnswerState() {
        return answerState;
    }

    public void setAnswerState(Integer answerState) {
        this.answerState = answerState;
    }

    public Integer getAdeptTopic() {
        return adeptTopic;
    }

    public void setAdeptTopic(Integer adeptTopic) {
        this.adeptTopic = adeptTopic;
    }
}
