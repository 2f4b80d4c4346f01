/*
 * Holds the custom JPush message permission name as a code constant.
 */
package com.gallerel.xiyijiang;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.xiyijiang.app.permission.JPUSH_MESSAGE";
  }
}
