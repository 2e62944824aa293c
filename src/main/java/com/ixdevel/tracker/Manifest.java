/*
 * Holds the two custom permission names of this package as string constants.
 */
package com.ixdevel.tracker;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.ixdevel.tracker.permission.JPUSH_MESSAGE";
    public static final String MAPS_RECEIVE="com.ixdevel.tracker.permission.MAPS_RECEIVE";
  }
}
