/*
 * An AbstractNetworkTaskTW described in PelvaZoProtocol terms: subclasses give the service URL
 * (getBaseUrl), its parameters (appendParameters on a SecureUrlBuilder), GET or POST, and the
 * ApiXmlRootParser that reads the reply. The parameters are copied into the task's SecureUrl, which
 * signs them; a parsed ApiResult reaches the NetworkDataHandler as its data on success or as an
 * API error with the server's code. The protocol is the app's session (UserSession2 is a
 * PelvaZoProtocol), which the base task signs and profiles with.
 */
package com.pelvazo.common.twapi;

import com.pelvazo.common.exception.CommunicationException;
import com.pelvazo.common.exception.ParseException;
import com.pelvazo.common.network.NetworkDataHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.xml.sax.SAXException;

public abstract class AbstractNetworkTaskTWXML<T> extends AbstractNetworkTaskTW<T> {

	private final PelvaZoProtocol mProtocol;

	public AbstractNetworkTaskTWXML(NetworkDataHandler<T> handler, PelvaZoProtocol protocol) {
		this(handler, protocol, false);
	}

	/** forceProfiling times this request even when the protocol is not profiling. */
	public AbstractNetworkTaskTWXML(NetworkDataHandler<T> handler, PelvaZoProtocol protocol, boolean forceProfiling) {
		super(handler, (UserSession2) protocol, forceProfiling || protocol.isProfiling());
		mProtocol = protocol;
	}

	protected PelvaZoProtocol getProtocol() {
		return mProtocol;
	}

	/** The service URL this task calls. */
	protected abstract String getBaseUrl();

	/** The parser of the service's reply. */
	protected abstract ApiXmlRootParser<T> getParser();

	/** Adds the request's parameters; tu is already set to the protocol's user. */
	protected abstract void appendParameters(SecureUrlBuilder builder);

	@Override
	protected final String getApiMethod() {
		return getBaseUrl();
	}

	@Override
	protected final void configureRequest(SecureUrl url) {
		SecureUrlBuilder builder = mProtocol.getUrlBuilder(getBaseUrl());
		appendParameters(builder);
		for (Map.Entry<String, String> param : builder.params().entrySet()) {
			url.addParam(param.getKey(), param.getValue());
		}
		url.setExtraParams(builder.getPostVars());
	}

	@Override
	protected Object inflateData(InputStream stream) throws IOException, ParseException {
		try {
			return getParser().parse(stream, mProtocol.isProfiling());
		} catch (CommunicationException e) {
			throw new IOException("AbstractNetworkTaskTWXML::inflateData", e);
		} catch (SAXException e) {
			throw new ParseException(e);
		}
	}
}
