/*
 * Static helpers for XML in DOM form: parsing files, streams and strings into documents, querying
 * nodes or raw XML text with XPath, and reading and writing child elements matched by local name.
 * They also escape text while leaving CDATA sections alone, and write nodes with two-space
 * indentation to streams, strings and files. The three factories are built once in the static
 * block; each call takes a fresh builder, transformer or XPath object inside a block synchronized
 * on its factory, then uses it without the lock. Lookup helpers answer with "", an empty array or
 * null rather than throwing, and XPath and transform failures are logged and turn into null or
 * false.
 */
package com.caltelix.xci.commons;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.XmlStreamReader;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class provides convenience methods for extracting data from DOM XML elements or parsed XML documents.
 */
public abstract class XmlUtil {

    private static final Logger LOG = LogManager.getLogger(XmlUtil.class);
    public static final String UTF_8 = "UTF-8";

    /**
     * Nine characters long; escape and getXmlContentFromCdataString rely on that length, and
     * getNodeText and getTextChildren put CDATA text back between these markers.
     */
    public static final String CDATA_START = "<![CDATA[";
    public static final String CDATA_END = "]]>";

    /**
     * The DocumentBuilderFactory instance.
     */
    private static final DocumentBuilderFactory documentBuilderFactory;

    /**
     * The Transformerfactory instance.
     */
    private static final TransformerFactory transformerFactory;

    /**
     * the {@link XPathFactory}
     */
    private static final XPathFactory xpathFactory;

    static {
        documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Namespace awareness gives parsed nodes local names; getTypedChildren and getTextChildren
        // match on getLocalName, which DOM leaves null for nodes built without it.
        documentBuilderFactory.setNamespaceAware(true);
        // do not resolve external entities or DTDs
        try {
            // If the parser rejects one of these features, a warning is logged and the features
            // after it in this block are not set; the factory keeps working with its defaults.
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            LOG.warn("could not disable external entities", e);
        }
        transformerFactory = TransformerFactory.newInstance();
        // Two-space indent width, the same value writeXml sets as an output property.
        transformerFactory.setAttribute("indent-number", new Integer(2));
        xpathFactory = XPathFactory.newInstance();
    }

    /**
     * XPath string conversion gives "" when nothing matches; null comes back only for unusable
     * input or a failing expression.
     */
    public static String getString(Object node, String xpathExp, NamespaceContext nsContext) {
        return (String) evaluateXPathTo(node, xpathExp, nsContext, XPathConstants.STRING);
    }

    /**
     * Null when the input is unusable or the expression fails; an expression that matches nothing
     * yields a list of length zero.
     */
    public static NodeList getNodeList(Object node, String xpathExp, NamespaceContext nsContext) {
        Object o = evaluateXPathTo(node, xpathExp, nsContext, XPathConstants.NODESET);
        return o != null ? (NodeList) o : null;
    }

