/*
 * Turns an XPDMXML document into an XpdmXml model. The public read overloads parse a file or
 * stream into a DOM and pass it to readXml, which fills one model in a fixed order: info header,
 * ListOfObjectBase unique IDs, File entries, then the first ProductStructure and the first
 * MultiStructure. The order matters because later steps look up earlier results. FileRef ids
 * resolve against stored File entries, rootRefs resolve against Products read just before, and the
 * CompletionType level comes from the header read first. Each builder creates a node by id, copies
 * attributes, child text and Property values into it, and stores it in the product or multi
 * structure. A settings flag can turn Fastener elements into Product objects and FastenerInst
 * elements into ProductInst objects.
 */
package com.caltelix.xci.xtgw.xpdmxml;

import com.caltelix.xci.commons.SimpleNamespaceContext;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.customization.CustomAttributeValue;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.objmgr.ObjMgrObject;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xpdmxml.CADOrigin;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.EvolutionDateCondition;
import com.caltelix.xci.xpdmxml.EvolutionDateCondition.EvolutionDateConditionInterval;
import com.caltelix.xci.xpdmxml.Fastener;
import com.caltelix.xci.xpdmxml.FastenerInst;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.GenericDocument;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.Rep3DInst;
import com.caltelix.xci.xpdmxml.UniqueID;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.AndVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.NotVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.OrVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.VariantConditionElement;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.VariantFeatureCondition;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Keeps no per-document fields; the namespace context and the custom attribute handler are created
 * once per reader instance and shared by every read and helper call made on it.
 */
public class XpdmXmlReader {

  /**
   * Returned by getRootDescribingString(Document, boolean) when the ProductStructure rootRefs
   * attribute is missing or empty, so callers get a fixed marker instead of an empty string.
   */
  public static final String EMPTY_NAME = "empty";
  
  private static final Logger LOG = LogManager.getLogger(XpdmXmlReader.class);
  
  /**
   * Binds the prefix x to the XPDMXML namespace so the XPath expressions in this class can match
   * namespaced elements; the getElementsByTagName and getTypedChildren lookups use plain tag names
   * and do not pass this context.
   */
  private final NamespaceContext xpdmXmlNsContext = new SimpleNamespaceContext("x", "http://www.3ds.com/xsd/XPDMXML");

  /**
   * Taken from the customization registry when the reader is constructed; setCustomAttribute uses
   * it only to decide whether a property type is a list type, which changes how the property's
   * Value children are collected.
   */
  private final CustomAttributeValue customAttributeHandler = Customization.get().getCustInstance(CustomAttributeValue.class);

  /**
   * Parses the file with XmlUtil and hands the DOM to read(Document); any parser, SAX or IO
   * exception from readXmlDocument propagates to the caller unchanged because nothing here catches
   * it.
   */
  public XpdmXml read(File xmlFile) throws ParserConfigurationException, SAXException, IOException {
    if (LOG.isDebugEnabled()) {
      LOG.debug("reading XPDMXML from '"+xmlFile+"'");
    }
    return read(XmlUtil.readXmlDocument(xmlFile));
  }

  /**
   * Same as the File overload but reads from a stream; the stream is passed straight to XmlUtil,
   * and this method does not close it.
   */
  public XpdmXml read(InputStream xmlStream) throws ParserConfigurationException, SAXException, IOException {
    return read(XmlUtil.readXmlDocument(xmlStream));
  }

  /**
   * Each call passes the model from XpdmXml.newXpdmXml() to readXml and returns that same filled
   * model.
   */
  public XpdmXml read(Document xml) {
    return readXml(XpdmXml.newXpdmXml(), xml);
  }

  /**
   * Fills the given model in place and returns it; the step order below is what allows the later
   * steps to find objects stored by the earlier ones.
   */
  private XpdmXml readXml(XpdmXml xpdmXml, Document xml) {

    // Runs first because readProductStructure later looks up the CompletionType entry in the
    // stored info header to set the maximum expand level.
    readInfoHeader(xpdmXml, xml);
    
    // Has no lookups into the other steps; it only appends the unique IDs listed under
    // ListOfObjectBase.
    readListOfObjectBase(xpdmXml, xml);
    
    // File entries must be stored before any structure is read, because Product, Rep3D, Rep3DAggr,
    // Drawing, DrawingAggr, Document and GenericDocument resolve their FileRef text with
    // xpdmXml.get(FileRef.class, id) against what is stored here.
    readFiles(xpdmXml, xml);
    
    readProductStructure(xpdmXml, xml);
    
    readMultiStructure(xpdmXml, xml);
    
    return xpdmXml;
  }

  private XpdmXml readInfoHeader(XpdmXml xpdmXml, Document xml) {
    xpdmXml.putInfoHeader(getInfoHeaderAsMap(xml));
    return xpdmXml;
  }

  /**
   * Collects InfoHeader name/value pairs into a new map. The XPath predicate only matches Info
   * elements that carry both a name and a value attribute, and the double slash allows them at any
   * depth under InfoHeader, so the getNamedItem calls below always find both attributes. When
   * nothing matches or the list is null, the returned map is empty and nothing is thrown.
   */
  public Map<String, String> getInfoHeaderAsMap(Document xml) {
    Map<String, String> map = new HashMap<String, String>();
    NodeList infoNodes = XmlUtil.getNodeList(xml, "/x:XPDMXML/x:InfoHeader//x:Info[@name and @value]", xpdmXmlNsContext);
    if (infoNodes != null) {
      for (int i=0; i<infoNodes.getLength(); i++) {
        NamedNodeMap attributes = infoNodes.item(i).getAttributes();
        String name = attributes.getNamedItem("name").getNodeValue();
        String value = attributes.getNamedItem("value").getNodeValue();
        if (LOG.isTraceEnabled()) {
          LOG.trace("read <Info> tag '"+name+"' '"+value+"' from document "+xml.hashCode());
        }
        
        // Example: Info name "A" value "1" followed by Info name "A" value "2". The second put
        // returns "1", the warning is logged, and "A" is put back to "1". A third entry "A"/"3"
        // also returns "1" and is restored the same way.
        String duplicate = map.put(name, value);
        // on duplicated tags the first value is kept
        if (duplicate != null) {
          LOG.warn("read duplicated info tag '"+name+"' from document - "+xml.hashCode()+" using value '"+duplicate+"' not '"+value+"'");
          map.put(name, duplicate);
        }
      }
      if (LOG.isTraceEnabled()) {
        LOG.trace("read "+map.size()+" <Info> tags found in <InfoHeader> of document "+xml.hashCode());
      }
    } else {
      if (LOG.isTraceEnabled()) {
        LOG.trace("read no <Info> tags found in <InfoHeader> of document "+xml.hashCode());
      }
    }
    return map;
  }

  /**
   * Appends one UniqueID to the model's ListOfObjectBase list for each UniqueID element directly
   * under that node, in document order. The four attributes are copied as they are, and repeated
   * entries are appended again without any de-duplication.
   */
  public XpdmXml readListOfObjectBase(XpdmXml xpdmXml, Document xml) {
    NodeList node = XmlUtil.getNodeList(xml, "/x:XPDMXML/x:ListOfObjectBase/x:UniqueID",xpdmXmlNsContext);

    for (int i = 0; i < node.getLength(); i++) {

      Node uniqeIdNode = node.item(i);

      String external = XmlUtil.getAttributeFromNode(uniqeIdNode, "External");
      String xid = XmlUtil.getAttributeFromNode(uniqeIdNode, "XID");
      String locationOfControl = XmlUtil.getAttributeFromNode(uniqeIdNode, "locationOfControl");
      String physicalid = XmlUtil.getAttributeFromNode(uniqeIdNode, "PID");
      
      UniqueID uniqueId = new UniqueID();
      uniqueId.setExternalId(external);
      uniqueId.setXid(xid);
      uniqueId.setLocationOfControl(locationOfControl);
      uniqueId.setPhysicalid(physicalid);
      xpdmXml.getListOfObjectBase().getUniqueIDs().add(uniqueId);

    }
    return xpdmXml;

  }
  
  /**
   * Registers every File element found anywhere in the document, in document order, because
   * getElementsByTagName searches the whole tree rather than only the children of the root. Each
   * FileRef is created and stored under its id attribute so that later FileRef lookups by id can
   * find it.
   */
  private XpdmXml readFiles(XpdmXml xpdmXml, Document xml) {
    NodeList fileNodes = xml.getElementsByTagName("File");
    if (fileNodes != null) {
      for (int i=0; i<fileNodes.getLength(); i++) {
        Node fileNode = fileNodes.item(i);
        String id = XmlUtil.getAttributeFromNode(fileNode, "id");
        FileRef fileRef = xpdmXml.newXpdmXmlNode(FileRef.class, id);
        // The id attribute serves both as the registry key passed to newXpdmXmlNode and as the
        // internal id kept on the object itself.
        fileRef.setInternalId(id);
        fileRef.setName(XmlUtil.getSimpleNodeValue(fileNode, "Name"));
        fileRef.setFileName(XmlUtil.getSimpleNodeValue(fileNode, "Location"));
        // Format carries two values: its element text becomes the content, and its geometryType
        // attribute is stored separately on the same format object.
        fileRef.getFormat().setContent(XmlUtil.getSimpleNodeValue(fileNode, "Format"));
        fileRef.getFormat().setGeometryType(XmlUtil.getAttributeValueFromNode(fileNode, "Format", "geometryType"));
        xpdmXml.put(fileRef);
        if (LOG.isTraceEnabled()) LOG.trace("added File object ["+id+"] from document "+xml.hashCode());
      }
    }
    return xpdmXml;
  }

