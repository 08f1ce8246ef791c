/*
 * Handles the XpgPostProcessCheckImport request. It parses the request XML into XpdmElement
 * objects, each holding its V6Element children, then walks them inside a new POSTPROCESS operation
 * context. For each element it adds warnings and V6ObjectTypeState to a text report, counts the
 * element by xpdm type and file extension, and stores identifier data through the transaction
 * context's adapters. The XCIStructureId from the InfoHeader selects both the Report and the
 * operation context, so the header is read first. The outcome goes to the Report, the log, the
 * context status and the servlet response.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.service.Activity;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.service.OperationContextManager;
import com.caltelix.xci.service.Status;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.XmlServletException;
import com.caltelix.xci.xtgw.Report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no instance fields; each handle call builds its own element list, counters, report text
 * and operation context.
 */
public class XpgPostProcessCheckImportHandler implements IXmlServletRequestHandler {

	/**
	 * Returned by getRequestName and used as the suffix of the customization type.
	 */
	private static final String REQUEST_NAME = "XpgPostProcessCheckImport";

	private static final String EXCHANGE_PARAMETERS_NODE_NAME = "ExchangeParameters";

	private static final String EXCHANGE_PARAMETER_NODE_NAME = "ExchangeParameter";

	/**
	 * Looked up with getElementsByTagName, so XPDMElement nodes at any depth below the request
	 * element are collected, not only direct children.
	 */
	private static final String XPDM_ELEMENT_NODE_NAME = "XPDMElement";

	private static final String V6_ELEMENT_NODE_NAME = "V6Element";

	private static final String INFO_HEADER_NODE_NAME = "InfoHeader";

	private static final String INFO_NODE_NAME = "Info";

	private static final String IDENT_ATTR_SET_NODE_NAME = "IdentAttrSet";

	private static final String FILE_NODE_NAME = "File";

	private static final String ATTRIBUTE_NODE_NAME = "Attribute";

	private static final String MESSAGE_NODE_NAME = "Message";

	private static final String WARNING_NODE_NAME = "Warning";

	private static final String NAME_ATTRIBUTE = "name";

	private static final String VALUE_ATTRIBUTE = "value";

	private static final String TYPE_ATTRIBUTE = "type";

	private static final String CORE_TYPE_ATTRIBUTE = "coreType";

	private static final String XPDM_TYPE_ATTRIBUTE = "xpdmType";

	/**
	 * Read only on ProductInst elements; a value equal to SUCCESS, ignoring case, counts as a
	 * successful repair, and any other value counts as a failure.
	 */
	private static final String REPAIR_INSTANCE = "repairInstance";

	private static final String REPAIR_INSTANCE_SUCCESS = "SUCCESS";

	private static final String ID_ATTRIBUTE = "id";

	private static final String UNIQUE_ID_ATTRIBUTE = "UniqueID";

	private static final String XPDM_MAPPED_ATTRIBUTE = "xpdmMapped";

	private static final String V6_OBJECT_TYPE_STATE_ATTRIBUTE = "V6ObjectTypeState";

	/**
	 * Ok and Unchecked, compared ignoring case, are the only states that add nothing to the
	 * report; NotOk can also fail the check, and any other value, including an empty one, only
	 * marks issues.
	 */
	private static final String V6_OBJECT_TYPE_STATE_OK = "Ok";

	private static final String V6_OBJECT_TYPE_STATE_NOT_OK = "NotOk";

	private static final String V6_OBJECT_TYPE_STATE_UNCHECKED = "Unchecked";

	/**
	 * Keys into a V6Element's attribute map; Identifier also labels warning lines in the report.
	 */
	private static final String V6_MAJORVERSION_ATTRIBUTE_NAME = "MajorVersion";
	private static final String V6_ID_ATTRIBUTE_NAME = "Identifier";
	private static final String V6_MINORVERSION_ATTRIBUTE_NAME = "MinorVersion";

	/**
	 * Compared exactly and case-sensitively by the V6Element predicates, so a coreType can match
	 * at most one of these four.
	 */
	private static final String V6_CORE_REFERENCE = "PLMCoreReference";

	private static final String V6_CORE_INSTANCE = "PLMCoreInstance";

	private static final String V6_CORE_REP_REFERENCE = "PLMCoreRepReference";

