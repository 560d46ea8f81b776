/*
 * Holds int IDs for drawable resources as constants read statically; 2131230866 is 0x7F080092, so
 * type byte 0x08 separates these from same-named IDs in the sibling classes.
 */
package com.google.android.material;

public final class R$drawable {
  public static final int BHgkUzMt3xHu7oVcKQGTKJC = 2131230935;

  public static final int C8oTEJe4WyEg2HCbDTJ3L7EHSz = 2131230928;

  public static final int D8rgav33KdgYwZXyVfVLTMSLpVsC = 2131230914;

  public static final int JsCcbTw0TVPICZujt5 = 2131230912;

  public static final int LP7yT0PGGhaHbGN8b9b = 2131230926;

  public static final int cFUEP2xocNJFgGSmVFkX7fxIqhlX = 2131230925;

  public static final int s8pHaMaPUcP3pgoIgSA6dpcnV2 = 2131230870;

  public static final int sy9j0WXJY8gxKOBTZxIU1gIzCr = 2131230866;

  private R$drawable() {}
}
