/*
 * Holds int IDs for color resources; each field is a compile-time constant, so Java copies it into
 * calling classes, and a changed value reaches them only when they are recompiled.
 */
package com.google.android.material;

public final class R$color {
  /**
   * 2131099839 is 0x7F0600BF; the type byte 0x06 is shared by every field here and keeps these IDs
   * apart from same-named attr and dimen IDs.
   */
  public static final int AkRAOD3H0WXFNF3x = 2131099839;

  public static final int BHgkUzMt3xHu7oVcKQGTKJC = 2131099782;

  public static final int C8oTEJe4WyEg2HCbDTJ3L7EHSz = 2131099781;

  public static final int D8rgav33KdgYwZXyVfVLTMSLpVsC = 2131099743;

  public static final int JsCcbTw0TVPICZujt5 = 2131099742;

  public static final int LP7yT0PGGhaHbGN8b9b = 2131099745;

  public static final int UjRJP7QH8tg0wwCNs = 2131099838;

  public static final int cFUEP2xocNJFgGSmVFkX7fxIqhlX = 2131099744;

  public static final int iYCC5ttxm2D9JOoFk7B = 2131099790;

  public static final int inuU5kW1zZJoiD50Mzd2XqL = 2131099783;

  public static final int koWHyXKsfyBMhW2clt = 2131099842;

  public static final int kug5QQ64RAxNmbpaeFvuHJIpVL = 2131099784;

  public static final int s8pHaMaPUcP3pgoIgSA6dpcnV2 = 2131099738;

  public static final int sy9j0WXJY8gxKOBTZxIU1gIzCr = 2131099710;

  public static final int vf1L3qcqqOfxQnhcIRRLeuXd = 2131099819;

  public static final int wZo2ZCMjIvca = 2131099785;

  private R$color() {}
}
