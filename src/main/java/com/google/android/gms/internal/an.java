/*
 * Writes and reads as$b class entries as a parcel block. Field 1 is the version code, field 2 the
 * class name and field 3 the list of as$a field entries.
 */
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class an
  implements Parcelable.Creator
{
  static void a(as$b paramSchemaClassEntry, Parcel paramParcel, int paramInt)
  {
    int i = ah.c(paramParcel);
    ah.b(paramParcel, 1, paramSchemaClassEntry.versionCode);
    ah.a(paramParcel, 2, paramSchemaClassEntry.className, false);
    ah.b(paramParcel, 3, paramSchemaClassEntry.bG, false);
    ah.c(paramParcel, i);
  }

  @Override
  public Object createFromParcel(Parcel paramParcel)
  {
    return e(paramParcel);
  }

  public as$b e(Parcel paramParcel)
  {
    ArrayList localArrayList = null;
    int i = co.x(paramParcel);
    String str = null;
    int j = 0;
    while (paramParcel.dataPosition() < i) {
      int k = co.w(paramParcel);
      // Fields are matched by the value co.C gives, so their order does not matter, and other
      // values go to co.e.
      switch (co.C(k)) {
      default:
        co.e(paramParcel, k);
        break;
      case 1:
        j = co.h(paramParcel, k);
        break;
      case 2:
        str = co.n(paramParcel, k);
        break;
      case 3:
        localArrayList = co.c(paramParcel, k, as$a.CREATOR);
      }
    }
    // The read must stop exactly at block end i, or co$a is thrown, and fields that never appear
    // keep version 0 and a null name or list.
    if (paramParcel.dataPosition() != i)
      throw new co$a("Overread allowed size end=" + i, paramParcel);
    return new as$b(j, str, localArrayList);
  }

  public as$b[] g(int paramInt)
  {
    return new as$b[paramInt];
  }

  @Override
  public Object[] newArray(int paramInt)
  {
    return g(paramInt);
  }
}
