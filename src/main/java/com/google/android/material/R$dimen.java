/*
 * Holds int IDs for dimension resources as static final constants that callers hand to resource
 * lookups to obtain sizes; the class only groups these values and has no behavior. Field names are
 * shared with the attr, color and other sibling classes but the numbers differ, so a dimen ID
 * passed where a color ID is expected does not name the same resource. Because the fields are
 * compile-time constants, Java copies their values into calling classes when those are compiled.
 */
package com.google.android.material;

public final class R$dimen {
  /**
   * 2131165524 is 0x7F070154: package 0x7F, type 0x07 shared by this whole class, entry 0x0154.
   */
  public static final int AObQpieTKxDb = 2131165524;

  public static final int AkRAOD3H0WXFNF3x = 2131165323;

  public static final int BHgkUzMt3xHu7oVcKQGTKJC = 2131165294;

  public static final int C8oTEJe4WyEg2HCbDTJ3L7EHSz = 2131165292;

  public static final int CrD23sLSzdiH8Yr2TWbcsy = 2131165530;

  public static final int D8rgav33KdgYwZXyVfVLTMSLpVsC = 2131165289;

  public static final int DZr2rltU5sxPVy7igd5MAYN = 2131165534;

  public static final int ER3e4GK7l9kWoaphLKYp = 2131165362;

  public static final int G3GfDGEe3NiXHkz0DkODU2 = 2131165441;

  public static final int GOHL1QvYqgDKoKaF87 = 2131165365;

  public static final int Hc96qu8ZVVaAhVPPcslm0YuLijZ = 2131165329;

  public static final int HkpJcJbyKVVBnK1hCzQJc1tAw = 2131165545;

  public static final int HoQWWpmO9x5oUNH = 2131165515;

  public static final int HwM77Hvs9vCfrjZdPQjz8LZcObWm = 2131165370;

  public static final int JiLVmMIz7uQ8Ifem9YXUG = 2131165552;

  /**
   * The same name in R$attr holds 2130968688; the two values are separate IDs of separate types,
   * not aliases of one another.
   */
  public static final int JsCcbTw0TVPICZujt5 = 2131165286;

  public static final int JtXUNsZPO7wypq = 2131165380;

  public static final int K3KduQweYKUhvFBPQp = 2131165467;

  public static final int KfwC5Bsf2nse = 2131165470;

  public static final int KrOPh2pSOH = 2131165533;

  public static final int LP7yT0PGGhaHbGN8b9b = 2131165291;

  public static final int MBXJR0siY6JyoD7vZW7dVQq9H = 2131165489;

  public static final int NErpbVhrGWba5M = 2131165501;

  public static final int O6uFyZKuo4AKQGBNAzW4gv = 2131165444;

  public static final int P3UFEj5pilmieIWUE2jhUCe = 2131165443;

  public static final int PG6UoPso8pkdcPINfk = 2131165388;

  public static final int Q7NsLlwJtX2 = 2131165367;

  public static final int RgjLABZ673U6neWHkvY5c = 2131165532;

  public static final int RhPh0bv0puiTtc4yOIkkeUzIS = 2131165468;

  public static final int SgQ3ZsPELkdV = 2131165428;

  public static final int T60udhIqTe = 2131165427;

  public static final int TM6YajbWHF751SagNqh = 2131165363;

  public static final int Tcq48bFd5vlaiqnq9nXs3lLv = 2131165350;

  public static final int TjyQ7g1RgZkIVbcAEaKKy = 2131165371;

  public static final int TvBjwg9uIA1oTY3d7KXyVe = 2131165544;

  public static final int UDQk1bB1G5UkbJbNdyf = 2131165420;

  public static final int UjRJP7QH8tg0wwCNs = 2131165314;

  public static final int V85gjPLAWo2rINcoNBLeJkTxqJ = 2131165368;

  public static final int VJsLUryupa6 = 2131165369;

  public static final int WHeuEImCuBtCPEv0xwIUqpNpvD6 = 2131165423;

  public static final int YvuyaBvFiS4ogdF0QX = 2131165536;

  public static final int ZHe725d9P1i4 = 2131165510;

  public static final int ZtssVX02aG17ckNlfX97bLxH = 2131165389;

  public static final int c82FMYIcXIW4hro9Mg9 = 2131165364;

  public static final int c8uMn2w6byS9GjU = 2131165546;

  public static final int cFUEP2xocNJFgGSmVFkX7fxIqhlX = 2131165290;

  public static final int cU2ZNOsmsJXu6DxFj8yMV = 2131165421;

  public static final int dSHuCBAw2too = 2131165429;

  public static final int dd7AX825Kq = 2131165382;

  public static final int duOJr6gAcjpQq5 = 2131165541;

  public static final int fch0aVfall = 2131165526;

  public static final int fxLh8oBmQ79lCZXrFCOVe3 = 2131165521;

  public static final int gddDghUhcWk5TAWzaY2UXtszOQ = 2131165381;

  public static final int hrImgunQnv = 2131165383;

  public static final int iYCC5ttxm2D9JOoFk7B = 2131165304;

  public static final int inuU5kW1zZJoiD50Mzd2XqL = 2131165295;

  public static final int j6FuFfIaU9bFB = 2131165442;

  public static final int koWHyXKsfyBMhW2clt = 2131165324;

  public static final int kug5QQ64RAxNmbpaeFvuHJIpVL = 2131165299;

  public static final int kyovm8nEkauCm = 2131165366;

  public static final int lc6mKbp6MscnwCH = 2131165348;

  public static final int mtkmDhDMvQPATn4ILcYeT9Gaexd4 = 2131165330;

  public static final int onvx1kIxTqE3wBHYrL8dC = 2131165349;

  public static final int pRQyYE29HAQIYGlKs7CT7cyVVwGRV = 2131165327;

  public static final int s8pHaMaPUcP3pgoIgSA6dpcnV2 = 2131165285;

  public static final int slNCSoMDr8PZ6hI = 2131165547;

  /**
   * 2131165284 is 0x7F070064, the lowest entry here; entries run up to 0x0170 at 2131165552 with
   * gaps, so no field's value can be computed from another's by an offset.
   */
  public static final int sy9j0WXJY8gxKOBTZxIU1gIzCr = 2131165284;

  public static final int vf1L3qcqqOfxQnhcIRRLeuXd = 2131165309;

  public static final int wZo2ZCMjIvca = 2131165303;

  /**
   * The same name in R$attr holds 2130969523, so the attribute and this dimension are looked up
   * under different IDs.
   */
  public static final int xYo1evnPWK2eDMjWw9Na3NCvI = 2131165387;

  public static final int y2NHITVpIvao1YKij3jKgtGo = 2131165445;

  /**
   * Private constructor prevents instances; all access goes through the static fields.
   */
  private R$dimen() {}
}