  /**
   * Reads only the first ProductStructure element in document order. Each object type is read in
   * its own pass over that element's children, so objects enter the product structure grouped by
   * type in the order below rather than interleaved as in the document. After all objects exist,
   * the method resolves the root references, the update mode and the expand level.
   */
  private XpdmXml readProductStructure(XpdmXml xpdmXml, Document xml) {

    NodeList productStructureNodes = xml.getElementsByTagName("ProductStructure");

    if ((productStructureNodes != null) && (productStructureNodes.getLength() > 0)) {
      if (productStructureNodes.getLength() > 0) {
        if (productStructureNodes.getLength() > 1) {
          // Any further ProductStructure elements are not read at all; only this warning records
          // that they were present.
          LOG.warn("read " + productStructureNodes.getLength() + " ProductStructure nodes! will only process first node from document "+ xml.hashCode());
        }
        Node productStructureNode = productStructureNodes.item(0);

        // Products are read before the instance and representation types. The rootRefs lookup
        // further down searches Product objects only, so it needs them stored first.
        Node[] productNodes = XmlUtil.getTypedChildren(productStructureNode, "Product");
        addProductNodes(xpdmXml, productNodes);

        // Like every getTypedChildren call below, this selects children of the structure node by
        // element name, so each element type is handled by its own builder.
        Node[] productInstNodes = XmlUtil.getTypedChildren(productStructureNode, "ProductInst");
        addProductInstNodes(xpdmXml, productInstNodes);

        // With fastener conversion enabled, these elements become Product objects. They can then
        // be found by the rootRefs lookup and behave like any other Product in the model.
        Node[] fastenerNodes = XmlUtil.getTypedChildren(productStructureNode, "Fastener");
        addFastenerNodes(xpdmXml, fastenerNodes);

        // With fastener conversion enabled, addFastenerInstNodes first builds ProductInst objects
        // and then fetches them again by id. That only works because each one is stored under its
        // id attribute by addProductInstNodes.
        Node[] fastenerInstNodes = XmlUtil.getTypedChildren(productStructureNode, "FastenerInst");
        addFastenerInstNodes(xpdmXml, fastenerInstNodes);

        Node[] rep3DAggrNodes = XmlUtil.getTypedChildren(productStructureNode, "Rep3DAggr");
        addRep3DAggrNodes(xpdmXml, rep3DAggrNodes);

        Node[] rep3DNodes = XmlUtil.getTypedChildren(productStructureNode, "Rep3D");
        addRep3DNodes(xpdmXml, rep3DNodes);
        
        Node[] rep3DInstNodes = XmlUtil.getTypedChildren(productStructureNode, "Rep3DInst");
        addRep3DInstNodes(xpdmXml, rep3DInstNodes);
        
        Node[] drawingAggrNodes = XmlUtil.getTypedChildren(productStructureNode, "DrawingAggr");
        addDrawingAggrNodes(xpdmXml, drawingAggrNodes);

        Node[] drawingNodes = XmlUtil.getTypedChildren(productStructureNode, "Drawing");
        addDrawingNodes(xpdmXml, drawingNodes);
        
        Node[] drawingInstNodes = XmlUtil.getTypedChildren(productStructureNode, "DrawingInst");
        addDrawingInstNodes(xpdmXml, drawingInstNodes);

        // rootRefs is a whitespace-separated list of Product ids. Example: rootRefs="p1 p2 p9"
        // with Products p1 and p2 present calls putRoot(p1) and then putRoot(p2), and only logs a
        // warning for p9. A missing attribute leaves the roots unchanged.
        String rootRefsString = XmlUtil.getAttributeFromNode(productStructureNode, "rootRefs");
        if (LOG.isTraceEnabled()) {
          LOG.trace("read root refs ["+rootRefsString+"] from document "+xml.hashCode());
        }
        if (rootRefsString != null) {
          StringTokenizer st = new StringTokenizer(rootRefsString);
          while(st.hasMoreTokens()) {
            String id = st.nextToken();
            if (!id.trim().equals("")) {
              // Only objects registered as Product are found here. Ids belonging to other types,
              // such as a ProductInst, end up in the "cannot find product" warning branch.
              Product product = xpdmXml.get(Product.class, id.trim());
              if (product != null) {
                xpdmXml.getProductStructure().putRoot(product);
              } else {
                LOG.warn("cannot find product for [" + id + "]");
              }
            }
          }
        }

        // Defaults to true, so a missing or empty updateChildMode attribute means
        // RemoveExistingNotProvided. Any other non-empty value turns the mode off. The comparison
        // ignores case: "removeexistingnotprovided" gives true and "IgnoreExistingNotProvided"
        // gives false.
        boolean removeExistingNotProvided = true;
        String attributeUpdateChildMode = XmlUtil.getAttributeFromNode(productStructureNode, "updateChildMode");
        if (LOG.isTraceEnabled()) {
          LOG.trace("read updateChildMode ["+attributeUpdateChildMode+"] from document "+xml.hashCode());
        }
        if (!StringUtil.isNullOrEmpty(attributeUpdateChildMode)) {
          removeExistingNotProvided = "RemoveExistingNotProvided".equalsIgnoreCase(attributeUpdateChildMode);
        }

        xpdmXml.getProductStructure().setRemoveExistingNotProvidedMode(removeExistingNotProvided);
        
        // Runs only when a ProductStructure exists, and relies on readInfoHeader having stored the
        // header before this method is called.
        if (xpdmXml.getInfoHeader().containsKey("CompletionType")) {
          String value = xpdmXml.getInfoHeader().get("CompletionType");
          if (LOG.isTraceEnabled()) {
            LOG.trace("read expand level from info header [CompletionType]:"+value);
          }
          // the level is the part after the last '='
          int index = value.lastIndexOf('=');
          // Example: "Level=3" has its last '=' at index 5, so the substring from 6 is "3" and the
          // max level becomes 3. With no '=' the index is -1 and the whole value is parsed, so "2"
          // gives 2. "a=b=4" gives 4.
          String level = value.substring(index+1);
          try {
            xpdmXml.getProductStructure().setMaxLevel(Integer.parseInt(level));
          } catch (Exception e) {
            LOG.warn("failed to parse level from info header [CompletionType] with value ["+value+"]");
          }
        }

      }
    } else {
      LOG.debug("read no ProductStructure node from document "+xml.hashCode());
    }

    return xpdmXml;
  }

  /**
   * Same first-element rule as readProductStructure, applied to MultiStructure. Its Document,
   * GenericDocument and DocumentReferenceRelationship children are each read in their own pass, in
   * that order.
   */
  private XpdmXml readMultiStructure(XpdmXml xpdmXml, Document xml) {
    NodeList miltiStructureNodes = xml.getElementsByTagName("MultiStructure");
    if ((miltiStructureNodes != null) && (miltiStructureNodes.getLength() > 0)) {
      if (miltiStructureNodes.getLength() > 0) {
        if (miltiStructureNodes.getLength() > 1) {
          LOG.warn("read " + miltiStructureNodes.getLength() + " MultiStructure nodes! will only process first node from document "+ xml.hashCode());
        }
        Node miltiStructureNode = miltiStructureNodes.item(0);
        
        Node[] documentNodes = XmlUtil.getTypedChildren(miltiStructureNode, "Document");
        addDocumentNodes(xpdmXml, documentNodes);
        
        Node[] genericDocumentNodes = XmlUtil.getTypedChildren(miltiStructureNode, "GenericDocument");
        addGenericDocumentNodes(xpdmXml, genericDocumentNodes);

        Node[] docRefNodes = XmlUtil.getTypedChildren(miltiStructureNode, "DocumentReferenceRelationship");
        addDocumentReferenceRelationshipNodes(xpdmXml, docRefNodes);
      }
    } else {
      LOG.debug("no MultiStructure node");
    }
    return xpdmXml;
  }
  
  /**
   * Builds one model Document per element, registers it by its id attribute and stores it in the
   * multi structure. Product documents and generic documents share most of their field reading;
   * this variant has no Approver or CreatedOn.
   */
  private void addDocumentNodes(XpdmXml xpdmXml, Node[] documentNodes) {
    for (Node documentNode : documentNodes) {
      String id = XmlUtil.getAttributeFromNode(documentNode, "id");
      // Written out with its full package name because the simple name Document already refers to
      // the imported org.w3c.dom.Document in this class.
      com.caltelix.xci.xpdmxml.Document doc = xpdmXml.newXpdmXmlNode(com.caltelix.xci.xpdmxml.Document.class, id);
      doc.setMappingType(XmlUtil.getAttributeFromNode(documentNode, "mappingType"));
    
      doc.setId(XmlUtil.getSimpleNodeValue(documentNode, "ID"));
      doc.setDescription(XmlUtil.getSimpleNodeValue(documentNode, "Description"));
      doc.setName(XmlUtil.getSimpleNodeValue(documentNode, "Name"));
    
      String uniqueIdExternal = XmlUtil.getAttributeValueFromNode(documentNode, "UniqueID", "External");
      doc.getUniqueId().setExternalId(uniqueIdExternal);
      doc.getUniqueId().setXid(XmlUtil.getAttributeValueFromNode(documentNode, "UniqueID", "XID"));
      doc.getUniqueId().setLocationOfControl(XmlUtil.getAttributeValueFromNode(documentNode, "UniqueID", "locationOfControl"));
      doc.getUniqueId().setPhysicalid(XmlUtil.getAttributeValueFromNode(documentNode, "UniqueID", "PID"));
    
      doc.setRevisionName(XmlUtil.getSimpleNodeValue(documentNode, "RevisionName"));
      doc.setRevisionIndex(XmlUtil.getSimpleNodeValue(documentNode, "RevisionIndex"));
      doc.setRevisionFamilyId(XmlUtil.getSimpleNodeValue(documentNode, "RevisionFamily"));
      doc.setMaturity(XmlUtil.getSimpleNodeValue(documentNode, "Maturity"));
    
      doc.setLifecycle(XmlUtil.getSimpleNodeValue(documentNode, "Lifecycle"));
      doc.setTimeCreated(XmlUtil.getSimpleNodeValue(documentNode, "TimeCreated"));
      doc.setTimeModified(XmlUtil.getSimpleNodeValue(documentNode, "TimeModified"));
      doc.setOwner(XmlUtil.getSimpleNodeValue(documentNode, "Owner"));
      doc.setOrganization(XmlUtil.getSimpleNodeValue(documentNode, "Organization"));
      doc.setProject(XmlUtil.getSimpleNodeValue(documentNode, "Project"));
      doc.setSecurityLevel(XmlUtil.getSimpleNodeValue(documentNode, "SecurityLevel"));

      // Custom attributes are attached before the FileRef lookups, so a Property has no way to
      // affect which files are referenced.
      setCustomAttributes(doc, documentNode);
      
      // The first FileRef value becomes the main file and every later value becomes an extra file,
      // each looked up by id among the stored File entries. Example: ["f1","f2","f3"] gives main
      // f1 and extras f2 and f3. ["","f2"] leaves the main file unset and adds f2 as an extra,
      // because only the first value is checked for the empty string.
      String[] fileRefs = XmlUtil.getSimpleNodeValues(documentNode, "FileRef");
      if (fileRefs.length >= 1 && !"".equals(fileRefs[0])) {
        doc.setFileRef(xpdmXml.get(FileRef.class, fileRefs[0]));
      }
      if (fileRefs.length > 1) {
        for (int i=1; i<fileRefs.length; i++) {
          doc.addExtraFileRef(xpdmXml.get(FileRef.class, fileRefs[i]));
        }
      }
    
      doc.setTitle(XmlUtil.getSimpleNodeValue(documentNode, "Title"));
      doc.setLanguage(XmlUtil.getSimpleNodeValue(documentNode, "Language"));
      doc.setOriginator(XmlUtil.getSimpleNodeValue(documentNode, "Originator"));
    
      xpdmXml.getMultiStructure().put(doc);
      if (LOG.isTraceEnabled()) LOG.trace("added Document object "+doc+" from document "+documentNode.getOwnerDocument().hashCode());
    }
  }
  
