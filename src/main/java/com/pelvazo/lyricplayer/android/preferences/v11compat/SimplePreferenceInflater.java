/*
 * Builds a tree of preference objects from an XML resource by walking its pull-parser events. The
 * first start tag becomes the root group. parsePreferenceGroup then adds each child recursively,
 * descending into nested groups, until it meets the end tag whose name resolves to the current
 * group's class. Tag names are turned into classes through reflection, so each tag's class needs a
 * public constructor taking a Context and an AttributeSet. The built root is kept in mRootScreen
 * and returned.
 */
package com.pelvazo.lyricplayer.android.preferences.v11compat;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import com.pelvazo.common.Log;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles all the low-level code for inflating a PreferenceGroup hierarchy for 
 * an XML resource. 
 */
public class SimplePreferenceInflater {
    
    private TWPreferenceGroup mRootScreen;
    /**
     * This prefix is joined directly to tag names without a dot, so <CheckBoxPreference> becomes
     * com.pelvazo.lyricplayer.android.preferences.v11compat.TWCheckBoxPreference.
     */
    public static final String DEFAULT_PREFERENCE_PKG = "com.pelvazo.lyricplayer.android.preferences.v11compat.TW";
    
    /**
     * The root tag must resolve to a TWPreferenceGroup subclass, or the cast throws
     * ClassCastException. Every parse or reflection failure propagates to the caller.
     */
    public TWPreferenceGroup inflatePreferenceScreen(int prefResId, Context c) throws XmlPullParserException, IOException, IllegalArgumentException, ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        XmlResourceParser parser = c.getResources().getXml(prefResId);
        
        if (parser != null) {
            try {
                        
            int eventType = parser.getEventType();
            // Skips leading events such as START_DOCUMENT. A resource with no start tag throws
            // IOException.
            while (eventType != XmlResourceParser.START_TAG) {

                if(eventType == XmlResourceParser.END_DOCUMENT) {
                     throw new IOException("Reached end of document before parsing PreferenceGroup");
                }
                eventType = parser.next();
            }
            
            // at the start tag.
            AttributeSet attrs = Xml.asAttributeSet(parser);
            // attrs reads from the parser's current tag. Because of that, the one object passed
            // down the recursion yields each child's own attributes at the moment the child is
            // instantiated.
            mRootScreen = (TWPreferenceGroup)instantiateSinglePreference(parser.getName(), attrs, c);
            mRootScreen = parsePreferenceGroup(mRootScreen, attrs, parser, c);
            } finally {
                parser.close();
            }
        }
        return mRootScreen;
    }
    
    private TWPreferenceGroup parsePreferenceGroup(TWPreferenceGroup root, AttributeSet attrs, XmlResourceParser parser, Context c) throws XmlPullParserException, IOException, IllegalArgumentException, ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        int eventType = 0;
        // Steps past the group's own start tag so that the loop does not treat it as a child.
        parser.next();
        eventType = parser.getEventType();
        while (eventType != XmlResourceParser.END_DOCUMENT) {
            if(eventType == XmlResourceParser.START_DOCUMENT) {
                Log.d("Start document");
            } 
            else if (eventType == XmlResourceParser.START_TAG) {
                Log.d("Start tag " + parser.getName());
                String name = parser.getName();
                TWPreference pref = instantiateSinglePreference(name, attrs, c);
                boolean isGroup = pref instanceof TWPreferenceGroup;
                if (isGroup) {
                    TWPreferenceGroup newRoot = (TWPreferenceGroup)pref;
                    // The recursive call consumes every event up to the nested group's end tag, so
                    // this loop resumes after it. addPreference then places the group according to
                    // its order.
                    newRoot = parsePreferenceGroup(newRoot, attrs, parser, c);
                    root.addPreference(newRoot);
                }
                else {
                    root.addPreference(instantiateSinglePreference(name, attrs, c));
                }
                
            } 
            else if (eventType == XmlResourceParser.END_TAG) {
                Log.d( "End tag " + parser.getName());
                String name = parser.getName();
                // End tags are resolved the same way as start tags and compared with the group's
                // class name. End tags of leaf preferences never match and are skipped.
                if (!name.contains(".")) {
                    // should just make sure this is standard classpath pathing.
                    name = DEFAULT_PREFERENCE_PKG + name;
                }
                if (root.getClass().getName().equals(name)) {
                    // we finished with this group.
                    return root;
                }
            } 
            else if (eventType== XmlResourceParser.TEXT) {
                Log.d( "Text "  + parser.getText());
            }
            eventType = parser.next();
        }
        
        // Reached only when the events run out before the group's closing tag.
        throw new XmlPullParserException("Reached End of Document before end of root pref screen.  I think aapt guarantees this line will never be reached.");
    }
    
    private TWPreference instantiateSinglePreference(String prefName, AttributeSet attrs, Context c) throws ClassNotFoundException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {
        // A name containing a dot is used as a full class name; otherwise the prefix is added. For
        // example, PreferenceCategory becomes the v11compat TWPreferenceCategory class.
        String fullName = (prefName.contains(".")) ? prefName : DEFAULT_PREFERENCE_PKG+prefName;
        Class<?> prefClass = Class.forName(fullName);
        Constructor<?> prefConstructor = prefClass.getConstructor(Context.class, AttributeSet.class);
        TWPreference pref = (TWPreference)prefConstructor.newInstance(c, attrs);
    
        return pref;
    }
    
}
