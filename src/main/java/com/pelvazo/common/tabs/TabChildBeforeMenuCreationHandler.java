/*
 * Callback a tab child implements; it takes no arguments and returns nothing.
 */
package com.pelvazo.common.tabs;

public interface TabChildBeforeMenuCreationHandler {

    void onBeforeMenuCreation();

}
