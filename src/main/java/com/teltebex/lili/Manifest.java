/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.teltebex.lili;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.teltebex.lili.permission.JPUSH_MESSAGE";
    
  }
}