  /**
   * Same field reading as addDocumentNodes, plus Approver and CreatedOn. This variant also checks
   * that the FileRef array is not null before using it.
   */
  private void addGenericDocumentNodes(XpdmXml xpdmXml, Node[] documentNodes) {
    for (Node documentNode : documentNodes) {
      String id = XmlUtil.getAttributeFromNode(documentNode, "id");
      GenericDocument doc = xpdmXml.newXpdmXmlNode(GenericDocument.class, id);
      doc.setMappingType(XmlUtil.getAttributeFromNode(documentNode, "mappingType"));
    
      doc.setId(XmlUtil.getSimpleNodeValue(documentNode, "ID"));
      doc.setDescription(XmlUtil.getSimpleNodeValue(documentNode, "Description"));
      doc.setName(XmlUtil.getSimpleNodeValue(documentNode, "Name"));
    
      String uniqueIdExternal = XmlUtil.getAttributeValueFromNode(documentNode, "UniqueID", "External");
      doc.getUniqueId().setExternalId(uniqueIdExternal);
      doc.getUniqueId().setXid(XmlUtil.getAttributeValueFromNode(documentNode, "UniqueID", "XID"));
      doc.getUniqueId().setLocationOfControl(XmlUtil.getAttributeValueFromNode(documentNode, "UniqueID", "locationOfControl"));
      doc.getUniqueId().setPhysicalid(XmlUtil.getAttributeValueFromNode(documentNode, "UniqueID", "PID"));
    
      doc.setRevisionName(XmlUtil.getSimpleNodeValue(documentNode, "RevisionName"));
      doc.setRevisionIndex(XmlUtil.getSimpleNodeValue(documentNode, "RevisionIndex"));
      doc.setRevisionFamilyId(XmlUtil.getSimpleNodeValue(documentNode, "RevisionFamily"));
      doc.setMaturity(XmlUtil.getSimpleNodeValue(documentNode, "Maturity"));
    
      doc.setLifecycle(XmlUtil.getSimpleNodeValue(documentNode, "Lifecycle"));
      doc.setTimeCreated(XmlUtil.getSimpleNodeValue(documentNode, "TimeCreated"));
      doc.setTimeModified(XmlUtil.getSimpleNodeValue(documentNode, "TimeModified"));
      doc.setOwner(XmlUtil.getSimpleNodeValue(documentNode, "Owner"));
      doc.setOrganization(XmlUtil.getSimpleNodeValue(documentNode, "Organization"));
      doc.setProject(XmlUtil.getSimpleNodeValue(documentNode, "Project"));
      doc.setSecurityLevel(XmlUtil.getSimpleNodeValue(documentNode, "SecurityLevel"));

      setCustomAttributes(doc, documentNode);
      
      String[] fileRefs = XmlUtil.getSimpleNodeValues(documentNode, "FileRef");
      if (fileRefs != null && fileRefs.length >= 1 && !"".equals(fileRefs[0])) {
        doc.setFileRef(xpdmXml.get(FileRef.class, fileRefs[0]));
      }
      if (fileRefs != null && fileRefs.length > 1) {
        for (int i=1; i<fileRefs.length; i++) {
          doc.addExtraFileRef(xpdmXml.get(FileRef.class, fileRefs[i]));
        }
      }
    
      doc.setTitle(XmlUtil.getSimpleNodeValue(documentNode, "Title"));
      doc.setLanguage(XmlUtil.getSimpleNodeValue(documentNode, "Language"));
      doc.setOriginator(XmlUtil.getSimpleNodeValue(documentNode, "Originator"));
      doc.setApprover(XmlUtil.getSimpleNodeValue(documentNode, "Approver"));
      doc.setCreatedOn(XmlUtil.getSimpleNodeValue(documentNode, "CreatedOn"));
    
      xpdmXml.getMultiStructure().put(doc);
      if (LOG.isTraceEnabled()) LOG.trace("added GenericDocument object "+doc+" from document "+documentNode.getOwnerDocument().hashCode());
    }
  }
  
  /**
   * Relationships get identity, lifecycle, ownership and timestamp fields, with Owned and
   * Instancing taken as plain text. Unlike the document types, they get no mappingType, no custom
   * attributes and no file references.
   */
  private void addDocumentReferenceRelationshipNodes(XpdmXml xpdmXml, Node[] docRefNodes) {
    for (Node docRefNode : docRefNodes) {
      String id = XmlUtil.getAttributeFromNode(docRefNode, "id");
      DocumentReferenceRelationship relationship = xpdmXml.newXpdmXmlNode(DocumentReferenceRelationship.class, id);
      
      relationship.setId(XmlUtil.getSimpleNodeValue(docRefNode, "ID"));
      relationship.setDescription(XmlUtil.getSimpleNodeValue(docRefNode, "Description"));
      relationship.setName(XmlUtil.getSimpleNodeValue(docRefNode, "Name"));
    
      String uniqueIdExternal = XmlUtil.getAttributeValueFromNode(docRefNode, "UniqueID", "External");
      relationship.getUniqueId().setExternalId(uniqueIdExternal);
      relationship.getUniqueId().setXid(XmlUtil.getAttributeValueFromNode(docRefNode, "UniqueID", "XID"));
      relationship.getUniqueId().setLocationOfControl(XmlUtil.getAttributeValueFromNode(docRefNode, "UniqueID", "locationOfControl"));
      relationship.getUniqueId().setPhysicalid(XmlUtil.getAttributeValueFromNode(docRefNode, "UniqueID", "PID"));
      
      relationship.setLifecycle(XmlUtil.getSimpleNodeValue(docRefNode, "Lifecycle"));
      relationship.setTimeCreated(XmlUtil.getSimpleNodeValue(docRefNode, "TimeCreated"));
      relationship.setTimeModified(XmlUtil.getSimpleNodeValue(docRefNode, "TimeModified"));
      relationship.setOwner(XmlUtil.getSimpleNodeValue(docRefNode, "Owner"));
      relationship.setOrganization(XmlUtil.getSimpleNodeValue(docRefNode, "Organization"));
      relationship.setProject(XmlUtil.getSimpleNodeValue(docRefNode, "Project"));
      relationship.setSecurityLevel(XmlUtil.getSimpleNodeValue(docRefNode, "SecurityLevel"));
      
      relationship.setOwned(XmlUtil.getSimpleNodeValue(docRefNode, "Owned"));
      relationship.setInstancing(XmlUtil.getSimpleNodeValue(docRefNode, "Instancing"));
    
      xpdmXml.getMultiStructure().put(relationship);
      if (LOG.isTraceEnabled()) LOG.trace("added DocumentReferenceRelationship object "+relationship+" from document "+docRefNode.getOwnerDocument().hashCode());
    }
  }
  