	private static final String V6_CORE_REP_INSTANCE = "PLMCoreRepInstance";

	/**
	 * The same text serves as the XML name attribute and as the V6 name attribute read for
	 * document-type elements.
	 */
	private static final String V6_NAME_ATTRIBUTE_NAME = "name";
	private static final String V6_REVISION_ATTRIBUTE_NAME = "revision";

	private static final Logger LOG = LogManager.getLogger(XpgPostProcessCheckImportHandler.class);

	/**
	 * Holds one IdentAttrSet taken from a V6Element node: its type, its coreType and a
	 * name-to-value map of its Attribute children.
	 */
	private static class V6Element
	{
		V6Element(String type, String coreType) {
			this.type = type;
			// When coreType is absent the field stays null, so every isCore predicate returns
			// false and isEmptyV6Type returns true.
			if(coreType != null)
				this.coreType = coreType;
		}

		void addAttribute(String name, String value)
		{
			attributes.put(name, value);
		}

		Set<String> getAttributeNames()
		{
			return attributes.keySet();
		}

		String getAttribute(String name)
		{
			return attributes.get(name);
		}

		@Override
		public String toString()
		{
			// for log
			return "V6Element Type [" + type + "]" + (attributes.isEmpty() ? "" : " " + attributes);
		}

		String type = null;
		String coreType = null;

		/**
		 * A later Attribute with the same name replaces the earlier value, and the debug dump
		 * lists attributes in no fixed order because this is a HashMap.
		 */
		Map<String,String> attributes = new HashMap<>();

		public String getType() {
			return type;
		}

		public boolean isCoreReference() {
			return coreType != null && coreType.equals(V6_CORE_REFERENCE);
		}

		public boolean isCoreRepReference() {
			return coreType != null && coreType.equals(V6_CORE_REP_REFERENCE);
		}

		public boolean isCoreInstance() {
			return coreType != null && coreType.equals(V6_CORE_INSTANCE);
		}

		public boolean isCoreRepInstance() {
			return coreType != null && coreType.equals(V6_CORE_REP_INSTANCE);
		}

		/**
		 * True for a null or empty coreType; handle stores such an element only when its
		 * XpdmElement is a Document or GenericDocument.
		 */
		public boolean isEmptyV6Type() {
			return StringUtil.isNullOrEmpty(coreType);
		}
	}

	/**
	 * Holds one XPDMElement node: identifying attributes fixed at construction, plus the file
	 * name, messages, warnings, repair result and accepted V6Element children that
	 * readXpdmElements fills in afterwards.
	 */
	private static class XpdmElement
	{
		XpdmElement(String id, String uid, String xpdmMapped, String v6ObjState, String type)
		{
			// Null attributes become empty strings, so the comparisons in handle never see null; a
			// missing xpdmType matches none of the type checks and the element is counted nowhere.
			this.id = id == null ? "" : id;
			this.uniqueID = uid == null ? "" : uid;
			// Only the text TRUE in any letter case sets the flag; null or anything else gives
			// false.
			this.bXpdmMapped = xpdmMapped != null && xpdmMapped.equalsIgnoreCase("TRUE");
			this.v6ObjectTypeState = v6ObjState == null ? "" : v6ObjState;
			this.xpdmType = type == null ? "" : type;
		}

		final String id;
		final String uniqueID;
		final boolean bXpdmMapped;
		final String v6ObjectTypeState;
		final String xpdmType;

		String fileName;

		/**
		 * Has three states: null when the element is not a ProductInst or has no repairInstance
		 * attribute, true for SUCCESS, and false otherwise. Only false is reported as an issue.
		 */
		Boolean repairInstance=null;

		final List<V6Element> v6Elements = new ArrayList<>();

		final List<String> messages = new ArrayList<>();

		final List<String> warnings = new ArrayList<>();

		public void addV6Element(V6Element v6Element) {
			v6Elements.add(v6Element);
		}

		public List<V6Element> getV6Elements() {
			return v6Elements;
		}

		public void addMessage(String message)
		{
			messages.add(message);
		}

		public List<String> getMessages()
		{
			return messages;
		}

		public void addWarning(String warning)
		{
			warnings.add(warning);
		}

