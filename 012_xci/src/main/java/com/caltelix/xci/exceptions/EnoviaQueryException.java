/*
 * Signals a failed query, passing a message and an optional cause to its base exception.
 */
package com.caltelix.xci.exceptions;

public class EnoviaQueryException extends EnoviaException {
  public EnoviaQueryException(String message) {
    super(message);
  }

  public EnoviaQueryException(String message, Throwable cause) {
    super(message, cause);
  }
}