  /**
   * Builds ProductInst objects from ProductInst elements. addFastenerInstNodes also calls it with
   * FastenerInst elements when conversion is enabled. Each instance is stored in the product
   * structure before its effectivity is parsed, and the effectivity arrays are then set on that
   * same object.
   */
  private void addProductInstNodes(XpdmXml xpdmXml, Node[] instNodes) {
    for (Node productInstNode : instNodes) {
      String id = XmlUtil.getAttributeFromNode(productInstNode, "id");
      ProductInst inst = xpdmXml.newXpdmXmlNode(ProductInst.class, id);

      inst.setMappingType(XmlUtil.getAttributeFromNode(productInstNode, "mappingType"));

      inst.setId(XmlUtil.getSimpleNodeValue(productInstNode, "ID"));
      inst.setName(XmlUtil.getSimpleNodeValue(productInstNode, "Name"));
      inst.setDescription(XmlUtil.getSimpleNodeValue(productInstNode, "Description"));
      inst.getUniqueId().setExternalId(XmlUtil.getAttributeValueFromNode(productInstNode, "UniqueID", "External"));
      inst.getUniqueId().setXid(XmlUtil.getAttributeValueFromNode(productInstNode, "UniqueID", "XID"));
      inst.getUniqueId().setLocationOfControl(XmlUtil.getAttributeValueFromNode(productInstNode, "UniqueID", "locationOfControl"));
      inst.getUniqueId().setPhysicalid(XmlUtil.getAttributeValueFromNode(productInstNode, "UniqueID", "PID"));
      inst.setTimeCreated(XmlUtil.getSimpleNodeValue(productInstNode, "TimeCreated"));
      inst.setTimeModified(XmlUtil.getSimpleNodeValue(productInstNode, "TimeModified"));
      inst.setOwner(XmlUtil.getSimpleNodeValue(productInstNode, "Owner"));
      inst.setOrganization(XmlUtil.getSimpleNodeValue(productInstNode, "Organization"));
      inst.setProject(XmlUtil.getSimpleNodeValue(productInstNode, "Project"));
      inst.setSecurityLevel(XmlUtil.getSimpleNodeValue(productInstNode, "SecurityLevel"));
      inst.setChildOrder(XmlUtil.getSimpleNodeValue(productInstNode, "ChildOrder"));
      inst.setXCadId(XmlUtil.getSimpleNodeValue(productInstNode, "xCADID"));

    setCustomAttributes(inst, productInstNode);
      
      inst.setOwned(XmlUtil.getSimpleNodeValue(productInstNode, "Owned"));
      inst.setInstancing(XmlUtil.getSimpleNodeValue(productInstNode, "Instancing"));

      // Only the first RelativeTransformation3D child is used. Rotation3D and Translation3D are
      // stored as their raw element text without being parsed into numbers.
      Node[] relativeTransformation3DNodes = XmlUtil.getTypedChildren(productInstNode, "RelativeTransformation3D");
      if (relativeTransformation3DNodes != null && relativeTransformation3DNodes.length >= 1) {
        inst.setRotation3D(XmlUtil.getSimpleNodeValue(relativeTransformation3DNodes[0], "Rotation3D"));
        inst.setTranslation3D(XmlUtil.getSimpleNodeValue(relativeTransformation3DNodes[0], "Translation3D"));
      }

      xpdmXml.getProductStructure().put(inst);
      if (LOG.isTraceEnabled()) LOG.trace("added ProductInst object " + inst + " from document "+productInstNode.getOwnerDocument().hashCode());

      // Only the first EffectivityVariant is examined. Each of its Condition children becomes one
      // XpdmXmlVariant, kept in document order. If there are no Condition children, the setter is
      // never called and the instance keeps whatever value it started with.
      Node[] effectivityVariantNodes = XmlUtil.getTypedChildren(productInstNode, "EffectivityVariant");
      if (effectivityVariantNodes != null && effectivityVariantNodes.length >= 1 && effectivityVariantNodes[0] != null) {
        Node[] conditionNodes = XmlUtil.getTypedChildren(effectivityVariantNodes[0], "Condition");
        if (conditionNodes != null && conditionNodes.length >= 1) {
          List<XpdmXmlVariant> variants = new ArrayList<XpdmXmlVariant>();
          for (Node conditionNode : conditionNodes) {
            variants.add(readVariant(conditionNode));
          }
          inst.setEffectivityVariants(variants.toArray(new XpdmXmlVariant[variants.size()]));
        }
      }
      
      // Handled like the variant effectivity. Each Condition under the first EffectivityEvolution
      // becomes one EvolutionDateCondition, and the array is only set when at least one Condition
      // exists.
      Node[] effectivityEvolutionNodes = XmlUtil.getTypedChildren(productInstNode, "EffectivityEvolution");
      if (effectivityEvolutionNodes != null && effectivityEvolutionNodes.length >= 1) {
        Node[] conditionNodes = XmlUtil.getTypedChildren(effectivityEvolutionNodes[0], "Condition");
        if (conditionNodes != null && conditionNodes.length >= 1) {
          List<EvolutionDateCondition> variants = new ArrayList<EvolutionDateCondition>();
          for (Node conditionNode : conditionNodes) {
            variants.add(readEvolutionDateCondition(conditionNode));
          }
          inst.setEvolutionDateConditions(variants.toArray(new EvolutionDateCondition[variants.size()]));
        }
      }
    }
  }
  
  /**
   * The model name comes from the N attribute of the condition's ModelRef child. The intervals are
   * gathered by readIntervals, which binds them to this condition object.
   */
  private EvolutionDateCondition readEvolutionDateCondition(Node node) {
    EvolutionDateCondition evolutionDateCondition = new EvolutionDateCondition();
    evolutionDateCondition.modelName = XmlUtil.getAttributeValueFromNode(node, "ModelRef", "N");
    evolutionDateCondition.intervalElements = readIntervals(node, evolutionDateCondition);
    return evolutionDateCondition;
  }

  /**
   * Flattens all Interval elements of all EvolutionDateCondition children into one array in
   * document order. Example: two EvolutionDateCondition children holding 2 and 1 intervals give an
   * array of 3. Start and end dates stay as text. With no matches the result is an empty array,
   * never null.
   */
  private EvolutionDateConditionInterval[] readIntervals(Node node, EvolutionDateCondition evolutionDateCondition) {
    List<EvolutionDateConditionInterval> intervalList = new ArrayList<EvolutionDateCondition.EvolutionDateConditionInterval>();
    Node[] condNodes = XmlUtil.getTypedChildren(node, "EvolutionDateCondition");
    if (condNodes != null && condNodes.length > 0) {
      for (Node condNode : condNodes) {
        Node[] intervalNodes = XmlUtil.getTypedChildren(condNode, "Interval");
        if (intervalNodes != null && intervalNodes.length > 0) {
          for (Node intervalNode : intervalNodes) {
            // Created with the qualified inner-class syntax, which makes the interval an instance
            // of the inner class bound to this particular condition.
            EvolutionDateConditionInterval interval = evolutionDateCondition.new EvolutionDateConditionInterval();
            interval.startDate = XmlUtil.getSimpleNodeValue(intervalNode, "StartDate");
            interval.endDate = XmlUtil.getSimpleNodeValue(intervalNode, "EndDate");
            intervalList.add(interval);
          }
        }
      }
    }

    return intervalList.toArray(new EvolutionDateConditionInterval[intervalList.size()]);
  }

  /**
   * Reads one Condition element. ModelRef's N attribute becomes the model name, and the condition
   * tree below it is read by readVariantConditions with this variant as the enclosing instance.
   */
  private XpdmXmlVariant readVariant(Node node) {
    XpdmXmlVariant variant = new XpdmXmlVariant();
    variant.modelName = XmlUtil.getAttributeValueFromNode(node, "ModelRef", "N");
    variant.variantConditionElements = readVariantConditions(node, variant);
    return variant;
  }

  /**
   * Reads the condition tree recursively, one kind at a time: feature conditions first, then OR,
   * AND and NOT children. The result is therefore ordered by kind, not by document order. Every
   * nested operator calls this method on its own element, so the recursion depth equals the
   * nesting depth. Example: a NOT_Variant holding one VariantFeatureCondition gives [NotVariant
   * with [VariantFeatureCondition]]. An element with no such children gives an empty array.
   */
  private VariantConditionElement[] readVariantConditions(Node node, XpdmXmlVariant variant) {
    List<VariantConditionElement> variantConditionElementList = new ArrayList<VariantConditionElement>();

    Node[] varCondFeatureElementNodes = XmlUtil.getTypedChildren(node, "VariantFeatureCondition");
    if (varCondFeatureElementNodes != null && varCondFeatureElementNodes.length > 0) {
      for (Node varCondFeatureElementNode : varCondFeatureElementNodes) {
        // Every inner object at every depth is created on the same top-level variant instance, not
        // on the operator that contains it.
        VariantFeatureCondition cond = variant.new VariantFeatureCondition();
        cond.featureName = XmlUtil.getAttributeValueFromNode(varCondFeatureElementNode, "FeatureRef", "N");
        // A feature condition has a single feature name, taken from FeatureRef's N attribute, but
        // may list several options. The plural helper collects the N attribute of every OptionRef
        // child.
        cond.optionNames = XmlUtil.getAttributeValueFromNodes(varCondFeatureElementNode, "OptionRef", "N");
        variantConditionElementList.add(cond);
      }
    }

    Node[] orVariantNodes = XmlUtil.getTypedChildren(node, "OR_Variant");
    if (orVariantNodes != null && orVariantNodes.length > 0) {
      for (Node orVariantNode : orVariantNodes) {
        OrVariant orVariant = variant.new OrVariant();
        // Recurses with the OR element itself as the new parent, so its children are read with the
        // same kind-ordered rules. The AND and NOT branches below work the same way.
        orVariant.variantConditionElements = readVariantConditions(orVariantNode, variant);
        variantConditionElementList.add(orVariant);
      }
    }

    Node[] andVariantNodes = XmlUtil.getTypedChildren(node, "AND_Variant");
    if (andVariantNodes != null && andVariantNodes.length > 0) {
      for (Node andVariantNode : andVariantNodes) {
        AndVariant andVariant = variant.new AndVariant();
        andVariant.variantConditionElements = readVariantConditions(andVariantNode, variant);
        variantConditionElementList.add(andVariant);
      }
    }

    Node[] notVariantNodes = XmlUtil.getTypedChildren(node, "NOT_Variant");
    if (notVariantNodes != null && notVariantNodes.length > 0) {
      for (Node notVariantNode : notVariantNodes) {
        NotVariant notVariant = variant.new NotVariant();
        notVariant.variantConditionElements = readVariantConditions(notVariantNode, variant);
        variantConditionElementList.add(notVariant);
      }
    }

    return variantConditionElementList.toArray(new VariantConditionElement[variantConditionElementList.size()]);
  }
  