		public List<String> getWarnings()
		{
			return warnings;
		}

		/**
		 * Warnings are left out here because handle writes them into the report on their own
		 * lines.
		 */
		@Override
		public String toString()
		{
			// for log
			return "XpdmElement UniqueId [" + uniqueID + "] id [" + id + "] xpdmMapped ["+ bXpdmMapped +"] v6ObjectTypeState[" + v6ObjectTypeState + "] xpdmType[" + xpdmType + "]"
					+ (fileName == null ? "" : " fileName[" + fileName + "]")
					+ (repairInstance == null ? "" : " repairInstanceSuccess[" + repairInstance + "]")
					+ (v6Elements.isEmpty() ? "" : v6Elements)
					+ (messages.isEmpty() ? "" : " " +  messages);
		}

		public void setFileName(String name) {
			this.fileName = name;
		}

		public void setRepairInstanceSuccess(boolean success) {
			this.repairInstance = success;

		}

		public String getFileName() {
			return fileName;
		}

		/**
		 * Type names are compared exactly and case-sensitively, so a differently spelled type
		 * falls through every branch in handle.
		 */
		public boolean isProductType() {
			return xpdmType.equals("Product");
		}

		public boolean isProductInstType() {
			return xpdmType.equals("ProductInst");
		}

		public boolean isDrawingInstType() {
			return xpdmType.equals("DrawingInst");
		}

		public boolean isRep3DType() {
			return xpdmType.equals("Rep3D") || xpdmType.equals("Rep3DAggr");
		}

		public boolean isDrawingType() {
			return xpdmType.equals("Drawing") || xpdmType.equals("DrawingAggr");
		}

		public boolean isDocumentType() {
			return xpdmType.equals("Document") || xpdmType.equals("GenericDocument");
		}

		/**
		 * A null fileName matches no file type. Rep3D and Drawing elements without a File child
		 * reach these checks in handle.
		 */
		public boolean isCATPartFileType() {
			// Lower-casing with Locale.US makes the check independent of the default locale; for
			// example "A.CATPart" matches.
			return fileName != null && fileName.toLowerCase(Locale.US).endsWith(".catpart");
		}

		public boolean isModelFileType() {
			return fileName != null && fileName.toLowerCase(Locale.US).endsWith(".model");
		}

		public boolean isCATDrawingFileType() {
			return fileName != null && fileName.toLowerCase(Locale.US).endsWith(".catdrawing");
		}

		public String getUniqueId() {
			return uniqueID;
		}

		public String getV6ObjectTypeState()
		{
			return v6ObjectTypeState;
		}
	}

