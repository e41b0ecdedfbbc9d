/*
 * One class of a schema in list form: the class name and its field entries, parceled through an.
 * as uses it in both directions, building it from a field map and turning it back into one with H.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class as$b
  implements aq
{
  public static final an CREATOR = new an();
  final String className;
  final ArrayList<as$a> bG;
  final int versionCode;

  as$b(int paramInt, String paramString, ArrayList<as$a> paramArrayList)
  {
    this.versionCode = paramInt;
    this.className = paramString;
    this.bG = paramArrayList;
  }

  as$b(String paramString, HashMap<String, ax$a<?, ?>> paramHashMap)
  {
    this.versionCode = 1;
    this.className = paramString;
    this.bG = b(paramHashMap);
  }

  private static ArrayList<as$a> b(HashMap<String, ax$a<?, ?>> paramHashMap)
  {
    // A null map gives a null list, not an empty one.
    if (paramHashMap == null) {
      return null;
    }
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = paramHashMap.keySet().iterator();
    // Entries follow the map's iteration order, which is unspecified.
    while (localIterator.hasNext()) {
      String str = (String)localIterator.next();
      localArrayList.add(new as$a(str, (ax$a)paramHashMap.get(str)));
    }
    return localArrayList;
  }

  /**
   * Rebuilds the field map from bG by name, and a name listed twice keeps its last field.
   */
  HashMap<String, ax$a<?, ?>> H()
  {
    HashMap localHashMap = new HashMap();
    int i = this.bG.size();
    for (int j = 0; j < i; j++) {
      as$a localSchemaFieldEntry = (as$a)this.bG.get(j);
      localHashMap.put(localSchemaFieldEntry.by, localSchemaFieldEntry.bz);
    }
    return localHashMap;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int paramInt)
  {
    an localCreator = CREATOR;
    an.a(this, parcel, paramInt);
  }
}
