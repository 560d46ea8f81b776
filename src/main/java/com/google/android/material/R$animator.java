/*
 * Holds int IDs for animator resources as compile-time constants that callers pass to Android
 * resource lookups, and the class is used only through these static fields.
 */
package com.google.android.material;

public final class R$animator {
  public static final int BHgkUzMt3xHu7oVcKQGTKJC = 2130837516;

  public static final int C8oTEJe4WyEg2HCbDTJ3L7EHSz = 2130837515;

  public static final int D8rgav33KdgYwZXyVfVLTMSLpVsC = 2130837508;

  public static final int JsCcbTw0TVPICZujt5 = 2130837507;

  public static final int LP7yT0PGGhaHbGN8b9b = 2130837510;

  public static final int cFUEP2xocNJFgGSmVFkX7fxIqhlX = 2130837509;

  public static final int iYCC5ttxm2D9JOoFk7B = 2130837523;

  public static final int inuU5kW1zZJoiD50Mzd2XqL = 2130837517;

  public static final int kug5QQ64RAxNmbpaeFvuHJIpVL = 2130837518;

  public static final int s8pHaMaPUcP3pgoIgSA6dpcnV2 = 2130837506;

  public static final int sy9j0WXJY8gxKOBTZxIU1gIzCr = 2130837505;

  public static final int wZo2ZCMjIvca = 2130837522;

  /**
   * Private so the class is never instantiated; only the static IDs are meant to be read.
   */
  private R$animator() {}
}