	@Override
	public void handle(final Request request) throws XmlServletException
	{
		// PowerBy counts as enabled only when the setting object exists and reports itself
		// enabled. It only decides whether NotOk DrawingInst elements fail the check.
		boolean postProcessPowerBy = Settings.admin().getEnovia().getImportPowerBy() != null && Settings.admin().getEnovia().getImportPowerBy().isEnabled();

		Element requestXmlElement = request.getRequestElement();

		// The id is null when there is no InfoHeader or no Info named XCIStructureId; the report
		// is checked for null before each use below.
		String xciStructureId = readInfoHeader(requestXmlElement).get("XCIStructureId");
		Report report = Report.getReportForStructureId(xciStructureId);

		// Parsing runs before the try block, so exceptions thrown here are not turned into the
		// 01080 response by the catch below.
		List<XpdmElement> v6Elements = readXpdmElements(requestXmlElement);
		// The context is closed when the block ends, normally or by exception, before the catch
		// runs; the catch sets no context status.
		try (OperationContext ctx = OperationContextManager.get().createNewOperation(Activity.POSTPROCESS, xciStructureId))
		{
			ctx.setStatus(Status.RUNNING);

			// The guard means the per-element strings are built only when debug logging is
			// enabled.
			if (LOG.isDebugEnabled())
			{
				LOG.debug("Dumping XpdmElement objects");
				for (XpdmElement xpdmElement : v6Elements)
				{
					LOG.debug(xpdmElement);

					List<V6Element> elements = xpdmElement.getV6Elements();
					LOG.debug("Dumping V6Element objects");
					for (V6Element v6Element : elements)
					{
						LOG.debug(v6Element);

						for(String name : v6Element.getAttributeNames())
						{
							LOG.debug(name + " [" + v6Element.getAttribute(name) + "]");
						}
					}
				}
			}

			// The counters feed only the info-level summary and never affect the outcome.
			int countProduct = 0;
			int countCATProduct = 0;
			int countProductInst = 0;
			int countCATPart = 0;
			int countModel = 0;
			int countOtherV6DocumentAsRep3d = 0;
			int countDrawing = 0;
			int countDocument = 0;			

			// bOk decides the response and the context status, while bHaveIssues decides only the
			// report wording. An element with warnings but state Ok therefore gives a NOT
			// successful report with an OK response.
			boolean bOk = true;
			boolean bHaveIssues = false;
			StringBuilder sb = new StringBuilder();
			sb.append(" 3DEXPERIENCE postprocessing report:");
			for (XpdmElement xpdmElement : v6Elements)
			{
				List<String> warnings = xpdmElement.getWarnings();
				String warningFullText = "";

				if(warnings != null && !warnings.isEmpty()) {
					bHaveIssues = true;

					// Warnings are joined without separators and then trimmed; for example " a"
					// and "b " become "ab".
					for(String warning : warnings)
						warningFullText += warning;
					warningFullText = warningFullText.trim();

					String idName = null;
					// The first V6Element with a non-empty Identifier names the warning; if there
					// is none, the line says UNKNOWN.
					for(V6Element element : xpdmElement.getV6Elements())
					{
						idName = element.getAttribute(V6_ID_ATTRIBUTE_NAME);
						if(!StringUtil.isNullOrEmpty(idName))
							break;
					}
					if(StringUtil.isNullOrEmpty(idName))
						idName = "UNKNOWN";

					sb.append("\n  Warning: " + warningFullText  + " for "+ idName);
				}

				// For example, state "notok" sets bHaveIssues and clears bOk unless PowerBy covers
				// a DrawingInst. State "" only sets bHaveIssues, because it is neither Ok,
				// Unchecked nor NotOk.
				if(!xpdmElement.getV6ObjectTypeState().equalsIgnoreCase(V6_OBJECT_TYPE_STATE_OK) && !xpdmElement.getV6ObjectTypeState().equalsIgnoreCase(V6_OBJECT_TYPE_STATE_UNCHECKED))
				{
					bHaveIssues = true;
					if(xpdmElement.getV6ObjectTypeState().equalsIgnoreCase(V6_OBJECT_TYPE_STATE_NOT_OK))
					{
						if (postProcessPowerBy && xpdmElement.isDrawingInstType()) {
							LOG.warn("ignoring error for PowerBy import and DrawingInst");
						}
						else {
							bOk = false;
						}
					}
					sb.append("\n  3DEXPERIENCE postprocessing state of " + xpdmElement);
				}

				// The branches are exclusive on xpdmType, so each element adds to at most one type
				// counter; a Product with a file name adds to both countProduct and
				// countCATProduct.
				if(xpdmElement.isProductType())
				{
					countProduct++;
					if(!StringUtil.isNullOrEmpty(xpdmElement.getFileName()))
						countCATProduct++;
				}
				else if(xpdmElement.isProductInstType())
				{
					// Only an explicit non-SUCCESS repairInstance counts as an issue; a missing
					// attribute leaves the field null.
					boolean bRepairInstance = xpdmElement.repairInstance != null && !xpdmElement.repairInstance;
					if(bRepairInstance)
					{
						bHaveIssues = true;
						sb.append("\n  3DEXPERIENCE instance postprocessing state of " + xpdmElement);
					}

					countProductInst++;
				}
				else if(xpdmElement.isRep3DType())
				{
					// A Rep3D element without a File child, or with another extension, goes to the
					// other counter. Drawings are counted only when the file ends in .catdrawing.
					if(xpdmElement.isCATPartFileType())
					{
						countCATPart++;
					} else if(xpdmElement.isModelFileType())
					{
						countModel++;
					}
					else
					{
						countOtherV6DocumentAsRep3d++;
					}
				}
				else if (xpdmElement.isDrawingType())
				{
					if(xpdmElement.isCATDrawingFileType())
					{
						countDrawing++;
					}
				}
				else if(xpdmElement.isDocumentType())
				{
					countDocument++;
				}

				// Storage runs for every accepted V6Element whatever the state and warnings above,
				// so elements with reported issues still get their ids stored.
				for(V6Element element : xpdmElement.getV6Elements())
				{
					// The XpdmElement's UniqueID, or an empty string when it is absent, keys every
					// store call and related-object entry below.
					String uid = xpdmElement.getUniqueId();
					String type = element.getType();
					String id = element.getAttribute(V6_ID_ATTRIBUTE_NAME);
					String majorVersion = element.getAttribute(V6_MAJORVERSION_ATTRIBUTE_NAME);
					String minorVersion = element.getAttribute(V6_MINORVERSION_ATTRIBUTE_NAME);
					String name = element.getAttribute(V6_NAME_ATTRIBUTE_NAME);
					String revision = element.getAttribute(V6_REVISION_ATTRIBUTE_NAME);

					// Only one branch applies to each element. CoreInstance and CoreRepInstance
					// elements, and empty-type elements under non-document parents, are not
					// stored.
					if(element.isCoreReference())
					{
						// we got the id data, store it and add it as related to the report so that it is stored
						ctx.getTransactionContext().getAdapter().getProduct().updateV6IdSet(uid, type, id, majorVersion, minorVersion);
						ctx.addRelatedObjects(uid);
						ctx.getTransactionContext().getAdapter().getExist().storeExistence(uid, null, true, null, null);

						if(!StringUtil.isNullOrEmpty(xpdmElement.getFileName()))
						{
							// a file is attached, so also store the id data on the existing document entries
							for(Document.DocumentData document : ctx.getTransactionContext().getAdapter().getDocument().get(new String[]{uid}))
							{
								// The loop only checks that non-null document entries exist for
								// uid; each store call uses the same uid and id data.
								if(document != null)
								{
									ctx.getTransactionContext().getAdapter().getDocument().storeV6IdSet(uid, type, id, majorVersion, minorVersion);
								}
							}
						}

						if (report != null)
						{
							report.importedRevisionXpdm(type, id, majorVersion, minorVersion);
						}
					}
					else if(element.isCoreRepReference())
					{
						// representation: store the id data in the document table under the uid
						ctx.getTransactionContext().getAdapter().getDocument().storeV6IdSet(uid, type, id, majorVersion, minorVersion);
						ctx.addRelatedObjects(uid);
						if (report != null)
						{
							report.importedRepXpdm(type, id, majorVersion, minorVersion);
						}
						ctx.getTransactionContext().getAdapter().getExist().storeExistence(uid, null, true, null, null);
					}
					else if(element.isEmptyV6Type() && xpdmElement.isDocumentType())
					{
						// document as 'document', store name and revision with the uid
						ctx.getTransactionContext().getAdapter().getDocument().storeV6IdSet(uid, type, name, revision, null);
						ctx.addRelatedObjects(uid);

						if(report != null) {
							report.importedDocumentXpdm(type, id, majorVersion, minorVersion);
						}

						ctx.getTransactionContext().getAdapter().getExist().storeExistence(uid, null, true, null, null);
					}
				}
			}

			String msg;
			// With issues, the collected report text goes to both the messages and the fail
			// messages; without issues, only a short success line is added.
			if(bHaveIssues) {
				msg = "3DEXPERIENCE postprocessing NOT successful: " + sb;
				LOG.warn(msg);
				if(report != null) {
					report.getMessages().add(msg);
					report.getFailMessages().add(msg);
				}
			} else {
				msg = "3DEXPERIENCE postprocessing successful";
				LOG.info(msg);
				if(report != null) {
					report.getMessages().add(msg);
				}
			}

			// The summary is built only at info level, so the Report receives it only when info
			// logging is on. The 3D Representation line is the sum of its three sub-counts; for
			// example 2, 1 and 0 give 3.
			if(LOG.isInfoEnabled()) {
				StringBuilder builder = new StringBuilder();
				builder.append("3DEXPERIENCE postprocessing summary:\n");
				builder.append("Product           [" + countProduct + "]" + "\n");
				builder.append("ProductInst       [" + countProductInst + "]" + "\n");
				builder.append("Drawing           [" + countDrawing + "]" + "\n");
				builder.append("Document          [" + countDocument + "]" + "\n");
				builder.append("CATProduct        [" + countCATProduct + "]" + "\n");
				builder.append("3D Representation [" + (countCATPart + countModel + countOtherV6DocumentAsRep3d) + "]" + "\n");
				builder.append("    CATPart [" + countCATPart + "]" + "\n");
				builder.append("    model   [" + countModel + "]" + "\n");
				builder.append("    other   [" + countOtherV6DocumentAsRep3d + "]" + "\n");

				LOG.info(builder.toString());
				if(report != null) {
					report.getMessages().add(builder.toString());
				}
			}

			// Only a NotOk state that PowerBy does not excuse makes bOk false. Otherwise message
			// 0101080 is returned, even when the report lists issues.
			if (!bOk) {
				ctx.addWarning(Message.ERR_01081_POST_PROCESS_CHECK_IMPORT_RESULT_NOTOK_FAILED.getText());
				ctx.setStatus(Status.FAILED);
				request.getResponse().addError(Message.ERR_01081_POST_PROCESS_CHECK_IMPORT_RESULT_NOTOK_FAILED);
				LOG.error("XpgPostProcessCheckImport return state Not OK [01081]");
			} else {
				request.getResponse().addMessage(Message.MSG_0101080_POST_PROCESS_CHECK_IMPORT_OK);
				ctx.setStatus(Status.SUCCESS);
				LOG.info("XpgPostProcessCheckImport return state OK");
			}
		}
		catch (Exception ex)
		{
			LOG.error("Failed to handle the Request", ex);
			request.getResponse().addError(Message.ERR_01080_POST_PROCESS_CHECK_IMPORT_FAILED);
			request.getResponse().addMessage(ex.getMessage());
			LOG.error("XpgPostProcessCheckImport return state Not OK [01080]");
		}
	}

