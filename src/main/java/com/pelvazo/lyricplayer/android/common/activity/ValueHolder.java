/*
 * Holds one Serializable value, saves and restores it under a Bundle key, and notifies registered
 * ValueListeners when updateValue changes it.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

public final class ValueHolder<T extends Serializable> {
	
	private ArrayList<ValueListener<T>> listeners;
	private T value;
	
	public ValueHolder(final Bundle state, final String key) {
		if( state != null ) {
			this.value = (T) state.getSerializable(key);
		}
		
		this.listeners = new ArrayList<ValueListener<T>>();
	}

	public final void saveState(final Bundle outState, final String key) {
		outState.putSerializable(key, this.value);
	}
	
	/**
	 * Sets the value without notifying listeners; updateValue is the notifying path.
	 */
	public final void setValue(final T value) {
		this.value = value;
	}
	
	public final T getValue() {
		return this.value;
	}
	
	public final boolean updateValue(final T v) {
		// A change means one side is null and the other is not, or equals fails. So null to x and
		// x to y notify, while x to x and null to null do not.
		final boolean changed = v == null ? this.value != null : this.value == null ? true : !this.value.equals(v);
		if( changed ) {
			this.value = v;
			
			for( final ValueListener listener : this.listeners ) {
				listener.onValueChanged(this.value);
			}

			return true;
		}

		return false;
	}
	
	public final void addListener(final ValueListener<T> vl) {
		for( final ValueListener<T> existing : this.listeners ) {
			// Duplicates are found by identity, so one listener is notified once per change.
			if( existing == vl ) {
				return;
			}
		}
		
		this.listeners.add(vl);
	}
	
	public final void removeListener(final ValueListener<T> vl) {
		// ArrayList.remove matches with equals and drops only the first match.
		this.listeners.remove(vl);
	}

}
