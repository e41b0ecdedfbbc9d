/*
 * Holds a menu row's id and its label, given either as text or as a string resource id that
 * getSimpleTextAdapter resolves only when the text is null.
 */
package com.pelvazo.lyricplayer.android.common.dialog;

import android.content.Context;

public class PopupMenuItem {
	
	private int mId;
	
	private String mText;
	private int mTextId;
	
	/**
	 * Create popup menu item with the given text
	 * @param id
	 * @param text
	 */
	public PopupMenuItem(int id, String text){
		mId = id;
		mText = text;
	}

	/**
	 * Create popup menu item with resource id
	 * @param id
	 * @param textId
	 */
	public PopupMenuItem(int id, int textId){
		mId = id;
		mTextId = textId;
		// Text stays null so the resource id is used; a later setText takes precedence over it.
		mText = null;
	}
	
	/**
	 * Create popup menu item with context resource id; the resource id is also used as item id.
	 * @param context
	 * @param idRes
	 */
	public PopupMenuItem(Context context, int idRes){
		// Resolves the string at once and reuses the resource id as the item id, so getTextId
		// stays 0 for items built this way.
		this(idRes, context.getString(idRes));
	}

	
	public int getId(){
		return mId;
	}
	
	public void setText(String text){
		mText = text;
	}
	
	public String getText(){
		return mText;
	}
	
	/**
	 * @return text resource id, or 0 if was not specified
	 */
	public int getTextId(){
		return mTextId;
	}

}
