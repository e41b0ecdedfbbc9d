/*
 * A checked exception type that adds no fields or constructors of its own.
 */
package com.pelvazo.common.exception;

public class AuthenticationException extends Exception {

  private static final long serialVersionUID = 4337410946267983539L;

}
