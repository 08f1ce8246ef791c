package com.caltelix.xci.xmlservlet;

import com.caltelix.xci.customization.ICustomization;

/**
 * The request handlers callback interface.
 */
public interface IXmlServletRequestHandler extends ICustomization {

  /**
   * Handles the request
   * 
   * @throws XmlServletException in case of application exceptions
   */
  public void handle(Request request) throws XmlServletException;

  /**
   * prefix for request names
   */
  public static final String REQUEST_PREFIX = "Request_";

  /**
   * The method returns the name of the request handled by this handler.
   * 
   * @return name of the request this handler implementation handles.
   */
  public String getRequestName();
}
