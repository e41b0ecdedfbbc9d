/*
 * Holds one compile-time int constant that referencing classes inline when compiled.
 */
package com.actionbarsherlock;

/**
 * Integer resource IDs.
 */
public final class o {
    public static final int abs__max_action_buttons
            = 2131492864;
}
