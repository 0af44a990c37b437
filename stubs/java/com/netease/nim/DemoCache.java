/*
 * Stand-in for NetEase's IM UI kit (com.netease.nim, not served by any registry): keeps the
 * logged-in IM account.
 */
package com.netease.nim;

public final class DemoCache {

    private static String account;

    private DemoCache() {
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
    }
}