    /**
     * Evaluates the XPath Expression for the given node.
     */
    private static Object evaluateXPathTo(Object node, String xpathExp,
                                          NamespaceContext nsContext, QName returnType) {
        // Accepts a Document, any other Node, an InputSource, or XML text given as a String,
        // InputStream or Reader, which is wrapped in an InputSource and parsed by the XPath engine
        // itself. A namespace context is derived only for DOM input; for text input a prefix in
        // the expression resolves only through nsContext.
        Object result = null;
        Object internalNode = null;

        // try to find namespace context if not provided externally
        NamespaceContext internalNsContext = nsContext;
        if (node != null) {
            // Document is tested first because getOwnerDocument returns null for a Document, while
            // the Node branch relies on an owner.
            if (node instanceof Document) {
                internalNode = node;
                if (internalNsContext == null) {
                    internalNsContext = new DocumentNamespaceContext((Document) node, false);
                }
            } else if (node instanceof Node) {
                internalNode = node;
                if (internalNsContext == null) {
                    internalNsContext = new DocumentNamespaceContext(((Node) node).getOwnerDocument(), false);
                }
            } else if (node instanceof InputSource) {
                internalNode = node;
            } else if (node instanceof String) {
                if (LOG.isTraceEnabled())
                    LOG.trace("wrapping string");
                // The string is the XML content itself, not a file name; each call parses it
                // again.
                internalNode = new InputSource(new StringReader((String) node));
            } else if (node instanceof InputStream) {
                if (LOG.isTraceEnabled())
                    LOG.trace("wrapping input stream");
                // Evaluating reads the stream, so the same stream cannot serve a second query.
                internalNode = new InputSource((InputStream) node);
            } else if (node instanceof Reader) {
                if (LOG.isTraceEnabled())
                    LOG.trace("wrapping reader");
                internalNode = new InputSource((Reader) node);
            }
        }

        // Any other type, such as a File, ends here with a warning and a null result.
        if (internalNode != null) {

            XPath xpath;
            // The factory is shared and not guaranteed to be thread-safe, so creation is
            // serialized; the XPath object stays local to this call.
            synchronized (xpathFactory) {
                xpath = xpathFactory.newXPath();
            }
            // use namespace context
            if (internalNsContext != null) {
                xpath.setNamespaceContext(internalNsContext);
            }

            try {
                // An InputSource must go to the overload that parses it; the Object overload takes
                // a DOM node as its context.
                if (internalNode instanceof InputSource) {
                    result = xpath.evaluate(xpathExp, (InputSource) internalNode, returnType);
                } else {
                    result = xpath.evaluate(xpathExp, internalNode, returnType);
                }
            } catch (XPathExpressionException e) {
                // Failures are logged and return null, which callers cannot tell apart from
                // invalid input.
                LOG.warn("could not select " + xpathExp + " from document", e);
            }

        } else {
            LOG.warn("invalid input");
        }
        return result;
    }

    /**
     * Returns the attribute text for the given <code>Node</code> and the attribute name.
     */
    public static String getAttributeFromNode(Node nodeElement, String attributeName) {
        // Null when the node is null, has no attribute map (only elements have one) or lacks the
        // attribute; the name is matched as written, so a prefixed attribute must be asked for as,
        // e.g., "x:id".
        String ret = null;
        if (nodeElement != null) {
            NamedNodeMap nodeAttributes = nodeElement.getAttributes();
            if (nodeAttributes != null) {
                Node attribute = nodeAttributes.getNamedItem(attributeName);
                if (attribute != null) {
                    ret = attribute.getNodeValue();
                }
            }
        }
        return ret;
    }

    /**
     * Returns all children of the node with the matching local name as array.
     */
    public static Node[] getTypedChildren(Node node, String typeName) {
        // Only direct children are checked, by local name in any namespace, so
        // <a><b/><x:b/><c/></a> with "b" returns both b elements in document order; text and
        // comment nodes have no local name and never match.
        if (node != null) {
            NodeList kids = node.getChildNodes();
            List<Node> retList = new ArrayList<Node>(kids.getLength());
            for (int i = 0; i < kids.getLength(); i++) {
                Node child = kids.item(i);
                if (child != null) {
                    if (typeName.equals(child.getLocalName())) {
                        retList.add(child);
                    }
                }
            }
            // A null node gives an empty array, never null.
            return retList.toArray(new Node[retList.size()]);
        }
        return new Node[0];
    }

    public static Map<String, String> getTextChildren(Node node) {
        // One entry per local name, so a repeated element keeps only its last text; text,
        // whitespace and CDATA children have a null local name and share the null key, the last
        // one winning.
        Map<String, String> retList = new HashMap<String, String>();
        if (node != null) {
            NodeList kids = node.getChildNodes();
            for (int i = 0; i < kids.getLength(); i++) {
                Node child = kids.item(i);
                if (child != null) {
                    // CDATA content is put back between the markers so callers can tell it apart
                    // and hand it to getXmlContentFromCdataString.
                    if (Node.CDATA_SECTION_NODE == child.getNodeType()) {
                        StringBuilder cdata = new StringBuilder();
                        cdata.append(CDATA_START);
                        cdata.append(child.getTextContent());
                        cdata.append(CDATA_END);
                        retList.put(child.getLocalName(), cdata.toString());
                    } else {
                        retList.put(child.getLocalName(), child.getTextContent());
                    }
                }
            }
        }
        return retList;
    }

    /**
     * Concatenates the text of every matching child with no separator, e.g.
     * <r><v>a</v><v>b</v></r> with "v" gives "ab"; "" when none match.
     */
    public static String getSimpleNodeValue(Node node, String typeName) {
        StringBuilder rc = new StringBuilder();
        Node[] kids = getTypedChildren(node, typeName);
        for (int i = 0; i < kids.length; i++) {
            rc.append(getNodeText(kids[i]));
        }
        return rc.toString();
    }

