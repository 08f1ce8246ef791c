package com.caltelix.xci.commons;

import jakarta.xml.bind.annotation.XmlElement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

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
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * helper class for XML manipulation functionality
 *
 */
public abstract class XmlUtil {

    private static final Logger LOG = LogManager.getLogger(XmlUtil.class);

    public static final String UTF8_ENCODING = "UTF-8";

    /**
     * XML CDATA start marker
     */
    public static final String CDATA_START = "<![CDATA[";

    /**
     * XML CDATA end marker
     */
    public static final String CDATA_END = "]]>";


    private static final DocumentBuilderFactory DOCUMENT_BUILDER_FACTORY =
            DocumentBuilderFactory.newInstance();

    static {
        DOCUMENT_BUILDER_FACTORY.setNamespaceAware(true);

        // do not resolve external entities or load external DTDs
        try {
            DOCUMENT_BUILDER_FACTORY.setFeature("http://xml.org/sax/features/external-general-entities", false);
            DOCUMENT_BUILDER_FACTORY.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DOCUMENT_BUILDER_FACTORY.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            LOG.warn("could not disable external entities", e);
        }
        DOCUMENT_BUILDER_FACTORY.setXIncludeAware(false);
    }

    private static final TransformerFactory TRANSFORMER_FACTORY =
            TransformerFactory.newInstance();

    static {
        TRANSFORMER_FACTORY.setAttribute("indent-number", Integer.valueOf(2));
    }

    private static final XPathFactory XPATH_FACTORY =
            XPathFactory.newInstance();

    /**
     * helper method to get string from document
     * 
     * @param source
     * @param expression
     * @param context
     * @return string
     */
    public static String getString(Object source, String expression,
                                   NamespaceContext context) {

        return (String) evaluate(source, expression, context,
                XPathConstants.STRING);
    }

    /**
     * helper method to get node list from document
     * 
     * @param source
     * @param expression
     * @param context
     * @return nodeList
     */
    public static NodeList getNodeList(Object source, String expression,
                                       NamespaceContext context) {

        Object result = evaluate(source, expression, context,
                XPathConstants.NODESET);

        if (result != null) {
            return (NodeList) result;
        }

        return null;
    }

    /**
     * helper method to evaluate expression according to the return type
     * 
     * @param object
     * @param expression
     * @param context
     * @param returnType
     * @return result
     */
    private static Object evaluate(Object object, String expression,
                                   NamespaceContext context, QName returnType) {

        Object result = null;
        Object source = null;

        NamespaceContext clonedContext = context;
        if (object != null) {
            if (object instanceof Document) {
                source = object;

                if (clonedContext == null) {
                    clonedContext =
                            new DocumentNamespaceContext((Document) object,
                                    false);
                }
            } else if (object instanceof Node) {
                source = object;

                if (clonedContext == null) {
                    clonedContext =
                            new DocumentNamespaceContext(
                                    ((Node) object).getOwnerDocument(), false);
                }
            } else if (object instanceof InputSource) {
                source = object;
            } else if (object instanceof String) {
                if (LOG.isTraceEnabled()) {
                    LOG.trace("wrapping string");
                }

                source =
                        new InputSource(new StringReader((String) object));
            } else if (object instanceof InputStream) {
                if (LOG.isTraceEnabled()) {
                    LOG.trace("wrapping input stream");
                }

                source = new InputSource((InputStream) object);
            } else if (object instanceof Reader) {
                if (LOG.isTraceEnabled()) {
                    LOG.trace("wrapping reader");
                }

                source = new InputSource((Reader) object);
            }
        }

        if (source != null) {
            XPath xPath = null;

            synchronized (XPATH_FACTORY) {
                xPath = XPATH_FACTORY.newXPath();
            }

            if (clonedContext != null) {
                xPath.setNamespaceContext(clonedContext);
            }

            try {
                if (source instanceof InputSource) {
                    result =
                            xPath.evaluate(expression,
                                    (InputSource) source, returnType);
                } else {
                    result = xPath.evaluate(expression, source, returnType);
                }
            } catch (final XPathExpressionException e) {
                LOG.warn("could not select " + expression
                        + " from document", e);
            }
        } else {
            LOG.warn("invalid input");
        }

        return result;
    }

