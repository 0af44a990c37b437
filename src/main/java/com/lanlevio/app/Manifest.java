/*
 * Declares custom permission name strings, each prefixed with the APPLICATION_ID value from
 * BuildConfig, for code to refer to.
 */
package com.lanlevio.app;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.moli.jasmine.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE="com.moli.jasmine.permission.MIPUSH_RECEIVE";
    public static final String RECEIVE_MSG="com.moli.jasmine.permission.RECEIVE_MSG";
  }
}
