/*
 * Base type for parsers turning a JSON string into a typed result.
 */
package com.pelvazo.common.store.twparsers;

import org.json.JSONException;

public abstract class JSONParser <E>{
	public abstract E parse (String json) throws JSONException;
}
