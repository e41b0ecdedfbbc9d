/*
 * Holds one top-level tab: a fixed name, an indicator view, an ordered list of minor tabs and two
 * text-appearance style resources. Call setResources and setIndicator before markActive or
 * markInactive, which restyle the indicator and require it to be a TextView.
 */
package com.pelvazo.common.tabs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MajorTab {

    private final String mName;
    private View mView;
    /**
     * Kept in insertion order; getMinorTabs returns this same list, so changes made through it
     * show up here.
     */
    private ArrayList<Tab> mMinorTabs = new ArrayList<Tab>();
    private int mActiveResourceId;
    private int mInActiveResourceId;

    public MajorTab(String name) {
        mName = name;
    }

    public void setResources(int activeResourceId, int inActiveResourceId) {
        mActiveResourceId = activeResourceId;
        mInActiveResourceId = inActiveResourceId;
    }

    public String getName() {
        return mName;
    }

    public void setIndicator(View v) {
        mView = v;
    }

    public View getIndicator() {
        return mView;
    }

    public void addMinorTab(Tab tab) {
        mMinorTabs.add(tab);
    }

    public List<Tab> getMinorTabs() {
        return mMinorTabs;
    }

    public void markActive(Context ctx) {
        ((TextView) mView).setTextAppearance(ctx, mActiveResourceId);
    }

    public void markInactive(Context ctx) {
        ((TextView) mView).setTextAppearance(ctx, mInActiveResourceId);
    }

}
