/*
 * Follows a PropertyState and reports each change to a listener as an old/new pair. The monitor
 * keeps its own last value, which can be restored from a Bundle, so on start it can report a
 * change made while it was stopped. start registers with the state; stop unregisters and drops the
 * listener, after which changes are ignored.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.os.Bundle;

import java.io.Serializable;

public class PropertyMonitor<T extends Serializable> implements PropertyState.OnPropertyChanged<T> {
	public static interface PropertyMonitorValueListener<T> {
		public void onPropertyMonitorValueChanged(T oldValue, T newValue);
	}

	private PropertyState<T> mState;
	private PropertyMonitorValueListener<T> mNotifier;
	private T mValue;

	public PropertyMonitor() {
	}

	public PropertyMonitor(Bundle savedInstanceState, String key) {
		if (savedInstanceState != null) {
			@SuppressWarnings ("unchecked")
			final T newValue = (T)savedInstanceState.getSerializable(key);
			mValue = newValue;
		}
	}

	public void start(PropertyState<T> state, PropertyMonitorValueListener<T> notifier) {
		// The baseline is the state's current value, so this overload never notifies at start.
		final T value = state.getValue();
		start(state, value, notifier);
	}

	public void start(PropertyState<T> state, T value, PropertyMonitorValueListener<T> notifier) {
		mValue = value;
		mNotifier = notifier;
		mState = state;

		final T thatValue = state.getValue();
		// A baseline that differs from the state is reported at once, e.g. a restored "a" against
		// a current "b" calls the listener with (a, b).
		if (!equalsTo(thatValue)) {
			mNotifier.onPropertyMonitorValueChanged(mValue, thatValue);
			mValue = thatValue;
		}

		state.registerListener(this);
	}

	public void startWithLastValue(PropertyState<T> state, PropertyMonitorValueListener<T> notifier) {
		// Uses the value restored from the Bundle or left by the previous start, so changes made
		// while stopped are reported.
		start(state, mValue, notifier);
	}

	public void stop() {
		if (mState != null) {
			mState.unregisterListener(this);
			mState = null;
		}

		if (mNotifier != null) {
			mNotifier = null;
		}
	}

	public void saveState(Bundle outState, String key) {
		outState.putSerializable(key, mValue);
	}

	@Override
	public void onPropertyChanged(T value) {
		// mNotifier is null after stop, so late calls are ignored.
		if ((mNotifier != null) && !equalsTo(value)) {
			mNotifier.onPropertyMonitorValueChanged(mValue, value);
			mValue = value;
		}
	}

	/**
	 * Null-safe comparison: two nulls are equal, null and non-null are not, otherwise equals
	 * decides.
	 */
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
