/*
 * Checked exception that carries no message or state of its own.
 */
package com.pelvazo.common.exception;

public class MissingCredentialsException extends Exception {
	private static final long serialVersionUID = 4188393292438317671L;

}
