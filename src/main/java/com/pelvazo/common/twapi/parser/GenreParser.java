/*
 * Gathers genre names from an API XML response into a list of strings, one entry per namespaced
 * "genre" element under the root.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class GenreParser extends ApiXmlRootParser<ArrayList<String>> {
	
	@Override
	protected ApiResult<ArrayList<String>> createResultInstance() {
		return new ApiResult<ArrayList<String>>(new ArrayList<String>());
	}

	@Override
	public void setRootChilds(RootElement root) {
		Element genre = root.getChild(getNamespace(), "genre");
		genre.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {				
				// Takes each genre's first attribute by position, whatever its name, and ignores
				// the element's text; a genre with no attributes adds null, since SAX returns null
				// for an out-of-range index.
				getResultData().add(attributes.getValue(0));
			}
		});
	}

}
