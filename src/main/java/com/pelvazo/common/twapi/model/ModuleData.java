/*
 * Describes one module by name, type and action URI, with an optional map of string extras, and
 * can be copied or serialized. The type is matched case-insensitively against "local" and
 * "webview". The action is matched by prefix against fixed nowplaying URIs to tell which screen a
 * module opens. The extras map may carry a notification under the notifications key, which
 * getNotification reads and clearNotification removes.
 */
package com.pelvazo.common.twapi.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ModuleData implements Serializable {
    private static final String TYPE_LOCAL = "local";
    private static final String TYPE_WEBVIEW = "webview";
    public static final String MODULE_KEY_NOTIFICATIONS = "notifications";

    private static final String URI_LYRICS = "pelvazo://nowplaying/viewlyrics";
    private static final String URI_EQUALIZER = "pelvazo://nowplaying/equalizer";
    private static final String URI_PHOTOSTREAM = "pelvazo://nowplaying/photostream";
    private static final String URI_POPULAR = "pelvazo://nowplaying/popular";
  	private static final String URI_FEED = "pelvazo://nowplaying/feed";

    private String name;
    private String type;
    private String action;
    private Map<String, String> extras;

    private static final long serialVersionUID = 5827768331869420359L;

    public ModuleData(String name, String type, String action) {
        this(name, type, action, null);
    }

    public ModuleData(String name, String type, String action, Map<String, String> extras) {
        this.name = name;
        this.type = type;
        this.action = action;
        this.extras = extras;
    }

    /**
     * Copies the extras into a new HashMap, so calling clearNotification on the copy leaves the
     * source's map intact; a null map stays null.
     */
    public ModuleData(ModuleData data) {
        this.name = data.name;
        this.type = data.type;
        this.action = data.action;
        if(data.extras != null) {
            this.extras = new HashMap<String, String>(data.extras);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLocal() {
        return TYPE_LOCAL.equalsIgnoreCase(type);
    }

    public boolean isWebView() {
        return TYPE_WEBVIEW.equalsIgnoreCase(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    /**
     * Unlike the other checks, this one compares the action as given, without lower-casing it, so
     * an upper-case variant of the lyrics URI does not match.
     */
    public boolean isPlayer() {
        return this.action.startsWith(URI_LYRICS);
    }

    public boolean isEqualizer() {
        return this.action.toLowerCase(Locale.US).startsWith(URI_EQUALIZER);
    }

    public boolean isPhotostream() {
        return this.action.toLowerCase(Locale.US).startsWith(URI_PHOTOSTREAM);
    }

    public boolean isPopular() {
        return this.action.toLowerCase(Locale.US).startsWith(URI_POPULAR);
    }

    public boolean isFeed() {
      	return this.action.toLowerCase(Locale.US).startsWith(URI_FEED);
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Keeps the passed map itself, so a later clearNotification removes the key from that same
     * map.
     */
    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    /**
     * Returns null when there are no extras or the key is absent.
     */
    public String getNotification() {
        String notification = null;
        if(extras != null) {
            notification = extras.get(MODULE_KEY_NOTIFICATIONS);
        }
        return notification;
    }

    public void clearNotification() {
        if(extras != null) {
            extras.remove(MODULE_KEY_NOTIFICATIONS);
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean eq = false;

        if(o instanceof ModuleData) {
            ModuleData data = (ModuleData) o;
            eq = TextUtils.equals(this.name, data.name)
              && TextUtils.equals(this.type, data.type)
              && TextUtils.equals(this.action, data.action);

            // Extras match if both are null, or if both are non-null and equal. A null map and an
            // empty map are treated as different.
            if(eq) {
                eq = (extras == null && data.extras == null);
                if(!eq && (extras != null && data.extras != null)) {
                  eq = extras.equals(data.extras);
                }
            }
        }

        return eq;
    }

    @Override
    public String toString() {
        return "name: " + name + ", type: " + type + ", action: " + action;
    }

}
