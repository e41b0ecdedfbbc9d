/*
 * One string-int pair of an am map, with a version code, parceled through bv.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

public final class am$a
  implements aq
{
  public static final bv CREATOR = new bv();
  final String do__2;
  final int dp;
  final int versionCode;

  am$a(int paramInt1, String paramString, int paramInt2)
  {
    this.versionCode = paramInt1;
    this.do__2 = paramString;
    this.dp = paramInt2;
  }

  /**
   * Used when building pairs from an am, with version code 1, while the three-argument constructor
   * keeps the version read from a parcel.
   */
  am$a(String paramString, int paramInt)
  {
    this.versionCode = 1;
    this.do__2 = paramString;
    this.dp = paramInt;
  }

  @Override
  public final int describeContents()
  {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    bv localCreator = CREATOR;
    bv.a(this, out, flags);
  }
}
