/*
 * Holds the custom permission name strings for JPush and XG push messages, each scoped under the
 * app's application id.
 */
package com.norrebex.cloudvideo.common;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.norrebex.cloudvideo.xingcun.permission.JPUSH_MESSAGE";
    public static final String XGPUSH_RECEIVE="com.norrebex.cloudvideo.xingcun.permission.XGPUSH_RECEIVE";
  }
}
