/*
 * Holds one XPDMXML document in memory: a JAXB-mapped root with three top-level sections, a
 * registry of ID-bearing nodes keyed by internal ID, and a map of info-header entries. The
 * constructor builds all three sections and gives each a back-link to this instance. The
 * newXpdmXmlNode factory methods create a node, give it an internal ID and set its back-link, but
 * do not register it. A node becomes reachable through get, getAll and remove only after put has
 * been called for it. The ID generator checks the registry, so generated IDs avoid only nodes
 * already put.
 */
package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Field access binds the annotated fields directly, so the getters below play no part in
 * marshalling; an empty propOrder leaves the element order unspecified.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XPDMXML", propOrder = { })
public class XpdmXml {
	
	private static final Logger LOG = LogManager.getLogger(XpdmXml.class);
	
	// Generated internal IDs are this prefix followed by a counter, e.g. "ID_0", "ID_1".
	private static final String INTERNAL_ID_PREFIX = "ID_";
	
	public static final String XCI_STRUCTURE_ID = "XCIStructureId";
	public static final String XCI_STRUCTURE_NAME = "XCIStructureName";
	
	public static final String XPDMXML = "XPDMXML";
	
	// XML namespace URI of the XPDMXML format; like the other constants here it is a fixed name or
	// value used when reading or writing documents.
	public static final String XPDMXML_NAMESPACE = "http://www.3ds.com/xsd/XPDMXML";
	
	public static final String ELEMENT_PRODUCT_STRUCTURE = "ProductStructure";
	public static final String ELEMENT_MULTI_STRUCTURE = "MultiStructure";
	public static final String ELEMENT_LIST_OF_OBJECT_BASE = "ListOfObjectBase";
	
	public static final String ELEMENT_PRODUCT = "Product";
	public static final String ELEMENT_PRODUCT_INST = "ProductInst";
	public static final String ELEMENT_DRAWING_AGGR = "DrawingAggr";
	public static final String ELEMENT_DRAWING = "Drawing";
	public static final String ELEMENT_DRAWING_INST = "DrawingInst";
	public static final String ELEMENT_REP3D_AGGR = "Rep3DAggr";
	public static final String ELEMENT_REP3D = "Rep3D";
	public static final String ELEMENT_REP3D_INST = "Rep3DInst";
	public static final String ELEMENT_FASTENER = "Fastener";
	public static final String ELEMENT_FASTENER_INST = "FastenerInst";
	
    public static final String ELEMENT_INFO_HEADER = "InfoHeader";
    public static final String ELEMENT_INFO = "Info";

    // Two constants share the text "WithFiles": one names an element and the other an info option.
    public static final String ELEMENT_INFO_WITH_FILES = "WithFiles";
    public static final String INFO_OPTION_WITH_FILES = "WithFiles";
    // Allowed values of the WithFiles option.
    public static final String INFO_VALUE_WITH_FILES_IF_MODIFIED = "IfModified";
    public static final String INFO_VALUE_WITH_FILES_NO = "No";
    public static final String INFO_VALUE_WITH_FILES_YES = "Yes";
    
    public static final String ELEMENT_ID = "ID";
	public static final String ELEMENT_NAME = "Name";
	public static final String ELEMENT_UNIQUE_ID = "UniqueID";
	public static final String ELEMENT_DESCRIPTION = "Description";
	public static final String ELEMENT_REVISION_INDEX = "RevisionIndex";
	public static final String ELEMENT_REVISION_FAMILY = "RevisionFamily";
	public static final String ELEMENT_REVISION_NAME = "RevisionName";
	public static final String ELEMENT_MATURITY = "Maturity";
	public static final String ELEMENT_LIFECYCLE = "Lifecycle";
	public static final String ELEMENT_TIME_CREATED = "TimeCreated";
	public static final String ELEMENT_TIME_MODIFIED = "TimeModified";
	public static final String ELEMENT_OWNER = "Owner";
	public static final String ELEMENT_ORGANIZATION = "Organization";
	public static final String ELEMENT_PROJECT = "Project";
	public static final String ELEMENT_SECURITY_LEVEL = "SecurityLevel";
	public static final String ELEMENT_OWNED = "Owned";
	
	public static final String ELEMENT_INSTANCING = "Instancing";
	
