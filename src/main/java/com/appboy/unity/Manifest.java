/*
 * Holds two custom permission name strings, for C2D and ADM message receipt, as constants.
 */
package com.appboy.unity;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.jalvifen.legendary.permission.C2D_MESSAGE";
    public static final String RECEIVE_ADM_MESSAGE="com.jalvifen.legendary.permission.RECEIVE_ADM_MESSAGE";
  }
}
