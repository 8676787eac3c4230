package com.galmevia.dailypixel;

public final class Manifest {
  /**
   * Holds the permission name strings declared for this package.
   */
  public static final class permission {
    /**
     * Access to receive remote notifications
     */
    public static final String C2D_MESSAGE = "com.galmevia.dailypixel.permission.C2D_MESSAGE";
  }
}