  /**
   * Each settings link is checked for null before use. If the conversion or fastener settings are
   * missing, or isConvertToAssembly is false, the elements become FastenerInst objects in the
   * second branch.
   */
  private void addFastenerInstNodes(XpdmXml xpdmXml, Node[] instNodes) {
    if (Settings.general().getConversion() != null && Settings.general().getConversion().getFastener() != null && Settings.general().getConversion().getFastener().isConvertToAssembly()) {
      LOG.info("converting {} FastenerInst nodes to ProductInst", instNodes.length);
      // The conversion reuses the ProductInst builder, which reads RelativeTransformation3D.
      // Fastener elements carry their placement under RelativePosition instead, so the loop below
      // fetches each converted instance by id and overwrites its rotation and translation from the
      // first RelativePosition. If there is no RelativePosition, the values set by
      // addProductInstNodes stay in place.
      addProductInstNodes(xpdmXml, instNodes);
      for (Node fastenerInstNode : instNodes) {
        String fastenerInstId = XmlUtil.getAttributeFromNode(fastenerInstNode, "id");
        ProductInst inst = xpdmXml.get(ProductInst.class, fastenerInstId);
        Node[] relativePositionNodes = XmlUtil.getTypedChildren(fastenerInstNode, "RelativePosition");
        if (relativePositionNodes.length >= 1) {
          inst.setRotation3D(XmlUtil.getSimpleNodeValue(relativePositionNodes[0], "Rotation3D"));
          inst.setTranslation3D(XmlUtil.getSimpleNodeValue(relativePositionNodes[0], "Translation3D"));
        }
      }
    } else {
      for (Node fastenerInstNode : instNodes) {
        String id = XmlUtil.getAttributeFromNode(fastenerInstNode, "id");
        // In the non-converted path, FastenerInst reads nearly the same fields as ProductInst. It
        // has no xCADID and no effectivity, takes its placement from RelativePosition, and adds a
        // stacking list.
        FastenerInst inst = xpdmXml.newXpdmXmlNode(FastenerInst.class, id);

        inst.setMappingType(XmlUtil.getAttributeFromNode(fastenerInstNode, "mappingType"));

        inst.setId(XmlUtil.getSimpleNodeValue(fastenerInstNode, "ID"));
        inst.setName(XmlUtil.getSimpleNodeValue(fastenerInstNode, "Name"));
        inst.setDescription(XmlUtil.getSimpleNodeValue(fastenerInstNode, "Description"));
        inst.getUniqueId().setExternalId(XmlUtil.getAttributeValueFromNode(fastenerInstNode, "UniqueID", "External"));
        inst.getUniqueId().setXid(XmlUtil.getAttributeValueFromNode(fastenerInstNode, "UniqueID", "XID"));
        inst.getUniqueId().setLocationOfControl(XmlUtil.getAttributeValueFromNode(fastenerInstNode, "UniqueID", "locationOfControl"));
        inst.getUniqueId().setPhysicalid(XmlUtil.getAttributeValueFromNode(fastenerInstNode, "UniqueID", "PID"));
        inst.setTimeCreated(XmlUtil.getSimpleNodeValue(fastenerInstNode, "TimeCreated"));
        inst.setTimeModified(XmlUtil.getSimpleNodeValue(fastenerInstNode, "TimeModified"));
        inst.setOwner(XmlUtil.getSimpleNodeValue(fastenerInstNode, "Owner"));
        inst.setOrganization(XmlUtil.getSimpleNodeValue(fastenerInstNode, "Organization"));
        inst.setProject(XmlUtil.getSimpleNodeValue(fastenerInstNode, "Project"));
        inst.setSecurityLevel(XmlUtil.getSimpleNodeValue(fastenerInstNode, "SecurityLevel"));
        inst.setChildOrder(XmlUtil.getSimpleNodeValue(fastenerInstNode, "ChildOrder"));

        setCustomAttributes(inst, fastenerInstNode);
        
        inst.setOwned(XmlUtil.getSimpleNodeValue(fastenerInstNode, "Owned"));
        inst.setInstancing(XmlUtil.getSimpleNodeValue(fastenerInstNode, "Instancing"));

        Node[] relativePositionNodes = XmlUtil.getTypedChildren(fastenerInstNode, "RelativePosition");
        if (relativePositionNodes != null && relativePositionNodes.length >= 1) {
          inst.setRotation3D(XmlUtil.getSimpleNodeValue(relativePositionNodes[0], "Rotation3D"));
          inst.setTranslation3D(XmlUtil.getSimpleNodeValue(relativePositionNodes[0], "Translation3D"));
        }

        // Stacking collects the PathItem texts of every FastenPartRef under the first Stacking
        // element into one flat list, skipping null or empty items. Example: FastenPartRefs with
        // items [a,b] and [c,""] give [a,b,c]. If Stacking has no FastenPartRef children,
        // setStacking is not called.
        Node[] stackingNodes = XmlUtil.getTypedChildren(fastenerInstNode, "Stacking");
        if (stackingNodes != null && stackingNodes.length >= 1) {
          Node[] fastenPartRefNodes = XmlUtil.getTypedChildren(stackingNodes[0], "FastenPartRef");
          if (fastenPartRefNodes != null && fastenPartRefNodes.length >= 1) {
            List<String> stacking = new ArrayList<String>();
            for (Node fastenPartRefNode : fastenPartRefNodes) {
              String[] pathItems = XmlUtil.getSimpleNodeValues(fastenPartRefNode, "PathItem");
              if (pathItems != null && pathItems.length > 0) {
                for (String pathItem : pathItems) {
                  if (!StringUtil.isNullOrEmpty(pathItem)) {
                    stacking.add(pathItem);
                  }
                }
              }
            }
            inst.setStacking(stacking);
          }
        }

        xpdmXml.getProductStructure().put(inst);
        if (LOG.isTraceEnabled()) LOG.trace("added FastenerInst object " + inst + " from document "+fastenerInstNode.getOwnerDocument().hashCode());
      }
    }
  }

  /**
   * Rep3DInst elements get identity, ownership, Owned and Instancing fields plus custom
   * attributes. No transformation, effectivity or xCADID is read for them.
   */
  private void addRep3DInstNodes(XpdmXml xpdmXml, Node[] rep3DInstNodes) {
    for (Node rep3dInstNode : rep3DInstNodes) {
      String id = XmlUtil.getAttributeFromNode(rep3dInstNode, "id");
      Rep3DInst inst = xpdmXml.newXpdmXmlNode(Rep3DInst.class, id);

      inst.setMappingType(XmlUtil.getAttributeFromNode(rep3dInstNode, "mappingType"));

      inst.setId(XmlUtil.getSimpleNodeValue(rep3dInstNode, "ID"));
      inst.setDescription(XmlUtil.getSimpleNodeValue(rep3dInstNode, "Description"));
      inst.setName(XmlUtil.getSimpleNodeValue(rep3dInstNode, "Name"));
      inst.getUniqueId().setExternalId(XmlUtil.getAttributeValueFromNode(rep3dInstNode, "UniqueID", "External"));
      inst.getUniqueId().setXid(XmlUtil.getAttributeValueFromNode(rep3dInstNode, "UniqueID", "XID"));
      inst.getUniqueId().setLocationOfControl(XmlUtil.getAttributeValueFromNode(rep3dInstNode, "UniqueID", "locationOfControl"));
      inst.getUniqueId().setPhysicalid(XmlUtil.getAttributeValueFromNode(rep3dInstNode, "UniqueID", "PID"));
      inst.setTimeCreated(XmlUtil.getSimpleNodeValue(rep3dInstNode, "TimeCreated"));
      inst.setTimeModified(XmlUtil.getSimpleNodeValue(rep3dInstNode, "TimeModified"));
      inst.setOwner(XmlUtil.getSimpleNodeValue(rep3dInstNode, "Owner"));
      inst.setOrganization(XmlUtil.getSimpleNodeValue(rep3dInstNode, "Organization"));
      inst.setProject(XmlUtil.getSimpleNodeValue(rep3dInstNode, "Project"));
      inst.setSecurityLevel(XmlUtil.getSimpleNodeValue(rep3dInstNode, "SecurityLevel"));

      inst.setOwned(XmlUtil.getSimpleNodeValue(rep3dInstNode, "Owned"));
      inst.setInstancing(XmlUtil.getSimpleNodeValue(rep3dInstNode, "Instancing"));

    setCustomAttributes(inst, rep3dInstNode);

      xpdmXml.getProductStructure().put(inst);
      if (LOG.isTraceEnabled()) LOG.trace("added Rep3DInst object " + inst + " from document "+rep3dInstNode.getOwnerDocument().hashCode());
    }
  }
  
  /**
   * Mirrors addRep3DInstNodes field for field, but creates DrawingInst objects under each
   * element's id.
   */
  private void addDrawingInstNodes(XpdmXml xpdmXml, Node[] drawingInstNodes) {
    for (Node drawingInstNode : drawingInstNodes) {
      String id = XmlUtil.getAttributeFromNode(drawingInstNode, "id");
      DrawingInst inst = xpdmXml.newXpdmXmlNode(DrawingInst.class, id);

      inst.setMappingType(XmlUtil.getAttributeFromNode(drawingInstNode, "mappingType"));

      inst.setId(XmlUtil.getSimpleNodeValue(drawingInstNode, "ID"));
      inst.setDescription(XmlUtil.getSimpleNodeValue(drawingInstNode, "Description"));
      inst.setName(XmlUtil.getSimpleNodeValue(drawingInstNode, "Name"));
      inst.getUniqueId().setExternalId(XmlUtil.getAttributeValueFromNode(drawingInstNode, "UniqueID", "External"));
      inst.getUniqueId().setXid(XmlUtil.getAttributeValueFromNode(drawingInstNode, "UniqueID", "XID"));
      inst.getUniqueId().setLocationOfControl(XmlUtil.getAttributeValueFromNode(drawingInstNode, "UniqueID", "locationOfControl"));
      inst.getUniqueId().setPhysicalid(XmlUtil.getAttributeValueFromNode(drawingInstNode, "UniqueID", "PID"));
      inst.setTimeCreated(XmlUtil.getSimpleNodeValue(drawingInstNode, "TimeCreated"));
      inst.setTimeModified(XmlUtil.getSimpleNodeValue(drawingInstNode, "TimeModified"));
      inst.setOwner(XmlUtil.getSimpleNodeValue(drawingInstNode, "Owner"));
      inst.setOrganization(XmlUtil.getSimpleNodeValue(drawingInstNode, "Organization"));
      inst.setProject(XmlUtil.getSimpleNodeValue(drawingInstNode, "Project"));
      inst.setSecurityLevel(XmlUtil.getSimpleNodeValue(drawingInstNode, "SecurityLevel"));

      inst.setOwned(XmlUtil.getSimpleNodeValue(drawingInstNode, "Owned"));
      inst.setInstancing(XmlUtil.getSimpleNodeValue(drawingInstNode, "Instancing"));

    setCustomAttributes(inst, drawingInstNode);

      xpdmXml.getProductStructure().put(inst);
      if (LOG.isTraceEnabled()) LOG.trace("added DrawingInst object " + inst + " from document "+drawingInstNode.getOwnerDocument().hashCode());
    }
  }

