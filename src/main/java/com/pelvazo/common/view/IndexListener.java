/*
 * Callback that receives a changed index value.
 */
package com.pelvazo.common.view;

public interface IndexListener
{
    abstract public void onIndexChanged(int index);
}
