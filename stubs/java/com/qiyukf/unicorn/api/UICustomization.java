/*
 * Stand-in for the Qiyu customer service SDK (com.qiyukf, not served by any registry): the look of the
 * service screen; sizes of 0 and colours of 0 leave the default.
 */
package com.qiyukf.unicorn.api;

public class UICustomization {

    public boolean hideKeyboardOnEnterConsult;
    public boolean hideAudio;
    public boolean hideEmoji;
    public float inputTextSize;
    public float textMsgSize;
    public float tipsTextSize;
    public int msgBackgroundColor;
    public int titleBackgroundColor;
    public int topTipBarTextColor;
    public int textMsgColorLeft;
    public int textMsgColorRight;
    public int inputTextColor;
    public int tipsTextColor;
    public int msgItemBackgroundLeft;
    public int msgItemBackgroundRight;
    public String leftAvatar;
    public String rightAvatar;
}
