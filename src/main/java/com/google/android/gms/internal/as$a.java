/*
 * One named field of a class schema, with a version code: the field name by and its ax$a field bz,
 * parceled through cl. The two-argument constructor sets version 1.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

public class as$a
  implements aq
{
  public static final cl CREATOR = new cl();
  final ax$a<?, ?> bz;
  final String by;
  final int versionCode;

  as$a(int paramInt, String paramString, ax$a<?, ?> paramField)
  {
    this.versionCode = paramInt;
    this.by = paramString;
    this.bz = paramField;
  }

  as$a(String paramString, ax$a<?, ?> paramField)
  {
    this.versionCode = 1;
    this.by = paramString;
    this.bz = paramField;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    cl localCreator = CREATOR;
    cl.a(this, dest, flags);
  }
}
