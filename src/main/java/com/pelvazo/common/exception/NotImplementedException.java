/*
 * Unsupported-operation exception subtype with no extra state or constructors.
 */
package com.pelvazo.common.exception;

public class NotImplementedException extends UnsupportedOperationException 
{
	private static final long serialVersionUID = 78037908379083L;
}
