/*
 * Turns the code attribute of a gigya node into either a provider result or an unauthorized entry
 * for the provider named in parent.currentProvider; the node's body text is ignored.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.TextElementListener;
import android.text.TextUtils;

import org.xml.sax.Attributes;

final class GigyaTextListener implements TextElementListener {

	final SharingResultParser parent;
	
	GigyaTextListener(SharingResultParser parent) {
		this.parent = parent;
	}
		
	@Override
    public void start(Attributes attributes) {
		final String code = attributes.getValue("code");
		
		if(!TextUtils.isEmpty(code)) {
			
			// Nothing is recorded when no provider node has started yet.
			if(!TextUtils.isEmpty(parent.currentProvider)) {
				
				// put only into map if the provider is not unauthorized!
				if(!parent.unauthorizedProviders.contains(parent.currentProvider)) {
					
					// 403009 marks the provider as unauthorized
					if("403009".equals(code)) {
						parent.unauthorizedProviders.add(parent.currentProvider);
					}
					else {
						// A later gigya code for the same provider replaces the earlier entry,
						// because the map is keyed by provider name.
						parent.providerResults.put(parent.currentProvider, new TwapiTrackInfo(code));
					}
				}
			}
		}
	}

	@Override
	public void end(String body) { /* unused */
	}
}
