/*
 * A checked exception whose four constructors pass an optional message and an optional cause
 * straight to Exception and add no state of their own.
 */
package com.pelvazo.common.exception;

public class CommunicationException extends Exception {

  private static final long serialVersionUID = -1327098079087869499L;

  public CommunicationException () {
    super();
  }
  
  public CommunicationException (Throwable throwable) {
    super(throwable);
  }

  public CommunicationException (String message, Throwable cause) {
    super(message, cause);
  }

  public CommunicationException (String message) {
    super(message);
  }


}
