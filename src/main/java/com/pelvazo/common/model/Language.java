package com.pelvazo.common.model;

/**
 * A selectable language, identified by its code; the description is only for display.
 */
public class Language
{
    public String languageDescription; // for example: English, Spanish, etc. - this what is on the button, ie what the user clicks
    public String languageCode; // for example: en, es, pt, etc.
    
    public Language(String languageDescription, String languageCode)
    {
        this.languageDescription = languageDescription;
        this.languageCode = languageCode;
    }
    
    public String toString()
    {
        return this.languageDescription + "(" + this.languageCode + ")";
    }
    
    @Override
    public boolean equals(Object object) 
    {
        if (object == null)
        {
            return false;
        }
        // Equality compares only the codes; a non-Language argument throws ClassCastException.
        String otherCode = ((Language)object).languageCode;
        return this.languageCode == null ? otherCode == null : this.languageCode.equals(otherCode);
    }
    
    @Override
    public int hashCode()
    {
        return this.languageCode == null ? 0 : this.languageCode.hashCode();
    }
    
}