	public static final String ELEMENT_FILE = "File";
	public static final String ELEMENT_FILE_REF = "FileRef";
	
	public static final String ELEMENT_REL_TRANS_3D = "RelativeTransformation3D";
	public static final String ELEMENT_ROTATION3D = "Rotation3D";
	public static final String ELEMENT_TRANSLATION3D = "Translation3D";
	
	public static final String ELEMENT_PROPERTY = "Property";
	public static final String ELEMENT_PROPERTIES = "Properties";
	public static final String ELEMENT_VALUE = "Value";
	public static final String ELEMENT_LOCATION = "Location";
	public static final String ELEMENT_FORMAT = "Format";
	public static final String ELEMENT_RELATIVE_POSITION = "RelativePosition";
	public static final String ELEMENT_STACKING = "Stacking";
	public static final String ELEMENT_FASTENER_PART_REF = "FastenPartRef";

    // path mapping
    public static final String ELEMENT_PATH_ITEM = "PathItem";

    // child order
    public static final String ELEMENT_CHILD_ORDER = "ChildOrder";

    // effectivities
    public static final String ELEMENT_EFFECTIVITY_VARIANT = "EffectivityVariant";
    public static final String ELEMENT_EFFECTIVITY_EVOLUTION = "EffectivityEvolution";
    public static final String ELEMENT_CONDITION = "Condition";

    // effectivity variants
    public static final String ELEMENT_MODEL_REF = "ModelRef";
    public static final String ELEMENT_VARIANT_FEATURE_CONDITION = "VariantFeatureCondition";
    public static final String ELEMENT_FEATURE_REF = "FeatureRef";

    public static final String ELEMENT_OPTION_REF = "OptionRef";
    public static final String ELEMENT_AND_VARIANT = "AND_Variant";
    public static final String ELEMENT_OR_VARIANT = "OR_Variant";
    public static final String ELEMENT_NOT_VARIANT = "NOT_Variant";
    public static final String ELEMENT_TRUE_VARIANT = "TRUE_Variant";
    public static final String ELEMENT_FALSE_VARIANT = "FALSE_Variant";

    // effectivity evolutions
    public static final String ELEMENT_EVOLUTION_DATE_CONDITION = "EvolutionDateCondition";
    public static final String ELEMENT_INTERVAL = "Interval";
    public static final String ELEMENT_START_DATE = "StartDate";
    public static final String ELEMENT_END_DATE = "EndDate";

    // relation
    public static final String ELEMENT_XCADID = "xCADID";
    public static final String ELEMENT_CADRELATIONSHIP = "CADRelationship";
    public static final String ELEMENT_FROM = "From";
    public static final String ELEMENT_TO = "To";
    
    public static final String ELEMENT_CAD_ORIGIN = "CADOrigin";

    public static final String ELEMENT_LINK_TYPE = "LinkType";

    // attributes
	public static final String ATTRIBUTE_ID = "id";
    // Attribute names as they appear in the XML; their spelling and case must match the format
    // exactly.
    public static final String ATTRIBUTE_MAPPINGTYPE = "mappingType";
	public static final String ATTRIBUTE_PRODUCTTYPE = "productType";
    public static final String ATTRIBUTE_RECONCILIATION_MODE = "ReconciliationMode";
    public static final String ATTRIBUTE_CATIA_V5_COMPONENT_NAME = "CatiaV5ComponentName";

	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_VALUE = "value";
	public static final String ATTRIBUTE_TYPE = "type";
	
	public static final String ATTRIBUTE_EXTERNAL = "External";
	public static final String ATTRIBUTE_XID = "XID";
	public static final String ATTRIBUTE_LOCATION_OF_CONTROL = "locationOfControl";
	public static final String ATTRIBUTE_PHYSICALID = "PID";

	public static final String ATTRIBUTE_GEOMETRY_TYPE = "geometryType";
	public static final String ATTRIBUTE_UPDATE_CHILD_MODE = "updateChildMode";
	public static final String ATTRIBUTE_UPDATE_FILE_MODE = "updateFileMode";
	
	public static final String ATTRIBUTE_ROOTREFS = "rootRefs";

	public static final String ATTRIBUTE_DIAMETER = "diameter";
	public static final String ATTRIBUTE_THICKNESS = "thickness";
	public static final String ATTRIBUTE_HEIGHT = "height";

