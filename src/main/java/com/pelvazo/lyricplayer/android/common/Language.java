/*
 * Pairs a language description with its code. Equality compares only the codes, with two null
 * codes counted as equal, and toString shows the description followed by the code in parentheses.
 */
package com.pelvazo.lyricplayer.android.common;

public class Language {
  public String languageDescription;
  public String languageCode;
  
  public Language(String lang, String lancode) {
    this.languageDescription = lang;
    this.languageCode = lancode;
  }
  
  @Override
  public String toString() {
    return languageDescription + "(" + languageCode + ")";
  }
  
@Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    } else {
      String otherCode = ((Language) o).languageCode;
      return this.languageCode == null ? otherCode == null : this.languageCode.equals(otherCode);
    }
  }
}