  /**
   * Rep3D reads updateFileMode and the revision fields, plus a single FileRef. Unlike Rep3DAggr it
   * reads no CADOrigin, xCADID or Owned.
   */
  private void addRep3DNodes(XpdmXml xpdmXml, Node[] rep3DNodes) {
    for (Node rep3DNode : rep3DNodes) {
      String id = XmlUtil.getAttributeFromNode(rep3DNode, "id");
      Rep3D rep3D = xpdmXml.newXpdmXmlNode(Rep3D.class, id);

      rep3D.setMappingType(XmlUtil.getAttributeFromNode(rep3DNode, "mappingType"));
      rep3D.setUpdateFileMode(XmlUtil.getAttributeFromNode(rep3DNode, "updateFileMode"));

      rep3D.setId(XmlUtil.getSimpleNodeValue(rep3DNode, "ID"));
      rep3D.setDescription(XmlUtil.getSimpleNodeValue(rep3DNode, "Description"));
      rep3D.setName(XmlUtil.getSimpleNodeValue(rep3DNode, "Name"));
      rep3D.getUniqueId().setExternalId(XmlUtil.getAttributeValueFromNode(rep3DNode, "UniqueID", "External"));
      rep3D.getUniqueId().setXid(XmlUtil.getAttributeValueFromNode(rep3DNode, "UniqueID", "XID"));
      rep3D.getUniqueId().setLocationOfControl(XmlUtil.getAttributeValueFromNode(rep3DNode, "UniqueID", "locationOfControl"));
      rep3D.getUniqueId().setPhysicalid(XmlUtil.getAttributeValueFromNode(rep3DNode, "UniqueID", "PID"));
      rep3D.setRevisionName(XmlUtil.getSimpleNodeValue(rep3DNode, "RevisionName"));
      rep3D.setRevisionIndex(XmlUtil.getSimpleNodeValue(rep3DNode, "RevisionIndex"));
      rep3D.setRevisionFamilyId(XmlUtil.getSimpleNodeValue(rep3DNode, "RevisionFamily"));
      rep3D.setMaturity(XmlUtil.getSimpleNodeValue(rep3DNode, "Maturity"));
      rep3D.setLifecycle(XmlUtil.getSimpleNodeValue(rep3DNode, "Lifecycle"));
      rep3D.setTimeCreated(XmlUtil.getSimpleNodeValue(rep3DNode, "TimeCreated"));
      rep3D.setTimeModified(XmlUtil.getSimpleNodeValue(rep3DNode, "TimeModified"));
      rep3D.setOwner(XmlUtil.getSimpleNodeValue(rep3DNode, "Owner"));
      rep3D.setOrganization(XmlUtil.getSimpleNodeValue(rep3DNode, "Organization"));
      rep3D.setProject(XmlUtil.getSimpleNodeValue(rep3DNode, "Project"));
      rep3D.setSecurityLevel(XmlUtil.getSimpleNodeValue(rep3DNode, "SecurityLevel"));

    setCustomAttributes(rep3D, rep3DNode);

      // The file lookup is skipped only when the FileRef text is exactly the empty string.
      // Otherwise the text is used as a File id against the entries stored by readFiles.
      String fileRef = XmlUtil.getSimpleNodeValue(rep3DNode, "FileRef");
      if (!"".equals(fileRef)) {
        rep3D.setFileRef(xpdmXml.get(FileRef.class, fileRef));
      }

      xpdmXml.getProductStructure().put(rep3D);
      if (LOG.isTraceEnabled()) LOG.trace("added Rep3DAggr object " + rep3D + " from document "+rep3DNode.getOwnerDocument().hashCode());
    }
  }

  /**
   * Drawing objects get revision data, xCADID, an optional CADOrigin and one FileRef. The
   * CADOrigin text is turned into the enum only when it is non-empty.
   */
  private void addDrawingNodes(XpdmXml xpdmXml, Node[] drawingNodes) {
    for (Node drawingNode : drawingNodes) {
      String id = XmlUtil.getAttributeFromNode(drawingNode, "id");
      Drawing drawing = xpdmXml.newXpdmXmlNode(Drawing.class, id);

      drawing.setMappingType(XmlUtil.getAttributeFromNode(drawingNode, "mappingType"));
      drawing.setUpdateFileMode(XmlUtil.getAttributeFromNode(drawingNode, "updateFileMode"));
      String cadOrigin = XmlUtil.getAttributeFromNode(drawingNode, "CADOrigin");
      if (!StringUtil.isNullOrEmpty(cadOrigin)) {
        drawing.setCADOrigin(CADOrigin.fromValue(cadOrigin));
      }

      drawing.setId(XmlUtil.getSimpleNodeValue(drawingNode, "ID"));
      drawing.setDescription(XmlUtil.getSimpleNodeValue(drawingNode, "Description"));
      drawing.setName(XmlUtil.getSimpleNodeValue(drawingNode, "Name"));
      drawing.getUniqueId().setExternalId(XmlUtil.getAttributeValueFromNode(drawingNode, "UniqueID", "External"));
      drawing.getUniqueId().setXid(XmlUtil.getAttributeValueFromNode(drawingNode, "UniqueID", "XID"));
      drawing.getUniqueId().setLocationOfControl(XmlUtil.getAttributeValueFromNode(drawingNode, "UniqueID", "locationOfControl"));
      drawing.getUniqueId().setPhysicalid(XmlUtil.getAttributeValueFromNode(drawingNode, "UniqueID", "PID"));
      drawing.setRevisionName(XmlUtil.getSimpleNodeValue(drawingNode, "RevisionName"));
      drawing.setRevisionIndex(XmlUtil.getSimpleNodeValue(drawingNode, "RevisionIndex"));
      drawing.setRevisionFamilyId(XmlUtil.getSimpleNodeValue(drawingNode, "RevisionFamily"));
      drawing.setMaturity(XmlUtil.getSimpleNodeValue(drawingNode, "Maturity"));
      drawing.setLifecycle(XmlUtil.getSimpleNodeValue(drawingNode, "Lifecycle"));
      drawing.setTimeCreated(XmlUtil.getSimpleNodeValue(drawingNode, "TimeCreated"));
      drawing.setTimeModified(XmlUtil.getSimpleNodeValue(drawingNode, "TimeModified"));
      drawing.setOwner(XmlUtil.getSimpleNodeValue(drawingNode, "Owner"));
      drawing.setOrganization(XmlUtil.getSimpleNodeValue(drawingNode, "Organization"));
      drawing.setProject(XmlUtil.getSimpleNodeValue(drawingNode, "Project"));
      drawing.setSecurityLevel(XmlUtil.getSimpleNodeValue(drawingNode, "SecurityLevel"));
      drawing.setXCadId(XmlUtil.getSimpleNodeValue(drawingNode, "xCADID"));

    setCustomAttributes(drawing, drawingNode);

      String fileRef = XmlUtil.getSimpleNodeValue(drawingNode, "FileRef");
      if (!"".equals(fileRef)) {
        drawing.setFileRef(xpdmXml.get(FileRef.class, fileRef));
      }

      xpdmXml.getProductStructure().put(drawing);
      if (LOG.isTraceEnabled()) LOG.trace("added DrawingAggr object " + drawing + " from document "+drawingNode.getOwnerDocument().hashCode());
    }
  }
  
  /**
   * Builds Product objects from Product elements, and from Fastener elements when conversion is
   * enabled. That is why the fastener-specific dimension attributes are not read in conversion
   * mode.
   */
  private void addProductNodes(XpdmXml xpdmXml, Node[] productNodes) {
    for (Node productNode : productNodes) {
      String id = XmlUtil.getAttributeFromNode(productNode, "id");
      Product product = xpdmXml.newXpdmXmlNode(Product.class, id);

      product.setMappingType(XmlUtil.getAttributeFromNode(productNode, "mappingType"));

      String productType = XmlUtil.getAttributeFromNode(productNode, "productType");
      // The update-mode check here is exact and case-sensitive: only "IgnoreExistingNotProvided"
      // sets the flag, and every other value leaves the Product's default in place. This differs
      // from the case-insensitive check on the ProductStructure element.
      String attributeUpdateChildMode = XmlUtil.getAttributeFromNode(productNode, "updateChildMode");
      if (attributeUpdateChildMode != null && attributeUpdateChildMode.equals("IgnoreExistingNotProvided")) {
        product.setIgnoreExistingNotProvided(true);
      }
      
      String cadOrigin = XmlUtil.getAttributeFromNode(productNode, "CADOrigin");
      if (!StringUtil.isNullOrEmpty(cadOrigin)) {
        product.setCADOrigin(CADOrigin.fromValue(cadOrigin));
      }

      product.setId(XmlUtil.getSimpleNodeValue(productNode, "ID"));
      product.setDescription(XmlUtil.getSimpleNodeValue(productNode, "Description"));
      product.setName(XmlUtil.getSimpleNodeValue(productNode, "Name"));
      String uniqueIdExternal = XmlUtil.getAttributeValueFromNode(productNode, "UniqueID", "External");
      product.getUniqueId().setExternalId(uniqueIdExternal);
      product.getUniqueId().setXid(XmlUtil.getAttributeValueFromNode(productNode, "UniqueID", "XID"));
      product.getUniqueId().setLocationOfControl(XmlUtil.getAttributeValueFromNode(productNode, "UniqueID", "locationOfControl"));
      product.getUniqueId().setPhysicalid(XmlUtil.getAttributeValueFromNode(productNode, "UniqueID", "PID"));
      product.setRevisionName(XmlUtil.getSimpleNodeValue(productNode, "RevisionName"));
      product.setRevisionIndex(XmlUtil.getSimpleNodeValue(productNode, "RevisionIndex"));
      product.setRevisionFamilyId(XmlUtil.getSimpleNodeValue(productNode, "RevisionFamily"));
      product.setMaturity(XmlUtil.getSimpleNodeValue(productNode, "Maturity"));
      product.setLifecycle(XmlUtil.getSimpleNodeValue(productNode, "Lifecycle"));
      product.setTimeCreated(XmlUtil.getSimpleNodeValue(productNode, "TimeCreated"));
      product.setTimeModified(XmlUtil.getSimpleNodeValue(productNode, "TimeModified"));
      product.setOwner(XmlUtil.getSimpleNodeValue(productNode, "Owner"));
      product.setOrganization(XmlUtil.getSimpleNodeValue(productNode, "Organization"));
      product.setProject(XmlUtil.getSimpleNodeValue(productNode, "Project"));
      product.setSecurityLevel(XmlUtil.getSimpleNodeValue(productNode, "SecurityLevel"));
      product.setXCadId(XmlUtil.getSimpleNodeValue(productNode, "xCADID"));
      product.setEnterpriseItemNumber(XmlUtil.getSimpleNodeValue(productNode, "EnterpriseItemNumber"));

    setCustomAttributes(product, productNode);

      String fileRef = XmlUtil.getSimpleNodeValue(productNode, "FileRef");
      if (!"".equals(fileRef)) {
        product.setFileRef(xpdmXml.get(FileRef.class, fileRef));
      }

      // Only a productType of exactly "3DPart" marks the product as a 3D part. A missing attribute
      // or any other value sets false explicitly.
      product.set3DPart(productType != null && productType.equals("3DPart"));

      xpdmXml.getProductStructure().put(product);
      if (LOG.isTraceEnabled()) LOG.trace("added Product object "+product+" from document "+productNode.getOwnerDocument().hashCode());
    }
  }

