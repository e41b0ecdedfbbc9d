/*
 * Follows a ValueHolder's value and calls a ValueCallback only when that value differs from the
 * one last seen. bind or rebind registers this object as the holder's listener, and unbind removes
 * it. value outlives unbinding and can round-trip through a Bundle with saveState and the Bundle
 * constructor, so a rebind after a restore reports only real changes.
 */
package com.pelvazo.lyricplayer.android.common.activity;

import android.os.Bundle;

import java.io.Serializable;

public final class ObservedValue<T extends Serializable> implements ValueListener {
	private ValueHolder<T> source;
	private ValueCallback<T> callback;
	
	private T value;
	
	public ObservedValue() {
	}
	
	public ObservedValue(final Bundle state, final String key) {
		if( state != null ) {
			this.value = (T) state.getSerializable(key);
		}
	}

	public final void bind(final ValueHolder<T> src, final ValueCallback<T> cb) {
		this.bindWithInitial(src, src.getValue(), cb);
	}
	
	/**
	 * The callback fires here only when the holder's current value differs from initial. For
	 * example, initial a with holder b gives accept(b), while initial b with holder b gives no
	 * call.
	 */
	public final void bindWithInitial(final ValueHolder<T> src, final T initial, final ValueCallback<T> cb) {
		
		this.value = initial;
		this.callback = cb;
		this.source = src;
		
		final T newValue = src.getValue();
		
		if( ! this.isDifferent(newValue) ) {
			this.callback.accept(newValue);
			this.value = newValue;
		}
		
		src.addListener(this);
	}

	public final void rebind(final ValueHolder<T> src, final ValueCallback<T> cb) {
		
		// Using the stored value as initial means a change made while unbound is reported once on
		// rebinding.
		this.bindWithInitial(src, this.value, cb);
		
	}
	
	public final void unbind() {
		
		if( this.source != null ) {
			this.source.removeListener(this);
			this.source = null;
		}
		
		if( this.callback != null ) {
			this.callback = null;
		}
	}
	
	public final void saveState(final Bundle outState, final String key) {
		outState.putSerializable(key, this.value);
	}
	
	// True when newValue equals the stored value.
	private final boolean isDifferent(Object newValue) {
		if( newValue == null ) {
			return (this.value == null);
		} else if( this.value == null ) {
			return false;
		} else {
			return this.value.equals(newValue);
		}
	}

	@Override
	public final void onValueChanged(final Object newValueObj) {
		
		final T newValue = (T) newValueObj;
		
		// After unbind the callback is null, so late notifications are dropped.
		if( this.callback == null ) {
			return;
		}
		
		if( ! this.isDifferent(newValue) ) {
			this.callback.accept(newValue);
			this.value = newValue;
		}
	}
}