	public static final String ATTRIBUTE_N = "N";
	public static final String ATTRIBUTE_R = "R";

    public static final String ATTRIBUTE_CAD_ORIGIN = "CADOrigin";

    // variants
    public static final String ELEMENT_VARIANT_FEATURE = "Feature";
    public static final String ELEMENT_VARIANT_AND = "AND";
    public static final String ELEMENT_VARIANT_OR = "OR";
    public static final String ELEMENT_VARIANT_NOT = "NOT";

    public static final String ATTRIBUTE_VARIANT_TYPE = "Type";
    public static final String ATTRIBUTE_VARIANT_NAME = "Name";
	
	// Fixed attribute or property values compared against or written into the XML.
	public static final String VALUE_VUSAGE = "V_usage";
	public static final String VALUE_3DPART = "3DPart";
	public static final String VALUE_3DSHAPE = "3DShape";
	public static final String VALUE_IGNORE_EXISTING_NOT_PROVIDED = "IgnoreExistingNotProvided";
	public static final String VALUE_REMOVE_EXISTING_NOT_PROVIDED = "RemoveExistingNotProvided";
	public static final String VALUE_XPDM_MASTER = "xPDMMaster";
	
	public static final String ELEMENT_DOCUMENT = "Document";
	public static final String ELEMENT_GENERIC_DOCUMENT = "GenericDocument";
	public static final String ELEMENT_DOCUMENT_REFERENCE_RELATIONSHIP = "DocumentReferenceRelationship";

	public static final String ELEMENT_TITLE = "Title";
	public static final String ELEMENT_LANGUAGE = "Language";
	public static final String ELEMENT_ORIGINATOR = "Originator";
	public static final String ELEMENT_APPROVER = "Approver";
	public static final String ELEMENT_CREATED_ON = "CreatedOn";

	// Info-header key read by getInfoHeaderSourceObjectExternalID.
	public static final String SOURCE_OBJECT_EXTERNAL_ID = "SourceObjectExternalID";

	// Info-header key read by isCompletionTypeExpand.
	public static final String COMPLETION_TYPE = "CompletionType";
	
	public static final String PROPERTY_FORMAT_DOC_UIDS = "FORMAT_DOC_UIDS";
	public static final String PROPERTY_XCI_MATRIX_INCOMPLETE = "XCI_MatrixIncomplete";
	public static final String PROPERTY_XCI_FILE_INCOMPLETE = "XCI_FileIncomplete";
	public static final String PROPERTY_VPLMTYP = "VPLMtyp";
	public static final String PROPERTY_TDX_WS_ID = "TdxWsId";
	public static final String PROPERTY_STEP_EXPORT_PDM_PART_ID = "StepExportPdmPartId";
	
	public static final String PROPERTY_MINOR_REVISION = "MinorRevision";
	public static final String PROPERTY_MAJOR_REVISION = "MajorRevision";
	public static final String PROPERTY_REVISION = "Revision";

	public static final String PROPERTY_ADDITIONAL_INSTANCE_DATA = "ADDITIONAL_INSTANCE_DATA";
	
	public static final String LOC_3DEXPERIENCE = "V6";
	public static final String LOC_XPDM = "XPDM";
	public static final String LOC_UNKNOWN = "Unknown";
	
	// XPG postprocess steps
	public static final String XPG_POSTPROCESS_XCI_CHECKADDRELATION = "XCI_CHECKADDRELATION";
	

	// --- instance stuff ---

	private final Map<String,XpdmIdObject> children = new HashMap<String,XpdmIdObject>();

	// The constructor assigns all three section fields, so an instance built by this class never
	// has them null, even though the XML may omit them.
	@XmlElement(name = ELEMENT_PRODUCT_STRUCTURE, required = false)
	private final ProductStructure productStructure;

	@XmlElement(name = ELEMENT_MULTI_STRUCTURE, required = false)
	private final MultiStructure multiStructure;

	@XmlElement(name = ELEMENT_LIST_OF_OBJECT_BASE, required = false)
	private final ListOfObjectBase listOfObjectBase;

	// not mapped directly, put for easier access
	private final Map<String,String> infoHeaderMap = new HashMap<String,String>();

	
	// Static factory; returns a new document whose three sections are already created and linked.
	public static XpdmXml newXpdmXml() {
		return new XpdmXml();
	}
	
