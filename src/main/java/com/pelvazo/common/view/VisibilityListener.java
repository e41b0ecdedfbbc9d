/*
 * Callback pair fired when something is shown and when it is hidden.
 */
package com.pelvazo.common.view;

public interface VisibilityListener
{
    abstract public void onShown();
    abstract public void onHidden();
}
