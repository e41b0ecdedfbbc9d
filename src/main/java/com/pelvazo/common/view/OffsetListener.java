/*
 * Callback that receives a new horizontal and vertical offset pair.
 */
package com.pelvazo.common.view;

public interface OffsetListener
{
    abstract public void onOffsetChanged(int horizontal, int vertical);
}
