package com.pelvazo.common.view;

/**
 * Source of text characters.
 */
public interface CharSource
{
    /** @return true if there is content to display */
    abstract boolean hasContent();

    /** @return character at index in content */
    abstract char charAt(int index);
}
