/*
 * Stores Externalizable objects in the freezer cache, converting them to and from bytes through
 * FreezerE. Each call creates a new FreezerE, so the two methods share no state.
 */
package com.pelvazo.common.db;

import com.pelvazo.common.FreezerE;

import java.io.Externalizable;
import java.io.IOException;

/**
 * An AbsFreezerCache subclass storing Externalizable objects using FreezerE
 */
public class ExternalizableCache extends AbsFreezerCache<Externalizable> 
{
    @SuppressWarnings("unchecked")
	@Override
    protected Externalizable getThawedObject(byte [] data) throws IOException, ClassNotFoundException {
		FreezerE<Externalizable> freezer = new FreezerE<Externalizable>();
    	return (freezer.thaw(data));
    }
    
    @SuppressWarnings("unchecked")
	@Override
    protected byte [] getFrozenObject(Externalizable incoming) throws IOException {
		FreezerE<Externalizable> freezer = new FreezerE<Externalizable>();
    	return (freezer.freeze(incoming));
    }
}
