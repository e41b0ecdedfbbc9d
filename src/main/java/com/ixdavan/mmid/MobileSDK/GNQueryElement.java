package com.ixdavan.mmid.MobileSDK;

/**
 * @exclude
 * Abstract class for GNQuery operation
 */
abstract class GNQueryElement {
	/**
	 * Returns this operation's XML fragment, which GNQuery places after the AUTH block.
	 */
	abstract String formatXML();
}
