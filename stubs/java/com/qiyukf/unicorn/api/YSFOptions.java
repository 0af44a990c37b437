/*
 * Stand-in for the Qiyu customer service SDK (com.qiyukf, not served by any registry): the options of
 * the service screen.
 */
package com.qiyukf.unicorn.api;

public class YSFOptions {

    public StatusBarNotificationConfig statusBarNotificationConfig;
    public SavePowerConfig savePowerConfig;
    public UICustomization uiCustomization;
}
