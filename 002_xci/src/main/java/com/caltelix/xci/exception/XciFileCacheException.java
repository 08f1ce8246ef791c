/*
 * Checked exception for file cache failures, with the four usual constructors passing message and
 * cause straight to Exception.
 */
package com.caltelix.xci.exception;

public class XciFileCacheException extends Exception
{
  public XciFileCacheException()
  {
    super();
  }

  public XciFileCacheException(String message)
  {
    super(message);
  }

  public XciFileCacheException(Throwable throwable)
  {
    super(throwable);
  }

  public XciFileCacheException(String message, Throwable throwable)
  {
    super(message, throwable);
  }
}
