/*
 * Holds one serializable value that can be saved to and restored from a Bundle, along with a list
 * of listeners. setValue changes the value silently, while modifyValue changes it and notifies
 * every listener only when the new value differs by equals.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

public class PropertyState<T extends Serializable> {
	public static interface OnPropertyChanged<T> {
		public void onPropertyChanged(T newValue);
	}

	private ArrayList<OnPropertyChanged<T>> mListeners;
	private T mValue;

	public PropertyState(Bundle savedInstanceState, String key) {
		if (savedInstanceState != null) {
			@SuppressWarnings ("unchecked")
			final T newValue = (T)savedInstanceState.getSerializable(key);
			mValue = newValue;
		}

		mListeners = new ArrayList<OnPropertyChanged<T>>();
	}

	public void saveState(Bundle outState, String key) {
		outState.putSerializable(key, mValue);
	}

	public void setValue(T value) {
		// No listener is told about this change.
		mValue = value;
	}

	public T getValue() {
		return mValue;
	}

	public boolean modifyValue(T value) {
		final boolean changed;
		// Equal values, including two nulls, leave the state alone and return false.
		if (!equalsTo(value)) {
			mValue = value;
			notifyListeners();
			changed = true;
		} else {
			changed = false;
		}
		return changed;
	}

	public void registerListener(OnPropertyChanged<T> listener) {
		// Compares by identity, so the same listener object is added only once.
		for (OnPropertyChanged<T> item : mListeners) {
			if (item == listener) {
				return;
			}
		}
		mListeners.add(listener);
	}

	public void unregisterListener(OnPropertyChanged<T> listener) {
		// ArrayList.remove uses equals and removes the first match.
		mListeners.remove(listener);
	}

	private void notifyListeners() {
		// Listeners receive the new value in registration order.
		for (OnPropertyChanged<T> listener : mListeners) {
			listener.onPropertyChanged(mValue);
		}
	}

	boolean equalsTo(Object to) {
		final boolean result;
		if (to == null) {
			if (mValue == null) {
				result = true;
			} else {
				result = false;
			}
		} else {
			if (mValue != null) {
				result = mValue.equals(to);
			} else {
				result = false;
			}
		}
		return result;
	}
}
