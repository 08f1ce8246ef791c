/*
 * Echoes input back to the caller in two ways that share no state. As a servlet, doPost copies the
 * raw POST body into a plain-text response using the request's character encoding. As an XML
 * servlet handler, handle copies each Attribute element that has a name into the response
 * attributes, taking its value attribute or null when there is none.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Request;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Mirror servlet to echo request input stream into the response writer.
 */
public class Mirror extends HttpServlet implements IXmlServletRequestHandler {

    /** serialVersionUID. */
    private static final long serialVersionUID = -3402986522532426325L;

    /**
     * Returned by getRequestName to identify the handler.
     */
    protected static final String REQUEST_NAME = "Mirror";
    
    /** {@inheritDoc}. */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Plain text, together with the nosniff header, asks browsers to keep the declared type
        // instead of guessing one from the echoed content.
        response.setContentType("text/plain");
        response.setCharacterEncoding(request.getCharacterEncoding());
        response.setHeader("X-Content-Type-Options", "nosniff");
        // read request/input-stream:
        String requestBody = IOUtils.toString(request.getInputStream(), request.getCharacterEncoding());
        // mirror into response:
        response.getWriter().append(requestBody);
        // A successful echo always ends with status 200; nothing here sets any other status.
        response.setStatus(HttpServletResponse.SC_OK);
    }

    @Override
    public void handle(Request request) {
        //read attributes from request and add them to response
        NodeList attributeNodeList = XmlUtil.getNodeList(request.getRequestElement(), "Attribute[@name]", null);
        // The XPath "Attribute[@name]" selects only elements that carry a name, so
        // getNamedItem("name") below never returns null.
        for (int i=0; i < attributeNodeList.getLength(); i++) {
            Node attribNode = attributeNodeList.item(i);
            NamedNodeMap attributesMap = attribNode.getAttributes();
            String attributeName = attributesMap.getNamedItem("name").getTextContent();
            Node valueNode = attributesMap.getNamedItem("value");
            // A present but empty value attribute gives an empty string. A missing value attribute
            // adds the name with a null value.
            if (valueNode != null) {
                String attributeValue = valueNode.getTextContent();
                request.getResponse().addAttribute(attributeName, attributeValue);
            } else {
                request.getResponse().addAttribute(attributeName, null);
            }
        }
    }

    /**
     * getDescriptor prefixes this value with "DEFAULT_", giving "DEFAULT_Request_Mirror".
     */
    public final String getCustomizationType() {
        return "Request_Mirror";
    }

    public String getDescriptor() {
        return "DEFAULT_" + getCustomizationType();
    }

    @Override
    public String getRequestName() {
        return Mirror.REQUEST_NAME;
    }
}
