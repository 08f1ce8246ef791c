/*
 * Splits one combined settings XML into a general settings file and an admin settings file,
 * keeping in each only the elements whose names the matching XSD declares. main reads five paths,
 * gathers the declared names of both schemas in a SAX pass, and parses the input with external
 * entities turned off. It then builds two new DOM documents, each with its own namespace and
 * schema-location root. Each top-level element of the input goes to one output, both or neither:
 * copyElement filters its direct children by name, and copyDeepElement clones everything below
 * them. The static name map must be filled before any copy, because every renaming reads it.
 */
package com.caltelix.xci.split;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SplitXML {
	
	/**
	 * Holds the renames used only for the admin output; it is null until main fills it, so
	 * mapElementName would throw a NullPointerException if called earlier.
	 */
	private static HashMap<String, String> inputToAdminElementNameMapping;
	
	private static final String xmlns_xsi = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String general_xmlns = "http://www.caltelix.com/XCI/settings/general";
	private static final String general_xsi_schemalocation = "http://www.caltelix.com/XCI/settings/XCISettings.xsd";
	private static final String admin_xmlns = "http://www.caltelix.com/XCI/settings/admin";
	private static final String admin_xsi_schemalocation = "http://www.caltelix.com/XCI/settings/admin/XCIAdminSettings.xsd";
	
    private static HashMap<String, String> createElementNameMapping() {
		HashMap<String, String> mapping = new HashMap<>();
		mapping.put("Conversion", "Administration");
		return mapping;
    }

    /**
     * A name with no entry, or one mapped to a blank string, keeps its own name; for example
     * Conversion becomes Administration, and any other name stays unchanged.
     */
    private static String mapElementName(String name) {
		String newName = inputToAdminElementNameMapping.get(name);
		if ((newName == null) || newName.isBlank()) newName = name;
		return newName;
    }

    /**
     * Applies the admin name mapping only when the target document is the admin document.
     */
    private static String mapElementNameFor(Document doc, String name) {
		// The admin document is recognised by the literal xmlns attribute that
		// addAdminRootAttributes sets on its root, so copies into the general document keep the
		// input names.
		return admin_xmlns.equals(doc.getDocumentElement().getAttribute("xmlns")) ? mapElementName(name) : name;
    }

	public static void main(String[] args) throws Exception {

		inputToAdminElementNameMapping = createElementNameMapping();

		// paths from the command line, in this order
		if (args.length != 5) {
			System.err.println("usage: SplitXML <settings.xml> <XCISettings.xsd> <XCIAdminSettings.xsd> <general output.xml> <admin output.xml>");
			return;
		}
		String backupFilePath = args[0];
		String generalXSDPath = args[1];
		String adminXSDPath = args[2];
		String outputGeneralXMLPath = args[3];
		String outputAdminXMLPath = args[4];

		// Both sets are flat name lists, so membership depends only on the tag name and not on
		// where the element sits in the schema.
		Set<String> generalElements = extractElementsFromXSD(generalXSDPath);
		Set<String> adminElements = extractElementsFromXSD(adminXSDPath);

        // XML-Datei parsen
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Externe Entities nicht auflösen
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();

		// One builder parses the input and also creates both empty targets, so all three documents
		// share the same factory settings.
		Document backupDocument = builder.parse(new File(backupFilePath));
		Document generalDocument = builder.newDocument();
		Document adminDocument = builder.newDocument();

		// XML Root Elemente erstellen
		Element generalRoot = generalDocument.createElement(backupDocument.getDocumentElement().getTagName());
		addGeneralRootAttributes(generalRoot);
		Element adminRoot = adminDocument.createElement("XCIAdminSettings");
		addAdminRootAttributes(adminRoot);
		generalDocument.appendChild(generalRoot);
		adminDocument.appendChild(adminRoot);

		// 1. Ebene kopieren
		for (int i = 0; i < backupDocument.getDocumentElement().getChildNodes().getLength(); i++) {
			// Only direct element children of the input root are considered; text and comments at
			// this level are dropped.
			Node node = backupDocument.getDocumentElement().getChildNodes().item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				if (generalElements.contains(element.getTagName())) {
					generalRoot.appendChild(copyElement(generalDocument, element, generalElements, element.getTagName()));
				}
				// The admin check uses the renamed tag. A top-level Conversion is therefore
				// accepted when the admin schema declares Administration and is created under that
				// name, so one element can land in both outputs.
				if (adminElements.contains(mapElementName(element.getTagName()))) {
					adminRoot.appendChild(copyElement(adminDocument, element, adminElements, mapElementName(element.getTagName())));
				}
			}
		}

		// XML in Datei schreiben
		writeXML(generalDocument, outputGeneralXMLPath);
		writeXML(adminDocument, outputAdminXMLPath);
	}

	private static void addGeneralRootAttributes(Element root) {
		root.setAttribute("xmlns:xsi", xmlns_xsi);
		root.setAttribute("xmlns", general_xmlns);
		root.setAttribute("xsi:schemaLocation", general_xsi_schemalocation);
	}

	private static void addAdminRootAttributes(Element root) {
		root.setAttribute("xmlns:xsi", xmlns_xsi);
		root.setAttribute("xmlns", admin_xmlns);
		root.setAttribute("xsi:schemaLocation", admin_xsi_schemalocation);
	}

	/**
	 * Copies one top-level element under the given name with all its attributes, and keeps only
	 * those children whose names, renamed for the admin document, are declared in the schema.
	 */
	private static Element copyElement(Document doc, Element source, Set<String> allowedElements, String mappedElementName) {
		Element copy = doc.createElement(mappedElementName);

		for (int i = 0; i < source.getAttributes().getLength(); i++) {
			Node attr = source.getAttributes().item(i);
			copy.setAttribute(attr.getNodeName(), attr.getNodeValue());
		}

		for (int i = 0; i < source.getChildNodes().getLength(); i++) {
			Node child = source.getChildNodes().item(i);
			// Wenn der Childknoten nicht erlaubt ist, ignorieren wir ihn so, als würde er nicht existieren
			if (allowedElements.contains(mapElementNameFor(doc, child.getNodeName()))) {
				copy.appendChild(copyDeepElement(doc, child));
			}
		}

		return copy;
	}

	private static Node copyDeepElement(Document doc, Node source) {
		Node copy;
		// Elements are rebuilt by hand so that renaming applies at every depth; below the first
		// level no schema filtering happens.
		if (source.getNodeType() == Node.ELEMENT_NODE) {
			Element e = (Element) source;
			Element newElement = doc.createElement(mapElementNameFor(doc, e.getTagName()));
			for (int i = 0; i < e.getAttributes().getLength(); i++) {
				Node attr = e.getAttributes().item(i);
				newElement.setAttribute(attr.getNodeName(), attr.getNodeValue());
			}
			for (int i = 0; i < e.getChildNodes().getLength(); i++) {
				newElement.appendChild(copyDeepElement(doc, e.getChildNodes().item(i)));
			}
			copy = newElement;
		} else {
			// Text, comments and other non-element nodes are imported as deep copies, because
			// nodes owned by another document cannot be appended directly.
			copy = doc.importNode(source, true);
		}
		return copy;
	}
	
	/**
	 * Collects the name attribute of each xsd:element anywhere in the file, matching qualified
	 * names case-insensitively. Elements written with the xs prefix are collected only while
	 * inside an xsd:complexType.
	 */
	private static Set<String> extractElementsFromXSD(String xsdFilePath) throws Exception {
		Set<String> elements = new HashSet<>();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Externe Entities nicht auflösen
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser = factory.newSAXParser();

		DefaultHandler handler = new DefaultHandler() {
			// This flag is true between an xsd:complexType start tag and the next xsd:complexType
			// end tag.
			private boolean inComplexType = false;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if (qName.equalsIgnoreCase("xsd:element")) {
					String name = attributes.getValue("name");
System.out.println("found element " + name);
					// Declarations without a name attribute add nothing to the set.
					if (name != null) {
						elements.add(name);
					}
				} else if (qName.equalsIgnoreCase("xsd:complexType")) {
					inComplexType = true;
				} else if (inComplexType && qName.equalsIgnoreCase("xs:element")) {
					String name = attributes.getValue("name");
					if (name != null) {
						elements.add(name);
					}
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				if (qName.equalsIgnoreCase("xsd:complexType")) {
					inComplexType = false;
				}
			}
		};

		saxParser.parse(new File(xsdFilePath), handler);
		return elements;
	}

	private static void writeXML(Document doc, String filePath) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Output is indented, and the target file is created or overwritten.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(new File(filePath));
		transformer.transform(source, result);
	}
}
