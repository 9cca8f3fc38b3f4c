/*
 * Holds string constants naming a push message permission and a package identifier.
 */
package com.talrorel.puppy.api.push;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.talrorel.puppy.api.push.permission.JPUSH_MESSAGE";
    public static final String push="com.talrorel.puppy.api.push";
  }
}
