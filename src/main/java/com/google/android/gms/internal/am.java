/*
 * Keeps a two-way map between strings and ints as two HashMaps that a(String, int) always updates
 * together. It is parceled as a version plus a list of am$a pairs built from the string-keyed map.
 * The parcel constructor rebuilds both maps by replaying that list through a.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class am
  implements ax$b, aq
{
  public static final ak CREATOR = new ak();
  private final ArrayList<am$a> aI;
  private final HashMap<Integer, String> aH;
  private final HashMap<String, Integer> aG;
  private final int aj;

  public am()
  {
    this.aj = 1;
    this.aG = new HashMap();
    this.aH = new HashMap();
    this.aI = null;
  }

  am(int paramInt, ArrayList<am$a> paramArrayList)
  {
    this.aj = paramInt;
    this.aG = new HashMap();
    this.aH = new HashMap();
    this.aI = null;
    a(paramArrayList);
  }

  private void a(ArrayList<am$a> entries) {
    Iterator localIterator = entries.iterator();
    while (localIterator.hasNext()) {
      am$a localEntry = (am$a)localIterator.next();
      a(localEntry.do__2, localEntry.dp);
    }
  }

  @Override
  public final Object c(Object paramObject) {
    return a((Integer)paramObject);
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  /**
   * The list is built from aG alone, so only the latest int of each string is written.
   */
  final ArrayList<am$a> n() {
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = this.aG.keySet().iterator();
    while (localIterator.hasNext()) {
      String str = (String)localIterator.next();
      localArrayList.add(new am$a(str, ((Integer)this.aG.get(str)).intValue()));
    }
    return localArrayList;
  }

  @Override
  public final int p() {
    return 0;
  }

  /**
   * Looks the int up in the int-to-string map, and an unmapped int gives null.
   */
  public final String a(Integer paramInteger) {
    return (String)this.aH.get(paramInteger);
  }

  final int j() {
    return this.aj;
  }

  @Override
  public final int o() {
    return 7;
  }

  /**
   * A repeated string overwrites its int in aG, but its old int stays in aH: a("x", 1) then a("x",
   * 2) leaves aG {x=2} and aH {1=x, 2=x}.
   */
  public final am a(String paramString, int paramInt) {
    this.aG.put(paramString, Integer.valueOf(paramInt));
    this.aH.put(Integer.valueOf(paramInt), paramString);
    return this;
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    ak localCreator = CREATOR;
    ak.a(this, out, flags);
  }
}
