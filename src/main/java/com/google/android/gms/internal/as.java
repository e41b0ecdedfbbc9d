/*
 * Holds a field schema per class: for each class name, a map from field name to its ax$a field.
 * The parcel constructor rebuilds this nested map from a list of as$b entries, then calls X, which
 * passes this schema to each field's a. Z builds such a list back from the map.
 */
package com.google.android.gms.internal;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class as
  implements aq
{
  public static final bz CREATOR = new bz();
  private final ArrayList<as$b> cb;
  private final HashMap<String, HashMap<String, ax$a<?, ?>>> ca;
  private final String cc;
  private final int aj;

  as(int versionCode, ArrayList<as$b> classList, String className)
  {
    this.aj = versionCode;
    this.cb = null;
    this.ca = b(classList);
    this.cc = ((String)cj.e(className));
    // X must run after ca is assigned, since it walks that map.
    X();
  }

  public as(Class<? extends ax> clazz)
  {
    this.aj = 1;
    this.cb = null;
    this.ca = new HashMap();
    // Starts with no classes, which are added through a. A local or anonymous class has a null
    // canonical name, which then becomes the root name.
    this.cc = clazz.getCanonicalName();
  }

  private static HashMap<String, HashMap<String, ax$a<?, ?>>> b(ArrayList<as$b> schemaClassEntries)
  {
    HashMap localHashMap = new HashMap();
    int i = schemaClassEntries.size();
    // A class name repeated in the list keeps its last entry.
    for (int j = 0; j < i; j++) {
      as$b localSchemaClassEntry = (as$b)schemaClassEntries.get(j);
      localHashMap.put(localSchemaClassEntry.className, localSchemaClassEntry.H());
    }
    return localHashMap;
  }

  public void X() {
    Iterator localIterator1 = this.ca.keySet().iterator();
    while (localIterator1.hasNext()) {
      String str1 = (String)localIterator1.next();
      HashMap localHashMap = (HashMap)this.ca.get(str1);
      Iterator localIterator2 = localHashMap.keySet().iterator();
      while (localIterator2.hasNext()) {
        String str2 = (String)localIterator2.next();
        ((ax$a)localHashMap.get(str2)).a(this);
      }
    }
  }

  public void Y() {
    Iterator localIterator1 = this.ca.keySet().iterator();
    while (localIterator1.hasNext()) {
      String str1 = (String)localIterator1.next();
      HashMap localHashMap1 = (HashMap)this.ca.get(str1);
      HashMap localHashMap2 = new HashMap();
      Iterator localIterator2 = localHashMap1.keySet().iterator();
      while (localIterator2.hasNext()) {
        String str2 = (String)localIterator2.next();
        localHashMap2.put(str2, ((ax$a)localHashMap1.get(str2)).N());
      }
      // Replacing the value of a key already in the map is not a structural change to a HashMap,
      // so the keySet iteration goes on without ConcurrentModificationException.
      this.ca.put(str1, localHashMap2);
    }
  }

  ArrayList<as$b> Z() {
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = this.ca.keySet().iterator();
    while (localIterator.hasNext()) {
      String str = (String)localIterator.next();
      // The list order follows the HashMap's key order, which is unspecified.
      localArrayList.add(new as$b(str, (HashMap)this.ca.get(str)));
    }
    return localArrayList;
  }

  public void a(Class<? extends ax> clazz, HashMap<String, ax$a<?, ?>> descriptor) {
    // The map is keyed by canonical name, the same key that b(Class) checks, and a second call for
    // the same class replaces its map.
    this.ca.put(clazz.getCanonicalName(), descriptor);
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  public String aa() {
    return this.cc;
  }

  int j() {
    return this.aj;
  }

  public HashMap<String, ax$a<?, ?>> j(String className) {
    // A class name that is not in the schema gives null.
    return (HashMap)this.ca.get(className);
  }

  public boolean b(Class<? extends ax> clazz) {
    return this.ca.containsKey(clazz.getCanonicalName());
  }

  @Override
  public String toString() {
    // For example, class "A" with field "x" gives "A:\n  x: " followed by the field's toString,
    // with nothing appended after each field.
    StringBuilder fields = new StringBuilder();
    Iterator localIterator1 = this.ca.keySet().iterator();
    while (localIterator1.hasNext()) {
      String str1 = (String)localIterator1.next();
      fields.append(str1).append(":\n");
      HashMap localHashMap = (HashMap)this.ca.get(str1);
      Iterator localIterator2 = localHashMap.keySet().iterator();
      while (localIterator2.hasNext()) {
        String str2 = (String)localIterator2.next();
        fields.append("  ").append(str2).append(": ");
        fields.append(localHashMap.get(str2));
      }
    }
    return fields.toString();
  }

  @Override
  public void writeToParcel(Parcel parcel, int paramInt) {
    bz localCreator = CREATOR;
    bz.a(this, parcel, paramInt);
  }
}
