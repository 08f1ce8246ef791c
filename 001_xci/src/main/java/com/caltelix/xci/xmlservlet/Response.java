/*
 * Builds one Response element per request under the response document's root, tagged with the
 * request's name and id, and lets handlers append Error, Message and Attribute children to it.
 * addError and addMessage route a Message by its severity: each checks isError and hands off to
 * the other on a mismatch, so a code below 90000 always becomes an Error element and any other
 * code a Message element. List values are joined with the separator that Request.getAttributeList
 * splits again. The constructor needs a root element in the document, which Request.createRequests
 * adds when it is missing.
 */
package com.caltelix.xci.xmlservlet;

import com.caltelix.xci.commons.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The Response class represents a Request / Response element.
 */
public class Response {

  /**
   * Separator between list items inside one attribute value; a single item that itself contains it
   * would be read back by Request.getAttributeList as several items.
   */
  public static final String LIST_SEPARATOR = "@EOL@";

  public static final String RESPONSE_NODE_NAME = "Response";
  public static final String ELEMENT_ERROR = "Error";
  public static final String ELEMENT_MESSAGE = "Message";
  public static final String ELEMENT_GROUP = "Group";
  public static final String ELEMENT_LOC = "Loc";
  public static final String ELEMENT_ATTRIBUTE = "Attribute";
  public static final String ELEMENT_ELEMENT = "Element";
  public static final String ATTR_ID = "id";
  public static final String ATTR_VALUE = "value";
  public static final String ATTR_NAME = "name";
  public static final String ATTR_CODE = "code";
  public static final String ATTR_DISPLAY = "display";
  public static final String ATTR_DEFAULT = "default";

  private final Element responseElement;

  public Response(final Document responseDocument, final String requestName, final String requestId) {

    final Element documentElement = responseDocument.getDocumentElement();
    responseElement = responseDocument.createElement(RESPONSE_NODE_NAME);
    responseElement.setAttribute(ATTR_NAME, requestName);
    responseElement.setAttribute(ATTR_ID, requestId);
    // On a document without a root, documentElement is null and this call would throw.
    documentElement.appendChild(responseElement);
  }

  public Element addError(final Message error) {
    // The delegation between addError and addMessage cannot loop, because isError sends each call
    // down exactly one branch.
    if (error.isError()) {
      final Element errorElement = getDocument().createElement(ELEMENT_ERROR);
      errorElement.setAttribute(ATTR_CODE, Integer.toString(error.getCode()));
      errorElement.setTextContent(error.getText());
      responseElement.appendChild(errorElement);
      return errorElement;
    } else {
      // not of error severity, delegate to addMessage
      return addMessage(error);
    }
  }

  public Element addMessage(final Message message) {
    if (!message.isError()) {
      final Element messageElement = getDocument().createElement(ELEMENT_MESSAGE);
      messageElement.setAttribute(ATTR_CODE, Integer.toString(message.getCode()));
      // getText hands out and then clears the text that ReplacePattern filled for this thread, so
      // the filled values appear in this element only and later uses get the unfilled text.
      messageElement.setTextContent(message.getText());
      responseElement.appendChild(messageElement);
      return messageElement;
    } else {
      // of error severity, delegate to addError
      return addError(message);
    }
  }

  /**
   * Free text message with no code attribute, so it is not tied to any Message constant.
   */
  public Element addMessage(final String message) {
    final Element messageElement = getDocument().createElement(ELEMENT_MESSAGE);
    messageElement.setTextContent(message);
    responseElement.appendChild(messageElement);
    return messageElement;
  }

  public Element addAttribute(final String name, final String value) {
    final Element attributeElement = getDocument().createElement(ELEMENT_ATTRIBUTE);
    attributeElement.setAttribute(ATTR_NAME, name);
    attributeElement.setAttribute(ATTR_VALUE, value);
    responseElement.appendChild(attributeElement);
    return attributeElement;
  }

  /**
   * The method adds an attribute with an additional display name.
   */
  public Element addAttribute(final String name, final String display, final String value) {
    final Element attributeElement = getDocument().createElement(ELEMENT_ATTRIBUTE);
    attributeElement.setAttribute(ATTR_NAME, name);
    attributeElement.setAttribute(ATTR_DISPLAY, display);
    attributeElement.setAttribute(ATTR_VALUE, value);
    responseElement.appendChild(attributeElement);
    return attributeElement;
  }

  public Element addAttributeList(final String name, final String... value) {
    final Element attributeElement = getDocument().createElement(ELEMENT_ATTRIBUTE);
    attributeElement.setAttribute(ATTR_NAME, name);
    // convert string array to formatted string
    String formattedValue = "";
    if (value != null) {
      for (final String element : value) {
        formattedValue += element + LIST_SEPARATOR;
      }
    }
    // be sure it doesn't end with a list separator
    if (formattedValue.endsWith(LIST_SEPARATOR)) {
      // Drops only the final separator, e.g. ("a", "b") builds "a@EOL@b@EOL@" and ends as
      // "a@EOL@b"; a null or empty array leaves "".
      formattedValue = formattedValue.substring(0, formattedValue.lastIndexOf(LIST_SEPARATOR));
    }
    attributeElement.setAttribute(ATTR_VALUE, formattedValue);
    // The joined value is stored both as the value attribute and as the element text.
    attributeElement.setTextContent(formattedValue);
    responseElement.appendChild(attributeElement);
    return attributeElement;
  }

  public Document getDocument() {
    return responseElement.getOwnerDocument();
  }

  public Element getResponseElement() {
    return responseElement;
  }

  @Override
  public String toString() {
    return XmlUtil.writeXmlToString(responseElement);
  }

  public void addDocumentContent(final Node node) {
    // importNode with deep set copies the node and its subtree into this document, so nodes owned
    // by another document can be appended here; the source node is left in place.
    final Node importedNode = getDocument().importNode(node, true).cloneNode(true);
    responseElement.appendChild(importedNode);
  }
}
