/*
 * Single callback for an action that takes no arguments.
 */
package com.pelvazo.common.view;

public interface ActionListener
{
    public abstract void onAction();
}
