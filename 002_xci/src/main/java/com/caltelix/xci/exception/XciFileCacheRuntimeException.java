/*
 * Unchecked counterpart of XciFileCacheException, since configure throws it without a throws
 * clause; LoggerConfig raises it when XCI_FC_HOME is missing, and constructors just forward
 * message and cause.
 */
package com.caltelix.xci.exception;

import com.caltelix.xci.exceptions.XciRuntimeException;

public class XciFileCacheRuntimeException extends XciRuntimeException
{
  public XciFileCacheRuntimeException()
  {
    super();
  }

  public XciFileCacheRuntimeException(String message)
  {
    super(message);
  }

  public XciFileCacheRuntimeException(Throwable throwable)
  {
    super(throwable);
  }

  public XciFileCacheRuntimeException(String message, Throwable throwable)
  {
    super(message, throwable);
  }
}
