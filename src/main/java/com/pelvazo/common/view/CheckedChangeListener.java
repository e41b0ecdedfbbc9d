/*
 * Told when a ToggleImageButton is switched on or off.
 */
package com.pelvazo.common.view;

public interface CheckedChangeListener {
    void onCheckedChanged(ToggleImageButton button, boolean checked);
}
