/*
 * Writes and reads am objects as a parcel block. Field 1 is the version from j() and field 2 is
 * the list of am$a entries from n(). Reading rebuilds an am from both fields.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ak
  implements Parcelable.Creator
{
  static void a(am paramStringToIntMap, Parcel paramParcel, int paramInt)
  {
    int i = ah.c(paramParcel);
    ah.b(paramParcel, 1, paramStringToIntMap.j());
    ah.b(paramParcel, 2, paramStringToIntMap.n(), false);
    ah.c(paramParcel, i);
  }

  @Override
  public Object createFromParcel(Parcel paramParcel)
  {
    return d(paramParcel);
  }

  public am d(Parcel paramParcel)
  {
    int i = co.x(paramParcel);
    int j = 0;
    ArrayList localArrayList = null;
    while (paramParcel.dataPosition() < i) {
      int k = co.w(paramParcel);
      // Fields are matched by the value co.C gives for each header k, not by position, so their
      // order in the parcel does not matter, and any other value is handed to co.e.
      switch (co.C(k)) {
      default:
        co.e(paramParcel, k);
        break;
      case 1:
        j = co.h(paramParcel, k);
        break;
      case 2:
        localArrayList = co.c(paramParcel, k, am$a.CREATOR);
      }
    }
    // Reading must end exactly at block end i, or co$a is thrown.
    if (paramParcel.dataPosition() != i)
      throw new co$a("Overread allowed size end=" + i, paramParcel);
    return new am(j, localArrayList);
  }

  public am[] d(int paramInt)
  {
    return new am[paramInt];
  }

  @Override
  public Object[] newArray(int paramInt)
  {
    return d(paramInt);
  }
}