	/**
	 * Reads Info name/value pairs from the first InfoHeader found anywhere below e and ignores
	 * later ones. A repeated name keeps its last value, and with no InfoHeader an immutable empty
	 * map is returned.
	 */
	private Map<String, String> readInfoHeader(final Element e)
	{
		Map<String, String> result;
		NodeList nl = e.getElementsByTagName(INFO_HEADER_NODE_NAME);
		if (nl != null && nl.getLength() > 0)
		{
			result = new HashMap<>(nl.getLength());
			Node[] infos = XmlUtil.getTypedChildren(nl.item(0), INFO_NODE_NAME);
			for (int i = 0; infos != null && i < infos.length; i++)
			{
				Node infoNode = infos[i];
				result.put(XmlUtil.getAttributeFromNode(infoNode, NAME_ATTRIBUTE), XmlUtil.getAttributeFromNode(infoNode, VALUE_ATTRIBUTE));
			}
		} else
		{
			result = Collections.emptyMap();
		}
		return result;
	}

	/**
	 * Follows the same pattern as readInfoHeader, for the first ExchangeParameters node and its
	 * ExchangeParameter children.
	 */
	private Map<String, String> readExchangeParameters(final Element e)
	{
		Map<String, String> result;
		NodeList nl = e.getElementsByTagName(EXCHANGE_PARAMETERS_NODE_NAME);
		if (nl != null && nl.getLength() > 0)
		{
			result = new HashMap<>(nl.getLength());
			Node[] exchangeParameter = XmlUtil.getTypedChildren(nl.item(0), EXCHANGE_PARAMETER_NODE_NAME);
			for (int i = 0; i < exchangeParameter.length; i++)
			{
				Node exchangeParameterNode = exchangeParameter[i];
				result.put(XmlUtil.getAttributeFromNode(exchangeParameterNode, NAME_ATTRIBUTE),
						XmlUtil.getAttributeFromNode(exchangeParameterNode, VALUE_ATTRIBUTE));
			}
		} else
		{
			result = Collections.emptyMap();
		}
		return result;
	}