	// Each section receives a back-link to this instance; this is set right after creation so the
	// sections can reach the shared registry.
	protected XpdmXml() {
		this.productStructure = new ProductStructure();
		this.productStructure.setXpdmXml(this);
		
		this.multiStructure = new MultiStructure();
		this.multiStructure.setXpdmXml(this);
		
		this.listOfObjectBase = new ListOfObjectBase();
		this.listOfObjectBase.setXpdmXml(this);
	}
	
	
	// Counter behind getFreshInternalId; it only ever grows and never reuses a number until it
	// wraps.
	private int nextIdNum = 0;
	
	// Builds "ID_" plus the counter and retries until the candidate is not a registered key; e.g.
	// with ID_0 and ID_1 registered and the counter at 0 it returns "ID_2" and leaves the counter
	// at 3.
	private String getFreshInternalId() {
		String newId;
		do {
			newId = INTERNAL_ID_PREFIX + nextIdNum;
			// Wrapping to 0 keeps the counter from overflowing to a negative number, which would
			// produce IDs like "ID_-2147483648".
			if ( nextIdNum == Integer.MAX_VALUE ) {
				nextIdNum = 0;
			} else {
				nextIdNum++;
			}
		} while ( children.containsKey(newId) );
		return newId;	
	}

	// Registers a node under its current internal ID and first adopts it by setting its back-link
	// to this document. Putting the same object again is harmless. A different object with the
	// same ID causes an IllegalStateException.
	public void put(XpdmIdObject node) {
		if ( node.getXpdmXml() != this ) {
			if ( node.getXpdmXml() != null ) {
				// Only a move from another document is logged; a node with no document yet is
				// adopted silently.
				LOG.debug("migrating XPDMXML object " + node + " from " + node.getXpdmXml() + " to " + this);
			}
			node.setXpdmXml(this);
		}
		// HashMap.put returns the previous value, so the duplicate check costs no extra lookup.
		XpdmIdObject oldNode = children.put(node.getInternalId(), node);
		// On a clash the earlier node is put back and the call fails, but the new node's back-link
		// has already been changed to this document.
		if ( (oldNode != null) && (oldNode != node) ) {
			// restore the previous mapping
			children.put(oldNode.getInternalId(), oldNode);
			// throw an exception naming the object already holding the ID
			throw new IllegalStateException("internal ID '" + oldNode.getInternalId() + "' already in use by " + oldNode);
		}
	}
	
	// The cast selects the XpdmIdObject overload; without it the call would resolve to this method
	// again and recurse.
	public void put(FileRef node) {
		put((XpdmIdObject)node);
	}
	
	// Returns null when no node is registered under the ID.
	public XpdmIdObject get(String id) {
		return children.get(id);
	}
	
	// Returns null both for an unknown ID (logged at debug) and for a node of the wrong type
	// (logged as a warning). isAssignableFrom lets a subclass instance satisfy a superclass
	// request.
	public <T extends XpdmIdObject> T get(Class<T> nodeClass, String id) {
		
		XpdmIdObject entry = children.get(id);
		
		if ( entry != null ) {
			if ( nodeClass.isAssignableFrom(entry.getClass()) ) {
				@SuppressWarnings("unchecked")
				T result = (T)entry;
				return result;
			} else {
				LOG.warn("XPDMXML child " + entry + " is not a " + nodeClass.getSimpleName() + " - will not be returned");
			}
		} else {
			LOG.debug("no XPDMXML child with id '" + id + "' for " + nodeClass.getSimpleName());
		}
		return null;	
	}

	// Returns a new list of every registered node whose class is nodeClass or a subclass. The list
	// is empty when none match, and its order follows HashMap iteration, not insertion.
	public <T extends XpdmIdObject> List<T> getAll(Class<T> nodeClass) {
		
		List<T> result = new ArrayList<T>();

		for ( XpdmIdObject o: children.values() ) {
			if ( nodeClass.isAssignableFrom(o.getClass()) ) {
				@SuppressWarnings("unchecked")
				T n = (T)o;
				result.add(n);
			}
		}
		
		return result;
	}
	
	// Passing the base type matches every registered node.
	public List<XpdmIdObject> getAll() {
		return getAll(XpdmIdObject.class);
	}
	
	public int size() {
		return children.size();
	}
	
