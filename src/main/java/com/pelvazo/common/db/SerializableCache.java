/*
 * Converts objects to byte arrays and back with a new Freezer on each call, so that
 * AbsFreezerCache can store any Serializable value as a blob.
 */
package com.pelvazo.common.db;

import com.pelvazo.common.Freezer;

import java.io.IOException;
import java.io.Serializable;

public class SerializableCache extends AbsFreezerCache<Serializable> {

	@Override
	protected Serializable getThawedObject(byte[] blob) throws IOException,
			ClassNotFoundException 
	{
		Freezer<Serializable> freezer = new Freezer<Serializable>();
		return freezer.thaw(blob);
	}

	@Override
	protected byte[] getFrozenObject(Serializable obj) throws IOException {
		Freezer<Serializable> freezer = new Freezer<Serializable>();
		return freezer.freeze(obj);
	}

}