    /**
     * helper method to get attribute from the node
     * 
     * @param node
     * @param attributeName
     * @return nodeValue
     */
    public static String getAttributeFromNode(Node node, String attributeName) {
        if (node != null) {
            final NamedNodeMap attributes = node.getAttributes();
            if (attributes != null) {
                Node attribute = attributes.getNamedItem(attributeName);

                if (attribute != null) {
                    return attribute.getNodeValue();
                }
            }
        }

        return null;
    }

    /**
     * returns all sub nodes with the local part of the qualified name equals
     * {@code nodeName}.
     * 
     * @param root
     *            document to evaluate.
     * @param nodeName
     *            name of child nodes to extract.
     * @return array of child nodes.
     */
    public static Node[] getTypedChildren(final Node root, final String nodeName) {
        // children of root node or an empty array.
        final Node[] result;

        if (root != null) {
            final NodeList children = root.getChildNodes();
            final List<Node> list =
                    new ArrayList<>(children.getLength());

            for (int i = 0; i < children.getLength(); i++) {
                Node n = children.item(i);
                if (n != null && nodeName.equals(n.getLocalName())) {
                    list.add(n);
                }
            }

            result = list.toArray(new Node[list.size()]);
        } else {
            result = new Node[0];
        }

        return result;
    }

    /**
     * helper method to get text children
     * 
     * @param root
     * @return textChildren
     */
    public static Map<String, String> getTextChildren(
                                                             final Node root) {
        Map<String, String> result =
                new HashMap<>();
        if (root != null) {
            final NodeList children = root.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                final Node n = children.item(i);
                if (n != null) {
                    if (Node.CDATA_SECTION_NODE == n.getNodeType()) {
                        final StringBuilder var = new StringBuilder();
                        var.append(CDATA_START);
                        var.append(n.getTextContent());
                        var.append(CDATA_END);
                        result.put(n.getLocalName(), var.toString());
                    } else {
                        result.put(n.getLocalName(), n.getTextContent());
                    }
                }
            }
        }

