/*
 * Static view helpers: click listener setup that guards old platforms, listener removal that picks
 * the API call the running platform has, and a debug dump of a view tree to the log.
 */
package com.pelvazo.common.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.pelvazo.common.Log;

public class ViewUtil {
    
    public static void setOnClickListener(View view, View.OnClickListener clickListener) {
        // Below Honeycomb a non-null listener is wrapped so clicks on a detached view are dropped;
        // a null listener is set directly to clear it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && clickListener != null) {            
            view.setOnClickListener(new ClickListener(clickListener));
        }
        else {
            view.setOnClickListener(clickListener);
        }
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listeter) {
        // The older method name is used before Jelly Bean, where the newer one does not exist.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeGlobalOnLayoutListener(listeter);
        }
        else {        
            observer.removeOnGlobalLayoutListener(listeter);
        }
    }
    
    public static void debugDumpView(View view) {
        if (view != null) {
            // The root is logged with no indent and each deeper level adds two spaces, so the log
            // shows how the tree nests.
            doDebugDumpView(view, "");
            if (view instanceof ViewGroup) {
                ViewGroup viewAsGroup = (ViewGroup) view;
                doDebugDumpViewGroup(viewAsGroup, "  ");
            }
        }
    }
    
    private static void doDebugDumpViewGroup(ViewGroup group, String indent) {
        if (group != null) {
            for (int idx = 0 ; idx < group.getChildCount(); ++idx) {
                View child = group.getChildAt(idx);
                doDebugDumpView(child, indent);
                
                if (child instanceof ViewGroup) {
                    doDebugDumpViewGroup((ViewGroup)child, indent + "  ");
                }
            }
        }
    }
    
    private static void doDebugDumpView(View view, String indent) {
        if (view != null) {
            // Ids print in hex, so a view without an id shows ffffffff, since View.NO_ID is -1.
            Log.d("ViewUtil::doDebugDumpView: " + indent
                    + " cls[" + view.getClass().getName() + "]" 
                    + " id=" + Integer.toHexString(view.getId()));
        }
    }
    
    private static class ClickListener implements View.OnClickListener {
        private View.OnClickListener mClickListener;
        
        ClickListener(View.OnClickListener clickListener) {
            mClickListener = clickListener;
        }
        
        @Override
        public void onClick(View view) {
            if( view.getHandler() != null ) {
                // view may no longer be attached to a window
                mClickListener.onClick(view);
            }
        }
    }
}
