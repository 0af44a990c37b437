/*
 * Stand-in for the Qiyu customer service SDK (com.qiyukf, not served by any registry): status bar
 * notification settings (the stand-in posts no notifications).
 */
package com.qiyukf.unicorn.api;

public class StatusBarNotificationConfig {
}