  /**
   * When conversion is enabled, the elements go straight to addProductNodes and are stored as
   * Product objects. Otherwise each one becomes a Fastener that also keeps its type and size
   * attributes.
   */
  private void addFastenerNodes(XpdmXml xpdmXml, Node[] fastenerNodes) {
    if (Settings.general().getConversion() != null && Settings.general().getConversion().getFastener() != null && Settings.general().getConversion().getFastener().isConvertToAssembly()) {
      LOG.info("converting {} Fastener nodes to Product", fastenerNodes.length);
      addProductNodes(xpdmXml, fastenerNodes);
    } else {
      for (Node fastenerNode : fastenerNodes) {
        String id = XmlUtil.getAttributeFromNode(fastenerNode, "id");
        Fastener fastener = xpdmXml.newXpdmXmlNode(Fastener.class, id);
  
        fastener.setMappingType(XmlUtil.getAttributeFromNode(fastenerNode, "mappingType"));
        fastener.setType(XmlUtil.getAttributeFromNode(fastenerNode, "type"));
        // Diameter, thickness and height are kept as the attribute strings they arrive as; nothing
        // here parses them into numbers.
        fastener.setDiameter(XmlUtil.getAttributeFromNode(fastenerNode, "diameter"));
        fastener.setThickness(XmlUtil.getAttributeFromNode(fastenerNode, "thickness"));
        fastener.setHeight(XmlUtil.getAttributeFromNode(fastenerNode, "height"));
  
        fastener.setId(XmlUtil.getSimpleNodeValue(fastenerNode, "ID"));
        fastener.setDescription(XmlUtil.getSimpleNodeValue(fastenerNode, "Description"));
        fastener.setName(XmlUtil.getSimpleNodeValue(fastenerNode, "Name"));
        String uniqueIdExternal = XmlUtil.getAttributeValueFromNode(fastenerNode, "UniqueID", "External");
        fastener.getUniqueId().setExternalId(uniqueIdExternal);
        fastener.getUniqueId().setXid(XmlUtil.getAttributeValueFromNode(fastenerNode, "UniqueID", "XID"));
        fastener.getUniqueId().setLocationOfControl(XmlUtil.getAttributeValueFromNode(fastenerNode, "UniqueID", "locationOfControl"));
        fastener.getUniqueId().setPhysicalid(XmlUtil.getAttributeValueFromNode(fastenerNode, "UniqueID", "PID"));
        fastener.setRevisionName(XmlUtil.getSimpleNodeValue(fastenerNode, "RevisionName"));
        fastener.setRevisionIndex(XmlUtil.getSimpleNodeValue(fastenerNode, "RevisionIndex"));
        fastener.setRevisionFamilyId(XmlUtil.getSimpleNodeValue(fastenerNode, "RevisionFamily"));
        fastener.setMaturity(XmlUtil.getSimpleNodeValue(fastenerNode, "Maturity"));
        fastener.setLifecycle(XmlUtil.getSimpleNodeValue(fastenerNode, "Lifecycle"));
        fastener.setTimeCreated(XmlUtil.getSimpleNodeValue(fastenerNode, "TimeCreated"));
        fastener.setTimeModified(XmlUtil.getSimpleNodeValue(fastenerNode, "TimeModified"));
        fastener.setOwner(XmlUtil.getSimpleNodeValue(fastenerNode, "Owner"));
        fastener.setOrganization(XmlUtil.getSimpleNodeValue(fastenerNode, "Organization"));
        fastener.setProject(XmlUtil.getSimpleNodeValue(fastenerNode, "Project"));
        fastener.setSecurityLevel(XmlUtil.getSimpleNodeValue(fastenerNode, "SecurityLevel"));
    
        setCustomAttributes(fastener, fastenerNode);
        
        xpdmXml.getProductStructure().put(fastener);
        if (LOG.isTraceEnabled()) LOG.trace("added Fastener object " + fastener + " from document "+ fastenerNode.getOwnerDocument().hashCode());
      }
    }

  }

  /**
   * Rep3DAggr reads CADOrigin, xCADID, Owned and a single FileRef on top of the shared identity
   * and revision fields. No Instancing is read for it.
   */
  private void addRep3DAggrNodes(XpdmXml xpdmXml, Node[] rep3DAggrNodes) {
    for (Node rep3DAggrNode : rep3DAggrNodes) {
      String id = XmlUtil.getAttributeFromNode(rep3DAggrNode, "id");
      Rep3DAggr rep3D = xpdmXml.newXpdmXmlNode(Rep3DAggr.class, id);

      rep3D.setMappingType(XmlUtil.getAttributeFromNode(rep3DAggrNode, "mappingType"));
      rep3D.setUpdateFileMode(XmlUtil.getAttributeFromNode(rep3DAggrNode, "updateFileMode"));
      String cadOrigin = XmlUtil.getAttributeFromNode(rep3DAggrNode, "CADOrigin");
      if (!StringUtil.isNullOrEmpty(cadOrigin)) {
        rep3D.setCADOrigin(CADOrigin.fromValue(cadOrigin));
      }

      rep3D.setId(XmlUtil.getSimpleNodeValue(rep3DAggrNode, "ID"));
      rep3D.setDescription(XmlUtil.getSimpleNodeValue(rep3DAggrNode, "Description"));
      rep3D.setName(XmlUtil.getSimpleNodeValue(rep3DAggrNode, "Name"));
      String uniqueIdExternal = XmlUtil.getAttributeValueFromNode(rep3DAggrNode, "UniqueID", "External");
      rep3D.getUniqueId().setExternalId(uniqueIdExternal);
      rep3D.getUniqueId().setXid(XmlUtil.getAttributeValueFromNode(rep3DAggrNode, "UniqueID", "XID"));
      rep3D.getUniqueId().setLocationOfControl(XmlUtil.getAttributeValueFromNode(rep3DAggrNode, "UniqueID", "locationOfControl"));
      rep3D.getUniqueId().setPhysicalid(XmlUtil.getAttributeValueFromNode(rep3DAggrNode, "UniqueID", "PID"));
      rep3D.setRevisionName(XmlUtil.getSimpleNodeValue(rep3DAggrNode, "RevisionName"));
      rep3D.setRevisionIndex(XmlUtil.getSimpleNodeValue(rep3DAggrNode, "RevisionIndex"));
      rep3D.setRevisionFamilyId(XmlUtil.getSimpleNodeValue(rep3DAggrNode, "RevisionFamily"));
      rep3D.setMaturity(XmlUtil.getSimpleNodeValue(rep3DAggrNode, "Maturity"));
      rep3D.setLifecycle(XmlUtil.getSimpleNodeValue(rep3DAggrNode, "Lifecycle"));
      rep3D.setTimeCreated(XmlUtil.getSimpleNodeValue(rep3DAggrNode, "TimeCreated"));
      rep3D.setTimeModified(XmlUtil.getSimpleNodeValue(rep3DAggrNode, "TimeModified"));
      rep3D.setOwner(XmlUtil.getSimpleNodeValue(rep3DAggrNode, "Owner"));
      rep3D.setOrganization(XmlUtil.getSimpleNodeValue(rep3DAggrNode, "Organization"));
      rep3D.setProject(XmlUtil.getSimpleNodeValue(rep3DAggrNode, "Project"));
      rep3D.setSecurityLevel(XmlUtil.getSimpleNodeValue(rep3DAggrNode, "SecurityLevel"));
      rep3D.setXCadId(XmlUtil.getSimpleNodeValue(rep3DAggrNode, "xCADID"));
      
      setCustomAttributes(rep3D, rep3DAggrNode);

      rep3D.setOwned(XmlUtil.getSimpleNodeValue(rep3DAggrNode, "Owned"));

      String fileRef = XmlUtil.getSimpleNodeValue(rep3DAggrNode, "FileRef");
      if (!"".equals(fileRef)) {
        rep3D.setFileRef(xpdmXml.get(FileRef.class, fileRef));
      }

      xpdmXml.getProductStructure().put(rep3D);
      if (LOG.isTraceEnabled()) LOG.trace("added Rep3DAggr object " + rep3D + " from document "+rep3DAggrNode.getOwnerDocument().hashCode());
    }
  }

