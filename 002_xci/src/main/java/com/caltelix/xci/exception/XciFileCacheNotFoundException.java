/*
 * Checked subtype of XciFileCacheException that the servlet catches apart from other errors when a
 * cache lookup finds no file; constructors only forward message and cause.
 */
package com.caltelix.xci.exception;

public class XciFileCacheNotFoundException extends XciFileCacheException
{
  public XciFileCacheNotFoundException()
  {
    super();
  }

  public XciFileCacheNotFoundException(String message)
  {
    super(message);
  }

  public XciFileCacheNotFoundException(Throwable throwable)
  {
    super(throwable);
  }

  public XciFileCacheNotFoundException(String message, Throwable throwable)
  {
    super(message, throwable);
  }
}
