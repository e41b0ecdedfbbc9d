/*
 * Groups the changed fields recorded under one history session; HistoryDBManager.getChangeInfo
 * creates it and calls add once per stored change row.
 */
package com.pelvazo.lyricplayer.android.tageditor.common;

import java.util.ArrayList;

public class HistoryChangeInfo {
	private long mSessionId;
	private ArrayList<ChangedField> mChangedFields;
	
	public long getSessionId() { return mSessionId; }
	public void setSessionId(long sessionId) { mSessionId = sessionId; }
	
	/**
	 * Null until the first add, so callers must handle a null list.
	 */
	public ArrayList<ChangedField> getChangedFields() { return mChangedFields; }
	
	public void add(String oldValue, String newValue, int type, long id) {
		if (mChangedFields == null){
			mChangedFields = new ArrayList<ChangedField>();
		}
		mChangedFields.add(new ChangedField(oldValue, newValue, type, id));
	}
}
