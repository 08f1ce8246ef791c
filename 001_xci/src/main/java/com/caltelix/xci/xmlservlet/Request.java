package com.caltelix.xci.xmlservlet;

import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The Request class represents a Request / Response element.
 */
public class Request {
  private final String requestName;
  private final String requestId;
  private final Element requestElement;
  private final Response response;

  public static List<Request> createRequests(final Document requestDocument, final Document responseDocument) {
    // A response document without a root gets an XCI root first, because Response appends to the
    // document element.
    if (responseDocument.getDocumentElement() == null) {
      responseDocument.appendChild(responseDocument.createElement("XCI"));
    }
    // first look for Request elements below the root element
    NodeList requestNodes = XmlUtil.getNodeList(requestDocument, "/*/Request[@name and @id]", null);
    // else try with the Request element as root
    if (requestNodes == null) {
      // Used only when the first query returns null; an empty node list from the first query is
      // kept as is.
      requestNodes = XmlUtil.getNodeList(requestDocument, "/Request[@name and @id]", null);
    }
    // If both queries return null this throws a NullPointerException, which doMirror does not
    // catch.
    final List<Request> requests = new ArrayList<>(requestNodes.getLength());
    for (int i = 0; i < requestNodes.getLength(); i++) {
      final NamedNodeMap requestAttributes = requestNodes.item(i).getAttributes();
      // Both attributes are sure to exist, because the XPath only selects Request elements that
      // carry name and id.
      final String requestName = requestAttributes.getNamedItem("name").getTextContent();
      final String requestId = requestAttributes.getNamedItem("id").getTextContent();
      requests.add(new Request(requestDocument, responseDocument, requestName, requestId));
    }
    return requests;
  }

  /**
   * The constructor looks up the request element by name and id and creates the matching response element.
   *
   * @param requestDocument
   * @param responseDocument
   * @param requestName
   * @param requestId
   */
  public Request(final Document requestDocument, final Document responseDocument, final String requestName, final String requestId) {
    this.requestName = requestName;
    this.requestId = requestId;
    // Only the nested form is searched here, so for a document whose root is the Request element
    // this finds nothing and item(0) gives null. If two requests share a name and id, both resolve
    // to the first.
    requestElement =
        (Element) XmlUtil.getNodeList(requestDocument,
            "/*/Request[@name=" + toXPathLiteral(requestName) + " and @id=" + toXPathLiteral(requestId) + "]", null).item(0);
    response = new Response(responseDocument, requestName, requestId);
  }

  public String getName() {
    return requestName;
  }

  public String getId() {
    return requestId;
  }

  public Response getResponse() {
    return response;
  }

  public Document getDocument() {
    return requestElement.getOwnerDocument();
  }

  public Element getRequestElement() {
    return requestElement;
  }

  public String getAttribute(final String name) {
    // Matches any child element whose name attribute equals the argument and returns its value
    // attribute.
    return XmlUtil.getString(requestElement, "*[@name=" + toXPathLiteral(name) + "]/@value", null);
  }

  /**
   * The method returns the given text as an XPath string literal.
   */
  private static String toXPathLiteral(final String text) {
    // String.valueOf makes a null argument the literal text "null" rather than failing.
    final String value = String.valueOf(text);
    if (value.indexOf('\'') < 0) {
      return "'" + value + "'";
    }
    if (value.indexOf('"') < 0) {
      return "\"" + value + "\"";
    }
    // XPath 1.0 has no escape, so a value with both quote kinds is split on ' and rebuilt, e.g.
    // a'b"c gives concat('a', "'", 'b"c').
    final StringBuilder literal = new StringBuilder("concat(");
    // The -1 limit keeps trailing empty parts, so a trailing quote is not lost.
    final String[] parts = value.split("'", -1);
    for (int i = 0; i < parts.length; i++) {
      if (i > 0) {
        literal.append(", \"'\", ");
      }
      literal.append('\'').append(parts[i]).append('\'');
    }
    return literal.append(')').toString();
  }

  public String[] getAttributeNames() {
    final NodeList attributeNodes = XmlUtil.getNodeList(requestElement, "*/@name", null);
    if ((attributeNodes != null) && (attributeNodes.getLength() > 0)) {
      final List<String> attributeNames = new ArrayList<>();
      for (int i = 0; i < attributeNodes.getLength(); i++) {
        attributeNames.add(attributeNodes.item(i).getNodeValue());
      }
      return attributeNames.toArray(new String[attributeNames.size()]);
    }
    return new String[0];
  }

  public List<String> getAttributeList(final String name) {
    final List<String> elements = new ArrayList<>();
    final String attributeValue = getAttribute(name);
    int startIndex = 0;
    int endIndex = -1;
    // Splits on @EOL@, e.g. "a@EOL@b" gives [a, b]; getAttribute gives "" for a missing
    // attribute, so it yields an empty list.
    while (-1 != (endIndex = attributeValue.indexOf(Response.LIST_SEPARATOR, startIndex))) {
      elements.add(attributeValue.substring(startIndex, endIndex));
      startIndex = endIndex + Response.LIST_SEPARATOR.length();
    }
    // An empty value yields an empty list instead of one empty element, but "a@EOL@" still yields
    // [a, ""].
    if (attributeValue.length() != 0) {
      elements.add(attributeValue.substring(startIndex, attributeValue.length()));
    }
    return elements;
  }

  /**
   * The method returns a new PDM database session for this request.
   *
   * @return the open database session
   * @throws PdmException
   * @throws XmlServletException
   */
  public IPdmLogoutSession getSession() throws PdmException, XmlServletException {
    // Each call opens a new session; closing it is up to the caller.
    return (new SessionRequest()).getPdmSession(this);
  }

  /**
  * The method returns a new ENOVIA3dx connection
  *
  * @return the open connection to 3dx database
  * @throws EnoviaException
  * @throws XmlServletException
  */
  public I3DXConnector getEnoviaConnector() throws EnoviaException, XmlServletException {
    return (new SessionRequest()).getEnoviaConnector(this);
  }

  @Override
  public String toString() {
    return XmlUtil.writeXmlToString(requestElement);
  }
}
