/*
 * Collects modules in order together with a selected index, and supports deep copying and value
 * comparison. Modules are added one at a time, and getModules returns the live list.
 */
package com.pelvazo.common.twapi.model;

import java.util.ArrayList;

public class ModuleResult {
    private int mSelectedIndex;

    private ArrayList<ModuleData> mModules;

    public ModuleResult() {
        super();
        this.mModules = new ArrayList<ModuleData>();
    }

    /**
     * Makes a deep copy: each ModuleData goes through its own copy constructor, so later setter
     * calls on either result's modules do not reach the other.
     */
    public ModuleResult(ModuleResult res) {
        this.mSelectedIndex = res.mSelectedIndex;
        this.mModules = new ArrayList<ModuleData>(res.mModules.size());
        for(ModuleData module : res.mModules) {
            this.mModules.add(new ModuleData(module));
        }
    }

    /**
     * @param index the mSelectedIndex to set
     */
    public void setSelectedIndex(int index) {
        // Nothing here ties the index to the size of the module list.
        this.mSelectedIndex = index;
    }

    /**
     * @return the mSelectedIndex
     */
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public void addModule(ModuleData module) {
        this.mModules.add(module);

    }

    public ArrayList<ModuleData> getModules(){
        return mModules;
    }

    @Override
    public boolean equals(Object o) {
        boolean eq = false;

        if(o instanceof ModuleResult) {
            ModuleResult res = (ModuleResult) o;
            // Sizes are compared first so the loop below can index both lists without running past
            // either. Modules must then match pairwise, in the same order.
            eq = (this.mSelectedIndex == res.mSelectedIndex)
              && (this.mModules.size() == res.mModules.size());

            if(eq) {
                final int size = this.mModules.size();
                for(int i = 0; i < size; ++i) {
                    ModuleData thisData = this.mModules.get(i);
                    ModuleData thatData = res.mModules.get(i);

                    if( !thisData.equals(thatData) ) {
                        eq = false;
                        break;
                    }
                }
            }
        }

        return eq;
    }
}
