/*
 * Builds the QUERIES XML envelope sent to the web service. Optional LANG and COUNTRY elements come
 * first. They are followed by either a REGISTER query with the client ID, or an AUTH block with
 * client, user and optional SDK_INFO, then the operation's own formatXML output. Subclasses supply
 * that operation XML through GNQueryElement.
 */
package com.ixdavan.mmid.MobileSDK;

import android.os.Build;

abstract class GNQuery extends GNQueryElement {
	/** query registration XML string */
	static String formatRegisterQuery(String clientID, String Lang, String country) {
		// Checked only when Java assertions are enabled at runtime.
		assert clientID != null;

		String queryXML = "\n" + "<QUERIES>\n"
				+ formatLang(Lang) + formatContary(country) + "<QUERY CMD=\"REGISTER\">\n" + "<CLIENT>"
				+ clientID + "</CLIENT>\n" + "</QUERY>\n" + "</QUERIES>\n";  // please add formatSdkInfo after registration+userId

		return queryXML;
	}

	/** Auth block XML string */
	static String formatAuthQuery(
			String clientID,
			String userID,
			String SdkVersion,
			String Lang,
			GNQuery operation,
			String Country) {
		final String QUERY_XML_CLOSING_HEADER = "</QUERIES>\n";
		// Unlike formatRequestQuery, an empty operation XML still produces a full envelope, with
		// AUTH but no query.
		String opXML = operation.formatXML();


		/** assemble parts of query XML to get full thing */
		String fullXML = "\n" + "<QUERIES>\n" + formatLang(Lang)
				+ formatContary(Country) + "<AUTH>\n" + "<CLIENT>" + clientID + "</CLIENT>"
				+ "<USER>" + userID + "</USER>" + formatSdkInfo(SdkVersion) + "\n" + "</AUTH>\n"
				+ opXML + QUERY_XML_CLOSING_HEADER;
		return fullXML;
	}

	private static String formatSdkInfo(String SdkVersion) {
		String sdkVersionString = "";
		// SDK_INFO is left out for a null or empty version. For version v it reads sdk="MC v", mfg
		// from the device brand and model, and os "Android" plus the release string.
		if ((SdkVersion != null) && (SdkVersion.length() > 0)) {
			sdkVersionString = "<SDK_INFO>" +
					"sdk=\"MC " + SdkVersion + "\"," +
					"mfg=\"" + Build.BRAND + " " + Build.MODEL + "\"," +
					"os=\"Android " + Build.VERSION.RELEASE + "\"" +
					"</SDK_INFO>";
		}

		return sdkVersionString;
	}

	static String formatRequestQuery(
			String clientID,
			String userID,
			String SdkVersion,
			String Lang,
			GNQuery operation,
			String Country) {

		String opXML = operation.formatXML();

		// An empty operation XML gives an empty request. Per the GNPostHandler contract, that
		// means no doPost and no postResult callback.
		if (opXML.equals("")) {
			return "";
		}

		final String QUERY_XML_CLOSING_HEADER = "</QUERIES>\n";

		/** assemble parts of query XML to get full thing */
		String fullXML = "\n" + "<QUERIES>\n" + formatLang(Lang)
				+ formatContary(Country) + "<AUTH>\n" + "<CLIENT>" + clientID + "</CLIENT>"
				+ "<USER>" + userID + "</USER>" + formatSdkInfo(SdkVersion) + "\n" + "</AUTH>\n"
				+ opXML + QUERY_XML_CLOSING_HEADER;
		return fullXML;
	}

	private static String formatLang (String Lang) {
		String LangXML = "";

		// LANG is left out for a null or empty value.
		if ((Lang != null) && (Lang.length() > 0)) {
			LangXML = "<LANG>" + Lang + "</LANG>\n";
		}

		return LangXML;
	}

	private static String formatContary (String country) {
		String LangXML = "";

		// Same rule as formatLang, producing a COUNTRY element.
		if ((country != null) && (country.length() > 0)) {
			LangXML = "<COUNTRY>" + country + "</COUNTRY>\n";
		}

		return LangXML;
	}

}
