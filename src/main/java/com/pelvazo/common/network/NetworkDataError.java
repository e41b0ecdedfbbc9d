package com.pelvazo.common.network;

public enum NetworkDataError
{
	/** Not quite certain, or dunno what happened */
	UNKNOWN,

	/**
	 * Reported by no code in these files; the base task maps HTTP and network failures to
	 * IO_ERROR.
	 */
	API_ERROR,

	/** Network or HTTP failure */
	IO_ERROR,

	/** Not valid credentials */
	AUTH_ERROR,

	/** Can't parse */
	PARSE_ERROR,

	/** Action is rejected, e.g. queue is full **/
	REJECTED;
}
