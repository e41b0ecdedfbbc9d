/*
 * Supplies a list of ResourceEntry items and receives progress as an item position.
 */
package com.pelvazo.common;

import java.util.ArrayList;

public interface ItemsProvider 
{
    public ArrayList<ResourceEntry> getItems();
    public void onProgress(int position);
}
