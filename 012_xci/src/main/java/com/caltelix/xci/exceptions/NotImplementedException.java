/*
 * Unchecked exception that passes a message, and optionally a cause, straight to
 * XciRuntimeException.
 */
package com.caltelix.xci.exceptions;

public final class NotImplementedException extends XciRuntimeException {

   private static final long serialVersionUID = -3759827404535472893L;

   public NotImplementedException(final String msg) {

      super(msg);
   }

   public NotImplementedException(final String msg, final Throwable t) {

      super(msg, t);
   }
}
