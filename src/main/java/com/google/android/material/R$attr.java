/*
 * Holds int IDs for attribute resources as static final constants, read statically by code that
 * resolves theme or style attributes. The same field names recur in the sibling ID classes of this
 * package with different values, so the class a caller names decides which resource an ID refers
 * to.
 */
package com.google.android.material;

public final class R$attr {
  /**
   * Android resource IDs pack a package byte, a type byte and an entry index as 0xPPTTEEEE; here
   * 2130968934 is 0x7F040166, so package 0x7F, type 0x04, entry 0x0166.
   */
  public static final int AkRAOD3H0WXFNF3x = 2130968934;

  public static final int BHgkUzMt3xHu7oVcKQGTKJC = 2130968796;

  public static final int C8oTEJe4WyEg2HCbDTJ3L7EHSz = 2130968772;

  public static final int D8rgav33KdgYwZXyVfVLTMSLpVsC = 2130968731;

  public static final int ER3e4GK7l9kWoaphLKYp = 2130969229;

  public static final int GOHL1QvYqgDKoKaF87 = 2130969274;

  public static final int Hc96qu8ZVVaAhVPPcslm0YuLijZ = 2130969066;

  public static final int HwM77Hvs9vCfrjZdPQjz8LZcObWm = 2130969405;

  public static final int JsCcbTw0TVPICZujt5 = 2130968688;

  public static final int JtXUNsZPO7wypq = 2130969449;

  public static final int LP7yT0PGGhaHbGN8b9b = 2130968759;

  public static final int Q7NsLlwJtX2 = 2130969402;

  public static final int TM6YajbWHF751SagNqh = 2130969230;

  public static final int Tcq48bFd5vlaiqnq9nXs3lLv = 2130969224;

  public static final int TjyQ7g1RgZkIVbcAEaKKy = 2130969406;

  public static final int UjRJP7QH8tg0wwCNs = 2130968813;

  public static final int V85gjPLAWo2rINcoNBLeJkTxqJ = 2130969403;

  public static final int VJsLUryupa6 = 2130969404;

  public static final int c82FMYIcXIW4hro9Mg9 = 2130969271;

  public static final int cFUEP2xocNJFgGSmVFkX7fxIqhlX = 2130968744;

  public static final int dd7AX825Kq = 2130969486;

  public static final int gddDghUhcWk5TAWzaY2UXtszOQ = 2130969470;

  public static final int hrImgunQnv = 2130969490;

  public static final int iYCC5ttxm2D9JOoFk7B = 2130968806;

  public static final int inuU5kW1zZJoiD50Mzd2XqL = 2130968797;

  public static final int koWHyXKsfyBMhW2clt = 2130968936;

  public static final int kug5QQ64RAxNmbpaeFvuHJIpVL = 2130968800;

  public static final int kyovm8nEkauCm = 2130969336;

  public static final int lc6mKbp6MscnwCH = 2130969211;

  public static final int mtkmDhDMvQPATn4ILcYeT9Gaexd4 = 2130969169;

  public static final int onvx1kIxTqE3wBHYrL8dC = 2130969212;

  public static final int pRQyYE29HAQIYGlKs7CT7cyVVwGRV = 2130968937;

  public static final int s8pHaMaPUcP3pgoIgSA6dpcnV2 = 2130968665;

  public static final int sy9j0WXJY8gxKOBTZxIU1gIzCr = 2130968646;

  public static final int vf1L3qcqqOfxQnhcIRRLeuXd = 2130968809;

  public static final int wZo2ZCMjIvca = 2130968805;

  /**
   * Highest value in this class: 2130969523 is 0x7F0403B3, with the same package and type bytes as
   * the other fields; only the entry index differs.
   */
  public static final int xYo1evnPWK2eDMjWw9Na3NCvI = 2130969523;

  /**
   * Private constructor keeps the class static-only.
   */
  private R$attr() {}
}