  /**
   * DrawingAggr reads updateFileMode, Owned and a single FileRef. Unlike Drawing it reads no
   * CADOrigin or xCADID.
   */
  private void addDrawingAggrNodes(XpdmXml xpdmXml, Node[] drawingAggrNodes) {
    for (Node drawingAggrNode : drawingAggrNodes) {
      String id = XmlUtil.getAttributeFromNode(drawingAggrNode, "id");
      DrawingAggr drawing = xpdmXml.newXpdmXmlNode(DrawingAggr.class, id);

      drawing.setMappingType(XmlUtil.getAttributeFromNode(drawingAggrNode, "mappingType"));
      drawing.setUpdateFileMode(XmlUtil.getAttributeFromNode(drawingAggrNode, "updateFileMode"));

      drawing.setId(XmlUtil.getSimpleNodeValue(drawingAggrNode, "ID"));
      drawing.setDescription(XmlUtil.getSimpleNodeValue(drawingAggrNode, "Description"));
      drawing.setName(XmlUtil.getSimpleNodeValue(drawingAggrNode, "Name"));
      String uniqueIdExternal = XmlUtil.getAttributeValueFromNode(drawingAggrNode, "UniqueID", "External");
      drawing.getUniqueId().setExternalId(uniqueIdExternal);
      drawing.getUniqueId().setXid(XmlUtil.getAttributeValueFromNode(drawingAggrNode, "UniqueID", "XID"));
      drawing.getUniqueId().setLocationOfControl(XmlUtil.getAttributeValueFromNode(drawingAggrNode, "UniqueID", "locationOfControl"));
      drawing.getUniqueId().setPhysicalid(XmlUtil.getAttributeValueFromNode(drawingAggrNode, "UniqueID", "PID"));
      drawing.setRevisionName(XmlUtil.getSimpleNodeValue(drawingAggrNode, "RevisionName"));
      drawing.setRevisionIndex(XmlUtil.getSimpleNodeValue(drawingAggrNode, "RevisionIndex"));
      drawing.setRevisionFamilyId(XmlUtil.getSimpleNodeValue(drawingAggrNode, "RevisionFamily"));
      drawing.setMaturity(XmlUtil.getSimpleNodeValue(drawingAggrNode, "Maturity"));
      drawing.setLifecycle(XmlUtil.getSimpleNodeValue(drawingAggrNode, "Lifecycle"));
      drawing.setTimeCreated(XmlUtil.getSimpleNodeValue(drawingAggrNode, "TimeCreated"));
      drawing.setTimeModified(XmlUtil.getSimpleNodeValue(drawingAggrNode, "TimeModified"));
      drawing.setOwner(XmlUtil.getSimpleNodeValue(drawingAggrNode, "Owner"));
      drawing.setOrganization(XmlUtil.getSimpleNodeValue(drawingAggrNode, "Organization"));
      drawing.setProject(XmlUtil.getSimpleNodeValue(drawingAggrNode, "Project"));
      drawing.setSecurityLevel(XmlUtil.getSimpleNodeValue(drawingAggrNode, "SecurityLevel"));

    setCustomAttributes(drawing, drawingAggrNode);
      
      drawing.setOwned(XmlUtil.getSimpleNodeValue(drawingAggrNode, "Owned"));

      String fileRef = XmlUtil.getSimpleNodeValue(drawingAggrNode, "FileRef");
      if (!"".equals(fileRef)) {
        drawing.setFileRef(xpdmXml.get(FileRef.class, fileRef));
      }

      xpdmXml.getProductStructure().put(drawing);
      if (LOG.isTraceEnabled()) LOG.trace("added DrawingAggr object " + drawing + " from document "+drawingAggrNode.getOwnerDocument().hashCode());
    }
  }

  /**
   * Reads file locations straight from the DOM without building a model. Unlike readFiles, it only
   * counts File elements directly under the XPDMXML root. The array holds one entry per matched
   * Location text node, so a Location without text adds nothing.
   */
  public String[] getFileLocations(Document xmlDocument) {
    NodeList nodeList = XmlUtil.getNodeList(xmlDocument, "/x:XPDMXML/x:File/x:Location/text()", xpdmXmlNsContext);
    String[] result = new String[nodeList.getLength()];
    for (int i=0; i<result.length; i++) {
      result[i] = nodeList.item(i).getNodeValue();
    }
    return result;
  }

  /**
   * Parses the file with XmlUtil, then builds the root description from the resulting DOM without
   * reading the rest of the document.
   */
  public String getRootDescribingString(File file, boolean withRootNames) throws ParserConfigurationException, SAXException, IOException {
    return getRootDescribingString(XmlUtil.readXmlDocument(file), withRootNames);
  }
  
  /**
   * Builds the description from the raw DOM. It starts with a count prefix only when there is more
   * than one root, then adds ID/RevisionIndex, optionally followed by -Name, for each root found,
   * joined by "_". Example: rootRefs="p1 p2", where p1 has ID A, revision 1, and p2 has ID B,
   * revision 2, gives "2_A/1_B/2". A single root p1 gives "A/1".
   */
  public String getRootDescribingString(Document xmlDocument, boolean withRootNames) {
    StringBuilder result = new StringBuilder();
    String delimiter = "_";
    try {
      String roots = XmlUtil.getString(xmlDocument, "/x:XPDMXML/x:ProductStructure/@rootRefs", xpdmXmlNsContext);
      if (StringUtil.isNullOrEmpty(roots)) {
        return EMPTY_NAME;
      }
      // If the split yields no entries, for example from a value made only of spaces that got past
      // the empty check, "none_" is appended, and dropping the trailing delimiter leaves "none".
      String[] rootRefs = roots.split(" ");
      if (rootRefs.length <= 0) {
        result.append("none");
        result.append(delimiter);
      } else if (rootRefs.length > 1) {
        result.append(rootRefs.length);
        result.append(delimiter);
      }
      for (int i=0; i<rootRefs.length; i++) {
        // Only Product elements directly under ProductStructure are searched, with the trimmed id
        // placed inside the XPath string literal. Only the first match is used, and an id with no
        // match adds nothing even though it was counted in the prefix.
        NodeList rootNodeList = XmlUtil.getNodeList(xmlDocument, "/x:XPDMXML/x:ProductStructure/x:Product[@id='"+rootRefs[i].trim()+"']", xpdmXmlNsContext);
        if (rootNodeList != null && rootNodeList.getLength() > 0) {
          Node rootNode = rootNodeList.item(0);
          result.append(XmlUtil.getSimpleNodeValue(rootNode, "ID"));
          result.append('/');
          result.append(XmlUtil.getSimpleNodeValue(rootNode, "RevisionIndex"));
          if (withRootNames) {
            result.append('-');
            result.append(XmlUtil.getSimpleNodeValue(rootNode, "Name"));
          }
          result.append(delimiter);
        }
      }
      // drop the trailing delimiter
      result.setLength(result.length()-delimiter.length());
    } catch (Exception e) {
      // Any exception is logged with its document's hash code. Whatever the builder holds at that
      // point is returned instead of the exception being thrown.
      LOG.warn("failed to get XPDMXML root information from document "+xmlDocument.hashCode(), e);
    }
    return result.toString();
  }
  
  /**
   * Builds the description from an already read model. Unlike the DOM version, it always starts
   * with the root count, even for a single root: one root with ID A and revision 1 gives "1_A/1".
   * With no roots the result is "none" and has no count.
   */
  public String getRootDescribingString(XpdmXml xpdmXml, boolean withRootNames) {
    StringBuilder result = new StringBuilder();
    String delimiter = "_";
    try {
      List<Product> roots = xpdmXml.getProductStructure().getRoots();
      if (roots.isEmpty()) {
        result.append("none");
      } else {
        result.append(roots.size());
        result.append(delimiter);

        // Roots appear in the order returned by getRoots, which follows the putRoot calls made
        // while rootRefs was read.
        for (Product root : roots) {
          result.append(root.getId());
          result.append('/');
          result.append(root.getRevisionIndex());
          if (withRootNames) {
            result.append("-" + root.getName());
          }
          result.append(delimiter);
        }
        result.setLength(result.length()-delimiter.length());
        // Only shrinks the builder's spare capacity; the text returned below is unchanged.
        result.trimToSize();
      }
    } catch (Exception e) {
      LOG.warn("failed to get XPDMXML root information from "+xpdmXml, e);
    }
    return result.toString();
  }
  
  /**
   * Property elements can appear directly under the object element or grouped inside Properties
   * children. Both forms are passed to setCustomAttribute in the same way, direct children first
   * and then each Properties group in document order.
   */
  private void setCustomAttributes(XpdmBaseObject object,Node objectNode){
    
    Node[] propertyNodes = XmlUtil.getTypedChildren(objectNode, "Property");
    for (Node propertyNode:propertyNodes){
      setCustomAttribute(object, propertyNode);
    }
    
    Node[] propertiesNodes =  XmlUtil.getTypedChildren(objectNode, "Properties");
    
    for (Node propertiesNode : propertiesNodes){
      Node[] properties = XmlUtil.getTypedChildren(propertiesNode, "Property");
      for(Node propertyNode:properties){
        setCustomAttribute(object, propertyNode);
      }
    }
  }
  
  /**
   * Stores one property under its name attribute, together with its type attribute, which is also
   * passed to set. For list types, every Value child is collected and joined into one string. For
   * any other type, the single Value text is used as it is.
   */
  private void setCustomAttribute(XpdmBaseObject object, Node propertyNode) {
    String propertyName = XmlUtil.getAttributeFromNode(propertyNode, "name");
    String type = XmlUtil.getAttributeFromNode(propertyNode, "type");

    String propertyValueString = null;
    if (customAttributeHandler.isListType(type)) {
      // list values are joined into a single slot list value
      String[] propertyValues = XmlUtil.getSimpleNodeValues(propertyNode,"Value");
      // A temporary object created for each list property and thrown away afterwards. Appending
      // the values to its slot list and reading the slot back is what turns the Value array into
      // one string in the slot-list form.
      ObjMgrObject object2 = new ObjMgrObject("CONVERT");
      for (int i = 0; i < propertyValues.length; i++) {
        object2.appendToSlotList("CONVERT_SLOTLIST", propertyValues[i]);
      }
      propertyValueString = object2.getSlotValue("CONVERT_SLOTLIST");
    } else {
      propertyValueString = XmlUtil.getSimpleNodeValue(propertyNode, "Value");
    }
    
    object.getCustomAttrs().set(propertyName, propertyValueString, type);
  }  
  
}
