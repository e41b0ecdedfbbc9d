/*
 * A checked exception created either empty or wrapping a cause; it has no constructor that takes
 * only a message.
 */
package com.pelvazo.common.exception;

public class ParseException extends Exception {

  private static final long serialVersionUID = 1L;

  public ParseException () {
    super();
  }
  
  public ParseException (Throwable throwable) {
    super(throwable);
  }
}
