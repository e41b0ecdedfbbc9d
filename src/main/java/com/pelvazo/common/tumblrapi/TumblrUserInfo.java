package com.pelvazo.common.tumblrapi;

import java.util.ArrayList;

/**
 * What the Tumblr user info call gives the share screens: whether it succeeded and the names of
 * the user's blogs.
 */
public class TumblrUserInfo {
    public boolean success;
    public final ArrayList<String> blogNames = new ArrayList<String>();
}