	/**
	 * Builds one XpdmElement per XPDMElement node, in document order, and fills it from the
	 * children that XmlUtil.getTypedChildren returns for each child name.
	 */
	private List<XpdmElement> readXpdmElements(Element e)
	{
		NodeList nl = e.getElementsByTagName(XPDM_ELEMENT_NODE_NAME);
		if (nl == null)
		{
			return Collections.emptyList();
		}
		List<XpdmElement> result = new ArrayList<>(nl.getLength());

		for (int i = 0; i < nl.getLength(); i++)
		{
			Node xpdmElement = nl.item(i);

			String idValue = XmlUtil.getAttributeFromNode(xpdmElement, ID_ATTRIBUTE);
			String uidValue = XmlUtil.getAttributeFromNode(xpdmElement, UNIQUE_ID_ATTRIBUTE);
			String xpdmMapped = XmlUtil.getAttributeFromNode(xpdmElement, XPDM_MAPPED_ATTRIBUTE);
			String v6ObjectTypeState = XmlUtil.getAttributeFromNode(xpdmElement, V6_OBJECT_TYPE_STATE_ATTRIBUTE);
			String xpdmType = XmlUtil.getAttributeFromNode(xpdmElement, XPDM_TYPE_ATTRIBUTE);
			String repairInstanceSuccess = null;

			XpdmElement xpdmElementObject = new XpdmElement(idValue, uidValue, xpdmMapped, v6ObjectTypeState, xpdmType);

			// The element is added before its children are read, so it stays in the result even
			// when it has no File, Message, Warning or V6Element children.
			result.add(xpdmElementObject);

			Node[] objects = XmlUtil.getTypedChildren(xpdmElement, FILE_NODE_NAME);
			// Only the first File child supplies the file name; any further File children are
			// ignored.
			if(objects.length > 0)
			{
				String fileName = XmlUtil.getAttributeFromNode(objects[0], NAME_ATTRIBUTE);
				xpdmElementObject.setFileName(fileName);
			}

			objects = XmlUtil.getTypedChildren(xpdmElement, MESSAGE_NODE_NAME);
			for(Node message : objects)
			{
				xpdmElementObject.addMessage(message.getTextContent());
			}

			objects = XmlUtil.getTypedChildren(xpdmElement, WARNING_NODE_NAME);
			for(Node warning : objects)
			{
				xpdmElementObject.addWarning(warning.getTextContent());
			}

			// repairInstance is read only for ProductInst, so the attribute has no effect on other
			// types.
			if(xpdmElementObject.isProductInstType())
			{
				repairInstanceSuccess = XmlUtil.getAttributeFromNode(xpdmElement, REPAIR_INSTANCE);
				if(repairInstanceSuccess != null)
				{
					xpdmElementObject.setRepairInstanceSuccess(REPAIR_INSTANCE_SUCCESS.equalsIgnoreCase(repairInstanceSuccess));
				}
			}

			objects = XmlUtil.getTypedChildren(xpdmElement, V6_ELEMENT_NODE_NAME);
			for(Node object : objects)
			{
				Node[] subObjects = XmlUtil.getTypedChildren(object, IDENT_ATTR_SET_NODE_NAME);
				// only elements with exactly one ident attribute set are taken
				if(subObjects.length == 1)
				{
					Node ident = subObjects[0];
					// Type and coreType come from the IdentAttrSet rather than the V6Element node;
					// a missing coreType makes the element an empty V6 type.
					String typeName = XmlUtil.getAttributeFromNode(ident, TYPE_ATTRIBUTE);
					String coreType = XmlUtil.getAttributeFromNode(ident, CORE_TYPE_ATTRIBUTE);

					V6Element v6ElementObject = new V6Element(typeName, coreType);
					xpdmElementObject.addV6Element(v6ElementObject);

					Node[] attributes = XmlUtil.getTypedChildren(ident, ATTRIBUTE_NODE_NAME);

					for(Node attribute : attributes)
					{
						String name = XmlUtil.getAttributeFromNode(attribute, NAME_ATTRIBUTE);
						String value = XmlUtil.getAttributeFromNode(attribute, VALUE_ATTRIBUTE);

						v6ElementObject.addAttribute(name, value);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Concatenates to Request_XpgPostProcessCheckImport; getDescriptor prefixes this with
	 * DEFAULT_.
	 */
	public final String getCustomizationType()
	{
		return "Request_" + REQUEST_NAME;
	}

	public String getDescriptor()
	{
		return "DEFAULT_" + getCustomizationType();
	}

	@Override
	public String getRequestName()
	{
		return REQUEST_NAME;
	}

}
