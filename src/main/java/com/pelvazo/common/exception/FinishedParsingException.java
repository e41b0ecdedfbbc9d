/*
 * Unchecked exception type carrying no message or state of its own.
 */
package com.pelvazo.common.exception;

public class FinishedParsingException extends RuntimeException 
{
	private static final long serialVersionUID = 7634156554838915709L;

}
