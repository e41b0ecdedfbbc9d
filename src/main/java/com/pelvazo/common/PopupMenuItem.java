/*
 * Holds a menu entry's id with either literal text or a text resource id, plus an optional icon
 * resource id; the resource-id constructors leave the text null, so callers use getText or
 * getTextId depending on how the item was built.
 */
package com.pelvazo.common;

import android.content.Context;

/*
 * Represents a popup menu item
 */
public class PopupMenuItem
{
	private int mId;
	private int mTextId;
	private String mText;
	private int mIconResId;

	public PopupMenuItem(int id, String text) {
		mId = id;
		mText = text;
	}

	public PopupMenuItem(int id, int textId) {
		// Uses 0 as the icon resource id when none is given.
		this(id, textId, 0);
	}

	public PopupMenuItem(int id, int textId, int iconResId) {
		mId = id;
		mTextId = textId;
		mText = null;
		mIconResId = iconResId;
	}

	public PopupMenuItem(Context context, int id_string) {
		// The string resource id doubles as the item id, and its text is resolved once, here.
		this(id_string, context.getString(id_string));
	}

	public int getId() {
		return mId;
	}

	public void setText(String text) {
		mText = text;
	}

	public String getText() {
		return mText;
	}
	
	public int getTextId() {
		return mTextId;
	}

	public int getIconResId() {
		return mIconResId;
	}

	public void setIconResId(int iconResId) {
		mIconResId = iconResId;
	}
}
