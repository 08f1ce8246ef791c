/*
 * Unchecked counterpart of XciException: the same four constructors forward message and cause to
 * RuntimeException, so throwing it needs no throws clause; NotImplementedException extends it.
 */
package com.caltelix.xci.exceptions;

public class XciRuntimeException extends RuntimeException {

   private static final long serialVersionUID = 3772047671871052731L;

   public XciRuntimeException() {
      super();
   }

   public XciRuntimeException(final String msg) {
      super(msg);
   }

   public XciRuntimeException(final Throwable t) {
      super(t);
   }

   public XciRuntimeException(final String msg, final Throwable t) {
      super(msg, t);
   }

}
