package com.caltelix.xci.commons;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A specific implementation of {@link NamespaceContext} that defines namespace information for the given w3c node. The root element and all
 * namespace-defining attributes are inspected.
 */
public class DocumentNamespaceContext extends SimpleNamespaceContext {
	private static final Logger LOG = LogManager.getLogger(DocumentNamespaceContext.class);

	/**
	 * create a new NamespaceContext for the given document
	 * 
	 * @param doc
	 *            the Document to walk through for namespace definitions
	 * @param rootNamespacesOnly
	 *            if true only root element is checked, otherwise all Elements from first document Element are analyzed.
	 */
	public DocumentNamespaceContext(final Document doc, boolean rootNamespacesOnly) {
		// Collects prefix-to-URI pairs from xmlns attributes into the inherited prefix2Uri map.
		final Element rootElem = doc.getDocumentElement();
		if (rootElem == null) {
			LOG.debug("empty document, no namespaces to set");
			return;
		}
		// A null local name means the document was parsed without namespace awareness, so no
		// namespaces are recorded.
		if (rootElem.getLocalName() == null) {
			LOG.debug("document is not namespace aware");
			return;
		}

		examineNode(rootElem, rootNamespacesOnly);

		if (LOG.isTraceEnabled()) {
			final StringBuilder sb = new StringBuilder();
			sb.append("The list of the cached namespaces:");
			for (final String prefix : prefix2Uri.keySet()) {
				sb.append("\nprefix " + prefix + ": uri " + prefix2Uri.get(prefix));
			}
			LOG.trace(sb.toString());
		}

	}

	/**
	 * Recursive depth-first walk; with rootNsOnly false, a prefix declared on several elements
	 * keeps the value put last.
	 */
	private void examineNode(final Node elem, final boolean rootNsOnly) {
		final NamedNodeMap attList = elem.getAttributes();

		// first put all namespace definitions to cache
		for (int i = 0; i < attList.getLength(); i++) {
			storeAttribute((Attr) attList.item(i));
		}

		// then check the children
		if (!rootNsOnly) {
			final NodeList children = elem.getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				final Node node = children.item(j);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					examineNode(node, false);
				}
			}
		}
	}

	private void storeAttribute(final Attr att) {
		// examine the attributes in namespace xmlns
		final String namespaceUriOfAttr = att.getNamespaceURI();
		if (namespaceUriOfAttr != null && namespaceUriOfAttr.equals("http://www.w3.org/2000/xmlns/")) {
			// Default namespace xmlns="uri goes here" will have a node name
			if (att.getNodeName().equals("xmlns")) {
				put("DEFAULT", att.getNodeValue());
			} else {
				put(att.getLocalName(), att.getNodeValue());
			}
		}
	}
}