        return result;
    }

    /**
     * helper method to get textContent of the node
     * 
     * @param root
     * @param nodeName
     * @return buffer
     */
    public static String getSimpleNodeValue(Node root, String nodeName) {
        final StringBuilder result = new StringBuilder();

        final Node[] nodes = getTypedChildren(root, nodeName);

        for (int i = 0; i < nodes.length; i++) {
            result.append(getNodeText(nodes[i]));
        }

        return result.toString();
    }

    /**
     * helper method to set textContent of the node
     * 
     * @param root
     * @param nodeName
     * @param value
     */
    public static void setSimpleNodeValue(Node root, String nodeName,
                                          String value) {

        final Node[] nodes = getTypedChildren(root, nodeName);

        for (int i = 0; i < nodes.length; i++) {
            setNodeText(nodes[i], value);
        }
    }

    /**
     * helper method to get the textContent of nodes
     * 
     * @param root
     * @param nodeName
     * @return value
     */
    public static String[] getSimpleNodeValues(Node root, String nodeName) {
        final Node[] nodes = getTypedChildren(root, nodeName);

        final String[] values = new String[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            values[i] = getNodeText(nodes[i]);
        }

        return values;
    }

    /**
     * helper method to get text of the node
     * 
     * @param node
     * @return buffer
     */
    public static String getNodeText(Node node) {
        final StringBuilder buf = new StringBuilder();

        final NodeList list = node.getChildNodes();

        for (int i = 0; i < list.getLength(); i++) {
            if (Node.CDATA_SECTION_NODE == list.item(i).getNodeType()) {
                buf.append(CDATA_START);
                buf.append(list.item(i).getTextContent());
                buf.append(CDATA_END);
            } else {
                buf.append(list.item(i).getTextContent());
            }
        }

        return buf.toString();
    }

    /**
     * helper method to set text of the node
     * 
     * @param node
     * @param text
     */
    public static void setNodeText(Node node, String text) {

        node.setTextContent(text);
    }

    /**
     * helper method to get attribute value
     * 
     * @param root
     * @param nodeName
     * @param attributeName
     * @return value
     */
    public static String getAttributeValueFromNode(Node root,
                                                   String nodeName,
                                                   String attributeName) {

        final Node[] nodes = getTypedChildren(root, nodeName);

        if (nodes.length > 0) {
            return getAttributeFromNode(nodes[0], attributeName);
        }
        return "";
    }

    /**
     * helper method to get attribute value
     * 
     * @param root
     * @param nodeName
     * @param attributeName
     * @return value
     */
    public static String[] getAttributeValueFromNodes(Node root,
                                                      String nodeName,
                                                      String attributeName) {

        final Node[] nodes = getTypedChildren(root, nodeName);
        final List<String> value = new ArrayList<>();

        if (nodes.length > 0) {
            for (Node node : nodes) {
                value.add(getAttributeFromNode(node, attributeName));
            }
        }

        return value.toArray(new String[value.size()]);
    }

    /**
     * helper method to get node value
     * 
     * @param root
     * @param nodeName
     * @param attributeName
     * @param nodeValue
     * @return value
     */
    public static String getChildNodeTextContent(Node root,
                                                 String nodeName,
                                                 String attributeName,
                                                 String nodeValue) {

        final Node[] nodes = getTypedChildren(root, nodeName);

        for (int i = 0; i < nodes.length; i++) {
            String value =
                    getAttributeFromNode(nodes[i], attributeName);

            if (nodeValue.equals(value)) {
                return nodes[i].getTextContent();
            }
        }

        return "";
    }

    public static String getChildNodeTextContent(Node root,
                                                 String nodeName) {

        final Node[] nodes = getTypedChildren(root, nodeName);

        if (nodes.length > 0) {
            return nodes[0].getTextContent();
        }
        return null;
    }

    /**
     * replaces all xml entity characters in a string with their xml escape
     * representation, e.g. "&amp;" for "&".
     * 
     * @param text
     *            input to escape
     * @return xml escaped string
     */
    public static String escape(String text) {
        String output = null;

        if (text == null) {
            return output;
        }

        final StringBuilder buf = new StringBuilder(text.length() + 18);
        boolean isInsideCdata = false;

        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);

            if (!isInsideCdata) {
                switch (c) {
                case '<':
                    if (((i + CDATA_START.length()) < text.length())
                            && CDATA_START.equals(text.substring(i, i
                                    + CDATA_START.length()))) {
                        isInsideCdata = true;
                        buf.append(CDATA_START);
                        i += (CDATA_START.length() - 1);
                    } else {
                        buf.append("&lt;");
                    }
                    break;

                case '>':
                    buf.append("&gt;");
                    break;

                case '&':
                    buf.append("&amp;");
                    break;

                case '"':
                    buf.append("&quot;");
                    break;

                case '\'':
                    buf.append("&apos;");
                    break;

                default:
                    buf.append(c);
                    break;
                }
            } else {
                if ((']' == c)
                        && ((i + CDATA_END.length()) < text.length())
                        && CDATA_END.equals(text.substring(i, i
                                + CDATA_END.length()))) {
                    isInsideCdata = false;
                    buf.append(CDATA_END);
                    i += (CDATA_END.length() - 1);
                } else {
                    buf.append(c);
                }
            }
        }

        output = buf.toString();

        return output;
    }

    /**
     * {@link #applyDefaultValues(Object, Stack)}
     *
     */
    public static void setDefaultValues(Object obj) {
        final Stack<Integer> circle = new Stack<>();
        applyDefaultValues(obj, circle);
    }

    /**
     * sets default values as specified in the {@link XmlElement} annotations on
     * the given XML object. This method is used to compensate missing values
     * from elements in XML documents.
     * 
     * @param obj
     *            the XML object to process.
     * @param visited
     *            keeps track of already visited objects in order to detect
     *            circular dependencies between objects
     */
    private static void applyDefaultValues(Object obj, final Stack<Integer> visited) {
        if (obj != null) {
            if (LOG.isTraceEnabled()) {
                LOG.trace("setting default values for '" + obj + "'");
            }

            try {
                // get the class of the XML object.
                final Class<?> cls = obj.getClass();

                final Package pkg = cls.getPackage();

                // iterate over all fields.
                final Field[] fields = cls.getDeclaredFields();
                if (fields != null) {
                    for (Field f : fields) {
                        Class<?> fieldType = f.getType();

                        Object value = null;
                        XmlElement ann = f.getAnnotation(XmlElement.class);

                        // process XmlElement annotations on non nillable
                        // fields.
                        if ((ann != null) && (!ann.nillable())) {
                            if (LOG.isTraceEnabled()) {
                                LOG.trace("field value 'null' on field '"
                                        + f
                                        + "' trying to set default value");
                            }

                            try {
                                f.setAccessible(true);
                                value = f.get(obj);

                                if (value == null) {
                                    String defaultValue = ann.defaultValue();

                                    if (!"\u0000".equals(defaultValue)) {
                                        if (String.class.equals(fieldType)) {

                                            f.set(obj, defaultValue);
                                        } else if (Boolean.class.equals(fieldType)) {
                                            f.set(obj, Boolean.parseBoolean(defaultValue));
                                        } else if (Integer.class.equals(fieldType)) {
                                            f.set(obj, Integer.parseInt(defaultValue));
                                        } else if (Long.class.equals(fieldType)) {
                                            f.set(obj, Long.parseLong(defaultValue));
                                        } else if (fieldType.isEnum()) {

                                            try {
                                                Method m = fieldType.getDeclaredMethod("fromValue", defaultValue.getClass());
                                                f.set(obj, m.invoke(fieldType, defaultValue));
                                            } catch (Exception e) {
                                                LOG.error(e.getMessage(), e);
                                            }
                                        } else {
                                            if (ann.required()) {
                                                LOG.warn("field value 'null' but must be defined '"
                                                        + f + "'");
                                            }

                                            continue;
                                        }
                                        if (!String.class.equals(fieldType) && LOG.isTraceEnabled()) {
                                            LOG.trace("value overwritten on '"
                                                    + f
                                                    + "' with default value '"
                                                    + value + "'");
                                        }
                                    } else if (ann.required()) {
                                        LOG.warn("field value 'null' but must be defined '"
                                                + f + "'");
                                        continue;
                                    }
                                }
                            } catch (final IllegalArgumentException e) {
                                LOG.info("could not set default value on '"
                                        + f + "'", e);
                            } catch (final IllegalAccessException e) {
                                LOG.info("could not set default value on '"
                                        + f + "'", e);
                            } finally {
                                f.setAccessible(false);
                            }
                        }

                        try {

                            // process lists of XML objects recursively
                            if (value instanceof List) {
                                for (Object listVal : ((List<?>) value)) {
                                    if (!(listVal instanceof String)) {
                                        applyDefaultValues(listVal, visited);
                                    }
                                }
                            }

                            // process subfields recursively.
                            if (pkg.equals(fieldType.getPackage())
                                    && (fieldType.getEnumConstants() == null)) {

                                if (value == null) {
                                    f.setAccessible(true);
                                    value = f.get(obj);
                                    f.setAccessible(false);
                                }

                                if (value != null) {
                                    final int hash = value.hashCode();

                                    // avoid circular dependencies
                                    if (!(value == obj) && !visited.contains(hash)) {
                                        visited.push(hash);
                                        applyDefaultValues(value, visited);
                                    } else {
                                        LOG.info("circular object references detected, skipping '" + f + "'");
                                    }
                                    visited.removeElement(hash);
                                }
                            }
                        } catch (final IllegalArgumentException e) {
                            LOG.debug("could not set default value on '" + f
                                    + "'", e);
                        } catch (final IllegalAccessException e) {
                            LOG.debug("could not set default value on '" + f
                                    + "'", e);
                        } finally {
                            f.setAccessible(false);
                        }
                    }
                }
            } catch (final SecurityException e) {
                LOG.debug("could not set default values on '" + obj + "'", e);
            }
        }
    }

    public static boolean writeXmlToStream(final Document document,
                                           final OutputStream stream,
                                           final String encoding) {
        return writeXml(document, new StreamResult(stream), encoding);
    }

    public static String writeXmlToString(final Node node) {
        final Document document = node.getOwnerDocument();
        String encoding = null;

        if (document != null) {
            encoding = document.getInputEncoding();
        }

        final StringWriter sw = new StringWriter();
        if (writeXml(node, new StreamResult(sw), encoding)) {
            return sw.toString();
        } else {
            return null;
        }
    }

    public static boolean writeXmlToFile(final Node node, final File file) {
        return writeXmlToFile(node, file, false);
    }

    public static boolean writeXmlToFile(final Node node, final File file, final boolean omitXmlDecl) {
        return writeXmlToFile(node, file, UTF8_ENCODING, omitXmlDecl);
    }

    public static boolean writeXmlToFile(final Node node, final File file, final String encoding, final boolean omitXmlDecl) {
        boolean result = false;

        if (LOG.isDebugEnabled()) {
            LOG.debug("writing XML " + node.hashCode() + " to '"
                    + file.getAbsolutePath() + "'");
        }

        result =
                writeXml(node, new StreamResult(file), encoding, omitXmlDecl);

        return result;
    }

    /**
     * convert document {@code node} to xml string and output to stream.
     * 
     * @param node
     *            document to convert
     * @param stream
     *            output to store xml string into
     * @param encoding
     *            xml encoding to use
     * @return {@code true} if operation succeeded, {@code false} otherwise
     */
    public static boolean writeXml(final Node node,
                                   final StreamResult stream,
                                   final String encoding) {
        return writeXml(node, stream, encoding, false);
    }

    /**
     * convert document {@code node} to xml string and output to stream.
     * 
     * @param node
     *            document to convert
     * @param stream
     *            output to store xml string into
     * @param encoding
     *            xml encoding to use
     * @param omitXmlDecl
     *            {@code true} writes the XML declaration headline,
     *            {@code false} leaves it out
     * @return {@code true} if operation succeeded, {@code false} otherwise
     */
    public static boolean writeXml(final Node node,
                                   final StreamResult stream,
                                   final String encoding,
                                   final boolean omitXmlDecl) {
        boolean result = false;

        try {
            Transformer transformer = null;

            synchronized (TRANSFORMER_FACTORY) {
                transformer = TRANSFORMER_FACTORY.newTransformer();
            }

            if (encoding != null) {
                transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            } else {
                transformer.setOutputProperty(OutputKeys.ENCODING,
                        UTF8_ENCODING);
            }

            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitXmlDecl
                    ? "no" : "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(
                    "{http://xml.apache.org/xslt}indent-amount", "2");

            final DOMSource source = new DOMSource(node);
            transformer.transform(source, stream);

            result = true;
        } catch (TransformerException e) {
            LOG.warn("unrecoverable error during XML transformation", e);
            result = false;
        }

        return result;
    }

    public static String readStringFromFile(File file) throws IOException {

        String result = null;
        if (file != null) {
            try (final XmlStreamReader xmlStreamReader = new XmlStreamReader(file)) {
                result = IOUtils.toString(xmlStreamReader).replaceAll("<\\?.*?\\?>\\r?\\n?", "");
            }
        }
        return result;
    }

    public static Document readXmlDocument(File file) throws ParserConfigurationException, SAXException, IOException {
        Document result = null;

        if (LOG.isDebugEnabled()) {
            LOG.debug("reading XML document from '" + file.getAbsolutePath()
                    + "'");
        }

        try (final XmlStreamReader xmlStreamReader = new XmlStreamReader(file)) {
            result = readXmlDocument(new InputSource(xmlStreamReader));
        }

        LOG.info("XML document " + result.hashCode() + " read from '"
                + file.getAbsolutePath() + "'");

        return result;
    }

    public static Document readXmlDocument(InputStream stream) throws ParserConfigurationException, SAXException,
            IOException {

        final InputSource is = new InputSource(stream);
        return readXmlDocument(is);
    }

    public static Document readXmlDocument(String xml) throws ParserConfigurationException, SAXException, IOException {

        try (InputStream stream = IOUtils.toInputStream(xml, UTF8_ENCODING)) {
            return readXmlDocument(stream);
        }
    }

    public static Document readXmlDocument(final InputSource inputSource) throws ParserConfigurationException, SAXException, IOException {

        DocumentBuilder builder = null;
        synchronized (DOCUMENT_BUILDER_FACTORY) {
            builder = DOCUMENT_BUILDER_FACTORY.newDocumentBuilder();
        }
        return builder.parse(inputSource);
    }

    public static Document getNewDocument() throws ParserConfigurationException {

        DocumentBuilder builder = null;
        synchronized (DOCUMENT_BUILDER_FACTORY) {
            builder = DOCUMENT_BUILDER_FACTORY.newDocumentBuilder();
        }
        return builder.newDocument();
    }

    public static Document getXmlContentFromCdataString(String cdataString) {
        try {
            if (cdataString != null && cdataString.startsWith(XmlUtil.CDATA_START) && cdataString.endsWith(XmlUtil.CDATA_END)) {
                String xmlString = cdataString.substring(XmlUtil.CDATA_START.length());
                xmlString = xmlString.substring(0, xmlString.length() - XmlUtil.CDATA_END.length());
                return XmlUtil.readXmlDocument(xmlString);
            }
        } catch (Exception e) {
            LOG.error("Faild to get xml content fromj cdata string: " + e.getMessage(), e);
        }
        return null;
    }
}
