/*
 * Told where the slider is: at its minimum, at its maximum, at a value between, and when the user
 * lets go of it.
 */
package com.pelvazo.common.view;

public interface SliderListener {
    void onMinimum(int value);

    void onMaximum(int value);

    void onValueChanged(int value);

    void onSliderReleased();
}