    /**
     * Every matching child is overwritten; setTextContent drops their existing children, elements
     * included.
     */
    public static void setSimpleNodeValue(Node node, String typeName, String value) {
        Node[] kids = getTypedChildren(node, typeName);
        for (int i = 0; i < kids.length; i++) {
            setNodeText(kids[i], value);
        }
    }

    public static String[] getSimpleNodeValues(Node node, String typeName) {
        Node[] kids = getTypedChildren(node, typeName);
        String[] ret = new String[kids.length];
        for (int i = 0; i < kids.length; i++) {
            ret[i] = getNodeText(kids[i]);
        }
        return ret;
    }

    /**
     * Only direct CDATA children are re-wrapped; element children add their flattened text, so
     * CDATA nested deeper comes back without markers. Example: <v>x<![CDATA[<y/>]]></v> gives
     * "x<![CDATA[<y/>]]>" where getTextContent would give "x<y/>".
     */
    public static String getNodeText(Node n) {
        StringBuilder text = new StringBuilder();
        NodeList nodes = n.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (Node.CDATA_SECTION_NODE == nodes.item(i).getNodeType()) {
                text.append(CDATA_START).append(nodes.item(i).getTextContent()).append(CDATA_END);
            } else {
                text.append(nodes.item(i).getTextContent());
            }
        }
        return text.toString();
    }

    public static void setNodeText(Node n, String text) {
        n.setTextContent(text);
    }

    /**
     * Only the first matching child is read; "" when there is no such child but null when that
     * child lacks the attribute.
     */
    public static String getAttributeValueFromNode(Node node, String childType, String attType) {
        Node[] kids = getTypedChildren(node, childType);
        if (kids.length > 0) {
            return getAttributeFromNode(kids[0], attType);
        } else {
            return "";
        }
    }

    /**
     * One entry per matching child, null where that child lacks the attribute.
     */
    public static String[] getAttributeValueFromNodes(Node node, String childType, String attType) {
        Node[] kids = getTypedChildren(node, childType);
        List<String> atts = new ArrayList<String>();
        if (kids.length > 0) {
            for (Node kid : kids) {
                atts.add(getAttributeFromNode(kid, attType));
            }
        }
        return atts.toArray(new String[atts.size()]);
    }

    /**
     * equals is called on attValue, so a child missing the attribute, where att is null, simply
     * does not match; "" when no child matches.
     */
    public static String getChildNodeTextContent(Node node, String childType, String attType, String attValue) {
        Node[] kids = getTypedChildren(node, childType);
        for (int j = 0; j < kids.length; j++) {
            String att = getAttributeFromNode(kids[j], attType);
            if (attValue.equals(att)) {
                return kids[j].getTextContent();
            }
        }
        return "";
    }

    /**
     * Unlike the overload above, this returns null rather than "" when no child matches;
     * getTextContent includes the text of nested elements.
     */
    public static String getChildNodeTextContent(Node node, String childType) {
        Node[] kids = getTypedChildren(node, childType);

        if (kids.length > 0) {
            return kids[0].getTextContent();
        } else {
            return null;
        }
    }

    /**
     * Escape special characters to the XML entity representation. Text inside CDATA sections is left unescaped.
     */
    public static String escape(String input) {

        // Outside CDATA the five markup characters become entities; from a CDATA start marker up
        // to its end marker the text is copied unchanged. Example: "a<b" gives "a&lt;b", and
        // "x<![CDATA[<y>]]>&" gives "x<![CDATA[<y>]]>&amp;". Null input gives null.
        String ret = null;
        if (input != null) {
            StringBuilder buffer = new StringBuilder(input.length() + 18);
            boolean escapeState = false;
            for (int k = 0; k < input.length(); k++) {
                char c = input.charAt(k);
                if (!escapeState) {
                    switch (c) {
                        case '<':
                            // At least one character must follow the marker, since the test is k +
                            // 9 < length; input ending exactly with the marker has its '<'
                            // escaped.
                            if (k + 9 < input.length() && CDATA_START.equals(input.substring(k, k + 9))) {
                                buffer.append(CDATA_START);
                                escapeState = true;
                                // Together with the loop's k++ this steps past all nine marker
                                // characters.
                                k = k + 8;
                            } else {
                                buffer.append("&lt;");
                            }
                            break;
                        case '>':
                            buffer.append("&gt;");
                            break;
                        case '&':
                            buffer.append("&amp;");
                            break;
                        case '\'':
                            buffer.append("&apos;");
                            break;
                        case '\"':
                            buffer.append("&quot;");
                            break;
                        default:
                            buffer.append(c);
                            break;
                    }
                } else {
                    // in escape state only the CDATA end characters break this
                    if (']' == c && k + 3 < input.length() && CDATA_END.equals(input.substring(k, k + 3))) {
                        buffer.append(CDATA_END);
                        escapeState = false;
                        // With the loop's k++ this steps past the three end-marker characters.
                        k = k + 2;
                    } else {
                        buffer.append(c);
                    }
                }
            }
            ret = buffer.toString();
        }

        return ret;
    }

    /**
     * No XML declaration is written; a null encoding falls back to UTF-8 in writeXml.
     */
    public static boolean writeXmlToStream(Document document, OutputStream out, String encoding) {

        return writeXml(document, new StreamResult(out), encoding);
    }

    public static String writeXmlToString(Node document) {
        // Uses the encoding the owner document was parsed with; a Document has no owner and a
        // document built in memory has no input encoding, so both fall back to UTF-8.
        String encoding = null;
        if (null != document.getOwnerDocument()) {
            encoding = document.getOwnerDocument().getInputEncoding();
        }

        StringWriter sw = new StringWriter();

        if (writeXml(document, new StreamResult(sw), encoding)) {
            return sw.toString();
        } else {
            // Null signals a failed transformation; the reason is only logged.
            return null;
        }
    }
    /**
     * Writes the given node to a file in UTF-8 without an XML prolog.
     */
    public static boolean writeXmlToFile(Node doc, File f) {
        return writeXmlToFile(doc, f, false);
    }

    public static boolean writeXmlToFile(Node doc, File f, boolean writeXmlDeclaration) {
        return writeXmlToFile(doc, f, "UTF-8", writeXmlDeclaration);
    }

    public static boolean writeXmlToFile(Node doc, File f, String encoding, boolean writeXmlDeclaration) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("writing XML " + doc.hashCode() + " to '" + f.getAbsolutePath() + "'");
        }
        // The StreamResult is built from the File, so the transformer opens and writes the file
        // itself.
        return writeXml(doc, new StreamResult(f), encoding, writeXmlDeclaration);
    }

    /**
     * Writes a Document instance to some given output stream.
     */
    public static boolean writeXml(Node doc, StreamResult out, String encoding) {
        // standard is without XML prolog
        return writeXml(doc, out, encoding, false);
    }

    /**
     * Writes a Document instance to some given output stream and writes an XML prolog only if requested.
     */
    public static boolean writeXml(Node doc, StreamResult out, String encoding, boolean writeXmlDeclaration) {
        // A new Transformer for each call, created under the factory lock, because a Transformer
        // must not be shared between threads.
        try {
            Transformer transformer;
            synchronized (transformerFactory) {
                transformer = transformerFactory.newTransformer();
            }
            // set defined encoding
            if (encoding != null) {
                transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            } else {// default to UTF-8
                transformer.setOutputProperty(OutputKeys.ENCODING, XmlUtil.UTF_8);
            }
            if (true == writeXmlDeclaration) {
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            } else {
                // The default path leaves out the <?xml ...?> prolog.
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            }

            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Implementation-specific output key for the indent width of two spaces, matching the
            // factory attribute.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

            transformer.transform(new DOMSource(doc), out);
            // Only TransformerException is caught; other runtime exceptions reach the caller.
            return true;
        } catch (TransformerException e) {
            LOG.warn("unrecoverable error during XML transformation", e);
        }
        return false;
    }

    /**
     * XmlStreamReader picks the charset from a byte order mark or the declaration; the regex then
     * strips every processing instruction written on one line, together with one following line
     * break. Example: "<?xml version=\"1.0\"?>\r\n<a/>" becomes "<a/>". A null file gives null.
     */
    public static String readStringFromFile(File f) throws IOException {
        String result = null;
        if (f != null) {
            try (XmlStreamReader fin = new XmlStreamReader(f)) {
                // encoding/charset as in the xml header
                result = IOUtils.toString(fin).replaceAll("<\\?.*?\\?>\\r?\\n?", "");
            }
        }
        return result;
    }

    /**
     * Reads an XML file.
     */
    public static Document readXmlDocument(File f) throws ParserConfigurationException, SAXException, IOException {
        Document result;
        if (LOG.isDebugEnabled()) {
            LOG.debug("reading XML document from '" + f.getAbsolutePath() + "'");
        }
        // The reader decodes by the detected charset and is closed once parsing has finished; the
        // parser receives characters, so it does not decode by the declared encoding again.
        try (XmlStreamReader in = new XmlStreamReader(f)) {
            result = readXmlDocument(new InputSource(in));
        }
        LOG.info("XML document " + result.hashCode() + " read from '" + f.getAbsolutePath() + "'");
        return result;
    }

    /**
     * Reads an XML document from the given stream.
     */
    public static Document readXmlDocument(InputStream in) throws ParserConfigurationException, SAXException, IOException {
        // The stream is not closed here; the caller owns it, and the parser detects the encoding
        // from its bytes.
        return readXmlDocument(new InputSource(in));
    }

    /**
     * Reads an XML document from the given string.
     */
    public static Document readXmlDocument(String xml) throws ParserConfigurationException, SAXException, IOException {
        // The text is encoded as UTF-8 bytes and parsed from them, so the bytes are UTF-8 whatever
        // encoding an XML declaration inside the text names.
        try (InputStream stream = IOUtils.toInputStream(xml, XmlUtil.UTF_8)) {
            return readXmlDocument(stream);
        }

    }

    /**
     * Reads XML from the given document source.
     *
     * @param source The XML.
     * @throws IOException                  on IO error.
     * @throws SAXException                 on xml parse error.
     * @throws ParserConfigurationException on configuration error.
     */
    public static Document readXmlDocument(InputSource source) throws ParserConfigurationException, SAXException, IOException {

        // A fresh DocumentBuilder for each call, created under the lock because the factory is
        // shared; parsing runs outside the lock, so parses on different threads proceed in
        // parallel.
        DocumentBuilder docBuilder;
        synchronized (documentBuilderFactory) {
            docBuilder = documentBuilderFactory.newDocumentBuilder();
        }
        return docBuilder.parse(source);
    }

    public static Document getNewDocument() throws ParserConfigurationException {

        DocumentBuilder docBuilder;
        synchronized (documentBuilderFactory) {
            docBuilder = documentBuilderFactory.newDocumentBuilder();
        }
        return docBuilder.newDocument();

    }

    /**
     * Parses the XML inside a CDATA-wrapped string such as getNodeText produces. Example:
     * "<![CDATA[<a/>]]>" loses its first nine characters to give "<a/>]]>", then its last three to
     * give "<a/>". Null input, a string without both markers, or a parse failure gives null, the
     * last one logged.
     */
    public static Document getXmlContentFromCdataString(String cdataString) {
        try {
            // characters between cdata start and end
            if (cdataString != null) {
                if (cdataString.startsWith(XmlUtil.CDATA_START) && cdataString.endsWith(XmlUtil.CDATA_END)) {
                    String xmlContent = cdataString.substring(XmlUtil.CDATA_START.length());
                    return readXmlDocument(xmlContent.substring(0, xmlContent.length() - XmlUtil.CDATA_END.length()));
                }
            }
        } catch (Exception e) {
            LOG.error("Faild to get xml content fromj cdata string: " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Collects the non-empty text of every matching node; an unusable input or a failing
     * expression gives an empty list, never null.
     */
    public static List<String> getStrings(Object node, String xpathExp, NamespaceContext nsContext) {
        List<String> results = new LinkedList<String>();
        NodeList matchingNodes = (NodeList) evaluateXPathTo(node, xpathExp, nsContext, XPathConstants.NODESET);
        if (null != matchingNodes && 0 < matchingNodes.getLength()) {
            for (int i = 0; i < matchingNodes.getLength(); i++) {
                // Each match is read as a Node, so attributes and text nodes are supported too;
                // empty text is dropped.
                Node node2 = matchingNodes.item(i);
                String textContent = node2.getTextContent();
                if (null != textContent && !textContent.isEmpty()) {
                    results.add(textContent);
                }
            }
        }
        return results;
    }
}
