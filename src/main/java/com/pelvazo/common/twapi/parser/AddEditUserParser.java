/*
 * Reads the reply of the add/edit user service: the standard success and error of the response,
 * and the uuid of the user that was created or edited.
 */
package com.pelvazo.common.twapi.parser;

import android.sax.EndTextElementListener;
import android.sax.RootElement;

import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.twapi.ApiResult;
import com.pelvazo.common.twapi.ApiXmlRootParser;
import com.pelvazo.common.twapi.model.AddEditUserResult;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class AddEditUserParser extends ApiXmlRootParser<AddEditUserResult> {

	@Override
	protected ApiResult<AddEditUserResult> createResultInstance() {
		return new ApiResult<AddEditUserResult>(new AddEditUserResult());
	}

	@Override
	protected void setRootChilds(RootElement root) {
		root.getChild("uuid").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				getResultData().setUuid(body);
			}
		});
	}

	public ApiResult<AddEditUserResult> parse(InputStream stream) throws IOException, SAXException {
		try {
			return parse(stream, false);
		} catch (CommunicationException e) {
			throw new IOException("AddEditUserParser::parse", e);
		}
	}
}