	// Removes whatever node is registered under o's internal ID, which may be a different object
	// than o, and returns it, or null if the ID is not registered.
	public <T extends XpdmIdObject> T remove(T o) {
		@SuppressWarnings("unchecked")
		T result = (T)(children.remove(o.getInternalId()));
		return result;
	}

	// True only when the CompletionType header exists and starts with "Expand=" case-sensitively;
	// "Expand=1" gives true, while "expand=1" or a missing entry gives false.
	public boolean isCompletionTypeExpand() {
		String value = infoHeaderMap.get(COMPLETION_TYPE);
		return (value != null) && value.startsWith("Expand=");
	}

	// Returns null when the header has no such entry.
	public String getInfoHeaderSourceObjectExternalID() {
		return infoHeaderMap.get(SOURCE_OBJECT_EXTERNAL_ID);
	}


	public ProductStructure getProductStructure() {
		return productStructure;
	}

	public MultiStructure getMultiStructure() {
		return multiStructure;
	}

	public ListOfObjectBase getListOfObjectBase() {
		return listOfObjectBase;
	}

	// Returns the live map, so changes made by the caller change this document's header.
	public Map<String, String> getInfoHeader() {
		return infoHeaderMap;
	}
	
	// Adds all given entries; a key that is already present is overwritten by the new value.
	public void putInfoHeader(Map<String, String> newHeaderEntries) {
		infoHeaderMap.putAll(newHeaderEntries);
	}


	// A null preferred ID makes the node get a freshly generated ID.
	protected <T extends XpdmIdObject> T newXpdmXmlNode(Class<T> nodeClass) {
		return newXpdmXmlNode(nodeClass, null);
	}

	// Instantiates nodeClass through its no-argument constructor, reachable only if accessible
	// here. It sets the ID and back-link but does not register the node; call put for that. A
	// preferred ID is used as given, without checking the registry. Any reflection failure is
	// logged and rethrown as IllegalArgumentException.
	public <T extends XpdmIdObject> T newXpdmXmlNode(Class<T> nodeClass, String preferredId) {
		try {
			XpdmIdObject node = nodeClass.getDeclaredConstructor().newInstance();
			if ( node instanceof XpdmIdObject ) {
				if ( preferredId != null ) {
					node.setInternalId(preferredId);
				} else {
					node.setInternalId(getFreshInternalId());
				}
				node.setXpdmXml(this);
			}
			@SuppressWarnings("unchecked")
			T result = (T)node;
			return result;
			
		} catch (Exception e) {
			String msg = "cannot create " + nodeClass + " as XPDMXML node!";
			LOG.error(msg, e);
			throw new IllegalArgumentException(msg, e);
		}
	}

	// Each typed factory below returns a new, unregistered node of its type with a freshly
	// generated internal ID.
	public Product newProduct() {
		return newXpdmXmlNode(Product.class);
	}

	public ProductInst newProductInst() {
		return newXpdmXmlNode(ProductInst.class);
	}

	public Rep3DInst newRep3DInst() {
		return newXpdmXmlNode(Rep3DInst.class);
	}

	public DrawingInst newDrawingInst() {
		return newXpdmXmlNode(DrawingInst.class);
	}

	public Rep3D newRep3D() {
		return newXpdmXmlNode(Rep3D.class);
	}

	public Drawing newDrawing() {
		return newXpdmXmlNode(Drawing.class);
	}

	public Rep3DAggr newRep3DAggr() {
		return newXpdmXmlNode(Rep3DAggr.class);
	}

	public DrawingAggr newDrawingAggr() {
		return newXpdmXmlNode(DrawingAggr.class);
	}

	public Document newDocument() {
		return newXpdmXmlNode(Document.class);
	}

	public GenericDocument newGenericDocument() {
		return newXpdmXmlNode(GenericDocument.class);
	}

	public DocumentReferenceRelationship newDocumentReferenceRelationship() {
		return newXpdmXmlNode(DocumentReferenceRelationship.class);
	}

	public CADRelationship newCADRelationship() {
		return newXpdmXmlNode(CADRelationship.class);
	}

	public FileRef newFileRef() {
		return newXpdmXmlNode(FileRef.class);
	}

	// The class name plus hash code distinguishes document instances in log messages such as the
	// migration note in put.
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "(" + this.hashCode() + ")";
	}

}
