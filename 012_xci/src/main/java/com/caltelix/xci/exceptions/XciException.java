/*
 * Checked base exception whose four constructors forward an optional message and cause unchanged
 * to Exception, so callers must catch or declare it.
 */
package com.caltelix.xci.exceptions;

public class XciException extends Exception {

   private static final long serialVersionUID = 1896348778286528091L;

   public XciException() {
      super();
   }

   public XciException(final String msg) {
      super(msg);
   }

   public XciException(final Throwable t) {
      super(t);
   }

   public XciException(final String msg, final Throwable t) {
      super(msg, t);
   }

}
