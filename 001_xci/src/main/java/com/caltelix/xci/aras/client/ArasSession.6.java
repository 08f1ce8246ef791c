package com.caltelix.xci.aras.client;

import com.caltelix.xci.aras.exceptions.ArasException;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.SimpleNamespaceContext;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.pdm.UploadInfo;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Aras;
import com.caltelix.xci.settings.general.Aras.ClassificationMapping;
import com.caltelix.xci.settings.general.Aras.ClassificationMapping.DocumentClassification;
import com.caltelix.xci.settings.general.Aras.ClassificationMapping.PartClassification;
import com.caltelix.xci.settings.general.BooleanUnset;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.namespace.NamespaceContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ArasSession implements IPdmLogoutSession, AutoCloseable
{
	private static final Logger LOG = LogManager.getLogger(ArasSession.class);

	private ArasItem userObject;
	private static final NamespaceContext nsCtx = new SimpleNamespaceContext("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
	private List<String> versionableTypes = new ArrayList<>();
	private Map<String, String> propertyLoadMap = new HashMap<>();

	
	/**
	 * Upload the given files in a bulk into the server
	 * @param uploadInfos list of the files to upload and their target items
	 * @param batchSize not evaluated
	 * @return ArasItem[] 
	 * @throws PdmException
	 */
	public ArasItem[] uploadBulkData(List<UploadInfo> uploadInfos, int batchSize) throws PdmException {
		// Each entry of the returned array sits at the same index as its UploadInfo, so callers
		// can pair results with inputs by position.
		final String METHODNAMEPREFIX = "ArasSession.";
		String method = "uploadBulkData";
		Tasklogger.startFunction(METHODNAMEPREFIX + method);
		LOG.debug(method + " start");

		try {

			// A null or empty list returns an empty array, never null, and sends nothing to the
			// server.
			if ((uploadInfos == null) || (uploadInfos.size() == 0)) {
				LOG.debug("empty uploadBulkData found");
				return new ArasItem[0];
			}

			ArasItem[] uids = new ArasItem[uploadInfos.size()];

			for (int i = 0; i < uploadInfos.size(); i++) {
				UploadInfo uploadInfo = uploadInfos.get(i);
				ArasItem document = (ArasItem) uploadInfo.getDocument();
				// The upload happens before any attribute work. If the classification lookup below
				// throws, this file is already on the server and its attributes stay unset.
				uids[i] = uploadFile(document, uploadInfo.getReferenceName(), new File(uploadInfo.getFilePath()));
				
				String pathToUploadedFile = uploadInfo.getReferenceName();
				XpdmFileObject xpdmFileObject = uploadInfo.getXpdmFileObject();
				
				if (document != null) {
					if (xpdmFileObject != null) {
						if (pathToUploadedFile != null) {
							// Reference files and attachments get no attributes. The match on
							// "native_file" is exact and case-sensitive.
							if ("native_file".equals(pathToUploadedFile)) {
								// only set attributes if the native file was uploaded, not for reference files or attachments
								String type = document.getType();
								if (!StringUtil.isNullOrEmpty(type)) {
									String fileExtension = FileUtil.getExtensionFromFileName(uploadInfo.getFilePath());
									Boolean is3DPart = (xpdmFileObject instanceof Product) ? ((Product)xpdmFileObject).is3DPart() : null;
									// This throws a PdmException when no mapping gives a non-empty
									// classification, so a native upload of a typed document
									// aborts the whole batch. Earlier entries have already been
									// uploaded by then.
									String classificationValue = getDocumentClassificationFromConfig(type, fileExtension, xpdmFileObject.getCustomAttrs(), is3DPart);

									Map<String, String> attributes = new HashMap<String, String>();
									if (!StringUtil.isNullOrEmpty(classificationValue)) {
										attributes.put("classification", classificationValue);
									}

									// These are the defaults. A configured CatiaAuthoringExtension
									// replaces the whole list rather than adding to it.
									List<String> catiaExtension = new ArrayList<>();
									catiaExtension.add("CATProduct");
									catiaExtension.add("CATPart");
									catiaExtension.add("CATDrawing");
									catiaExtension.add("cgr");
									catiaExtension.add("model");

									com.caltelix.xci.settings.general.Aras ara = Settings.general().getAras();
									com.caltelix.xci.settings.general.Aras.CatiaAuthoringExtension cai = ara != null ? ara.getCatiaAuthoringExtension() : null;
									if (cai != null) {
										catiaExtension = cai.getExtension();
									}

									// The extension is compared exactly, so "catpart" does not
									// match "CATPart".
									if (catiaExtension.contains(fileExtension)) {
										attributes.put("authoring_tool", "CATIA");
										String authoringToolVersion = Settings.admin().getEnovia().getCatiaV5ExportVersion();
										// A missing export version is sent as an empty string so
										// the attribute is still written.
										attributes.put("authoring_tool_version", authoringToolVersion == null ?  "" : authoringToolVersion);
									}

									if (!attributes.isEmpty()) {
										// Both arrays come from the same unmodified HashMap, so
										// keys and values keep the same order and each name lines
										// up with its value.
										setAttributeValues(document,
												attributes.keySet().toArray(new String[attributes.keySet().size()]),
												attributes.values().toArray(new String[attributes.values().size()]));
									}
								}
							}
						}
					}
				}
			}
			return uids;
		} finally {
			LOG.debug(method + " end");
			Tasklogger.endFunction(METHODNAMEPREFIX + method);
		}
	}
	
	/**
	 * Searches the part classification mapping in four passes, from most to least specific. The
	 * first match wins, so the order of entries in the configuration matters. Unlike the document
	 * lookup, every pass requires the tdpart flag to equal is3DPart exactly. Returns null when
	 * nothing matches, with no exception.
	 */
	public static String getRevisionClassification(String classificationType, Product xpdmFileObject) throws PdmException {
		final String METHODNAMEPREFIX = "ArasSession.";
		String method = "getRevisionClassification";
		Tasklogger.startFunction(METHODNAMEPREFIX + method);
		try {
			com.caltelix.xci.settings.general.Aras ara = Settings.general().getAras();
			if (ara == null || xpdmFileObject == null) {
				return null;
			}
			// "VPLMtyp" is matched against tdxType in the first two passes only.
			String vplmTyp = xpdmFileObject.getCustomAttrs().getValue("VPLMtyp");

			ClassificationMapping classificationMapping = ara.getClassificationMapping();
			if (classificationMapping != null && classificationMapping.isEnabled()) {
				List<PartClassification> classificationList = classificationMapping.getPartClassification();
				if (classificationList != null) {
					for (PartClassification partClassification : classificationList) {
						String type = partClassification.getType();
						String content = partClassification.getContent();
						String tdxType = partClassification.getTdxType();
						String propName = partClassification.getPropName();
						String propValue = partClassification.getPropValue();

						if (partClassification.isTdpart() == xpdmFileObject.is3DPart() && !StringUtil.isNullOrEmpty(type) && type.equals(classificationType) && !StringUtil.isNullOrEmpty(tdxType) && tdxType.equals(vplmTyp)) {
							// When propValue is set, the entry applies only if the part's custom
							// attribute has exactly that value, and the configured content is
							// returned.
							if (!StringUtil.isNullOrEmpty(propName) && !StringUtil.isNullOrEmpty(propValue) && propValue.equals(xpdmFileObject.getCustomAttrs().getValue(propName))) {
								return content;
							}
							// When propValue is empty, the part's own value of propName is
							// returned instead of content. For example, propName "material" with
							// attribute value "steel" returns "steel".
							if (!StringUtil.isNullOrEmpty(propName) && StringUtil.isNullOrEmpty(propValue) && xpdmFileObject.getCustomAttrs().containsName(propName)) {
								return xpdmFileObject.getCustomAttrs().getValue(propName);
							}
						}
					}

					// Second pass: type, tdpart and tdxType match, and properties are ignored.
					for (PartClassification partClassification : classificationList) {
						String type = partClassification.getType();
						String content = partClassification.getContent();
						String tdxType = partClassification.getTdxType();
						if (partClassification.isTdpart() == xpdmFileObject.is3DPart() && !StringUtil.isNullOrEmpty(type) && type.equals(classificationType) && !StringUtil.isNullOrEmpty(tdxType) && tdxType.equals(vplmTyp)) {
							return content;
						}
					}
					// Third pass: tdxType is no longer required, but a property condition is.
					for (PartClassification partClassification : classificationList) {
						String type = partClassification.getType();
						String content = partClassification.getContent();
						String propName = partClassification.getPropName();
						String propValue = partClassification.getPropValue();

						if (partClassification.isTdpart() == xpdmFileObject.is3DPart() && !StringUtil.isNullOrEmpty(type) && type.equals(classificationType)) {
							if (!StringUtil.isNullOrEmpty(propName) && !StringUtil.isNullOrEmpty(propValue) && propValue.equals(xpdmFileObject.getCustomAttrs().getValue(propName))) {
								return content;
							}
							if (!StringUtil.isNullOrEmpty(propName) && StringUtil.isNullOrEmpty(propValue) && xpdmFileObject.getCustomAttrs().containsName(propName)) {
								return xpdmFileObject.getCustomAttrs().getValue(propName);
							}
						}
					}
					// Last pass: only type and tdpart must match.
					for (PartClassification partClassification : classificationList) {
						String type = partClassification.getType();
						String content = partClassification.getContent();
						if (partClassification.isTdpart() == xpdmFileObject.is3DPart() && !StringUtil.isNullOrEmpty(type) && type.equals(classificationType)) {
							return content;
						}
					}
				}
			}
			return null;
		} catch (Exception e) {
			throw new PdmException(METHODNAMEPREFIX + method + " failed: " + e.getMessage(), e);
		} finally {
			Tasklogger.endFunction(METHODNAMEPREFIX + method);
		}
	}
	
	/**
	 * Unlike the internal lookup, this never returns null or an empty string; it throws instead. A
	 * leading "/type/" prefix is stripped. For example, type "CAD" with the configured value
	 * "/CAD/Drawing" gives "Drawing".
	 */
	public static String getDocumentClassificationFromConfig(String documentType, String fileType, PdmNameValueSet customAttrs, Boolean is3DPart) throws PdmException {
		final String METHODNAMEPREFIX = "ArasSession.";
		String method = "getDocumentClassification";
		Tasklogger.startFunction(METHODNAMEPREFIX + method);

		String result = getDocumentClassificationFromConfigInternal(documentType, fileType, customAttrs, is3DPart);
		if (StringUtil.isNullOrEmpty(result)) {
			throw new PdmException(METHODNAMEPREFIX + method + " Document Classification is Null or Empty. Please set Document Classification.");
		}
		return (result != null && result.startsWith("/" + documentType + "/")) ? result.substring(("/" + documentType + "/").length()) : result;
	}


	/**
	 * Same four-pass precedence as the part lookup: (1) type, file type, tdxType and property; (2)
	 * type, file type and tdxType; (3) type, file type and property; (4) type and file type. Type
	 * and file type are compared case-sensitively, and an entry with a null filetype never
	 * matches. Returns null when settings or attributes are missing, or when nothing matches.
	 */
	private static String getDocumentClassificationFromConfigInternal(String documentType, String fileType, PdmNameValueSet nameValues, Boolean is3DPart) throws PdmException {
		final String METHODNAMEPREFIX = "ArasSession.";
		String method = "getDocumentClassificationFromConfigInternal";
		Tasklogger.startFunction(METHODNAMEPREFIX + method);
		try {
			com.caltelix.xci.settings.general.Aras ara = Settings.general().getAras();
			if (ara == null || nameValues == null) {
				return null;
			}
			String vplmTyp = nameValues.getValue("VPLMtyp");

			ClassificationMapping classificationMapping = ara.getClassificationMapping();
			if (classificationMapping != null && classificationMapping.isEnabled()) {
				List<DocumentClassification> classificationList = classificationMapping.getDocumentClassification();
				if (classificationList != null) {
					for (DocumentClassification docClass : classificationList) {
						BooleanUnset isTdpart = docClass.getTdpart();
						String type = docClass.getType();
						String content = docClass.getContent();
						String filetype = docClass.getFiletype();
						String tdxType = docClass.getTdxType();
						String propName = docClass.getPropName();
						String propValue = docClass.getPropValue();

						if (StringUtil.isNullOrEmpty(type) || !type.equals(documentType) || filetype == null || !filetype.equals(fileType) || StringUtil.isNullOrEmpty(tdxType) || !tdxType.equals(vplmTyp)) {
							continue;
						}
						// A tdpart of UNSET matches both kinds, and a null is3DPart accepts any
						// entry. Passes three and four do not check tdpart at all.
						if (isTdpart != BooleanUnset.UNSET) {
							if (is3DPart != null && !(is3DPart.equals(isTdpart == BooleanUnset.TRUE))) {
								continue;
							}
						}
						if (!StringUtil.isNullOrEmpty(propName) && !StringUtil.isNullOrEmpty(propValue) && propValue.equals(nameValues.getValue(propName))) {
							return content;
						}
						// An empty propValue returns the attribute's own value rather than the
						// configured content.
						if (!StringUtil.isNullOrEmpty(propName) && StringUtil.isNullOrEmpty(propValue) && nameValues.containsName(propName)) {
							return nameValues.getValue(propName);
						}
					}

					for (DocumentClassification docClass : classificationList) {
						BooleanUnset isTdpart = docClass.getTdpart();
						String type = docClass.getType();
						String content = docClass.getContent();
						String filetype = docClass.getFiletype();
						String tdxType = docClass.getTdxType();

						if (StringUtil.isNullOrEmpty(type) || !type.equals(documentType) ||  filetype == null  || !filetype.equals(fileType) || StringUtil.isNullOrEmpty(tdxType) || !tdxType.equals(vplmTyp)) {
							continue;
						}
						if (isTdpart == BooleanUnset.UNSET || is3DPart == null || is3DPart.equals(isTdpart == BooleanUnset.TRUE)) {
							return content;
						}
					}
					for (DocumentClassification docClass : classificationList) {
						String type = docClass.getType();
						String content = docClass.getContent();
						String filetype = docClass.getFiletype();
						String propName = docClass.getPropName();
						String propValue = docClass.getPropValue();

						if (StringUtil.isNullOrEmpty(type) || !type.equals(documentType) ||  filetype == null  || !filetype.equals(fileType)) {
							continue;
						}
						if (!StringUtil.isNullOrEmpty(propName) && !StringUtil.isNullOrEmpty(propValue) && propValue.equals(nameValues.getValue(propName))) {
							return content;
						}
						if (!StringUtil.isNullOrEmpty(propName) && StringUtil.isNullOrEmpty(propValue) && nameValues.containsName(propName)) {
							return nameValues.getValue(propName);
						}

					}
					for (DocumentClassification docClass : classificationList) {
						String type = docClass.getType();
						String content = docClass.getContent();
						String filetype = docClass.getFiletype();
						if (StringUtil.isNullOrEmpty(type) || !type.equals(documentType) ||  filetype == null  || !filetype.equals(fileType)) {
							continue;
						}
						// The first entry whose type and file type match wins, whatever its other
						// conditions.
						return content;
					}
				}
			}
			return null;
		} catch (Exception e) {
			throw new PdmException(METHODNAMEPREFIX + method + " failed: " + e.getMessage(), e);
		} finally {
			Tasklogger.endFunction(METHODNAMEPREFIX + method);
		}
	}
	
	/**
	 * Get the Object for the Attribute
	 * 
	 * @param document - Item
	 * @param selectAttribute - SelectAttribute for which the related object should be returned
	 * @return ArasItem
	 * @throws PdmException
	 */
	public ArasItem getObjectForAttribute(ArasItem document, String selectAttribute) throws PdmException {
		String method = "getObjectForAttribute";
		final String METHODNAMEPREFIX = "ArasSession.";
		Tasklogger.startFunction(METHODNAMEPREFIX + method);
		LOG.debug(method+ " start");
		
		try{
			StringBuilder request = new StringBuilder();
			request.append("<AML>");
			request.append("<Item type='" + document.getType() + "' action='get' select='" + selectAttribute + "'>");
			request.append("<id>" + document.getUid() + "</id>");
			request.append("</Item>");
			request.append("</AML>");
			
			Document response = callAML(request.toString());
			checkResult(response, "get");
			
			// Only the first Result/Item is read. An empty or absent value is returned as null
			// instead of a proxy.
			String value = XmlUtil.getString(response, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/" + selectAttribute, nsCtx);
			if(value == null || value.length() == 0){
				return null;
			}
			// The item type of the referenced object is taken from the type attribute of the
			// property element.
			String type = XmlUtil.getString(response, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/" + selectAttribute+"/@type", nsCtx);
			LOG.debug("Found value [" + value + "][" + type + "]");
			return getModelObjectProxy(value, type);
		}
		catch(PdmException e){
			throw e;
		}
		catch(Exception e){
			throw new ArasException(e);
		}
		finally{
			LOG.debug(method+ " end");
			Tasklogger.endFunction(METHODNAMEPREFIX + method);
		}
	}

	/**
	 * The object is owned by the session user if one of the following conditions is true.
	 * - the locked_by_id property is set and equals this sessions user.
	 * - the locked_by_id property is not set (e.g. not checked out) and the modified_by_id property is set and equals this session user.
	 * - the locked_by_id and the modified_by_id property is not set (e.g. object not checked out and not yet modified) 
	 * and the created_by_id property is set and equals this sessions user.
	 */
	public boolean isOwnedBySessionUser(ArasItem document) throws PdmException {
		String method = "isOwnedBySessionUser";
		final String METHODNAMEPREFIX = "ArasSession.";
		Tasklogger.startFunction(METHODNAMEPREFIX + method);
		LOG.debug(method+ " start");
		try{
			try {
				StringBuilder request = new StringBuilder();
				request.append("<AML>");
				request.append("<Item type='" + document.getType() + "' action='get' select='" + "locked_by_id,modified_by_id,created_by_id" + "'>");
				request.append("<id>" + document.getUid() + "</id>");
				request.append("</Item>");
				request.append("</AML>");

				Document response = callAML(request.toString());
				checkResult(response, "get");

				// A lock held by another user returns false, even if this user created or last
				// modified the item.
				String lockedByID = XmlUtil.getString(response, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/locked_by_id", nsCtx);

				if(!StringUtil.isNullOrEmpty(lockedByID)){
					if(userObject.getUid().equals(lockedByID)){
						return true;
					}
					else{
						return false;
					}

				}

				String modifiedByID = XmlUtil.getString(response, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/modified_by_id", nsCtx);
				// A modification by someone else does not decide the result; the check falls
				// through to the creator.
				if(!StringUtil.isNullOrEmpty(modifiedByID)) {

					//check modification by current user
					if(userObject.getUid().equals(modifiedByID)){
						return true;
					}
				}

				String crearedByID= XmlUtil.getString(response, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/created_by_id", nsCtx);
				if(StringUtil.isNullOrEmpty(crearedByID)){
					return false;
				}
				if(userObject.getUid().equals(crearedByID)){
					return true;
				}
				return false;
			}catch(Exception e){
				throw new ArasException(e);
			}
		}
		finally{
			LOG.debug(method + " end");
			Tasklogger.endFunction(METHODNAMEPREFIX + method);
		}
	}

	
	/**
	 * Checks whether the locked_by_id attribute references this session's user
	 * 
	 * @param document - Item
	 * @return true if the document is checked out by this session, otherwise false
	 * @throws PdmException
	 */
	public boolean isCheckedOutBySessionUser(ArasItem document) throws PdmException {
		String method = "isCheckedOutBySessionUser";
		final String METHODNAMEPREFIX = "ArasSession.";
		Tasklogger.startFunction(METHODNAMEPREFIX + method);
		LOG.debug(method+ " start");

		try{
			ArasItem checkedOut = getObjectForAttribute(document, "locked_by_id");

			if(checkedOut == null){
				return false;
			}
			
			// This relies on ArasItem equality between the proxy built from locked_by_id and the
			// session user.
			if(checkedOut.equals(userObject)){
				return true;
			}

			return false;
		}
		finally{
			LOG.debug(method+ " end");
			Tasklogger.endFunction(METHODNAMEPREFIX + method);
		}
	}
	
	/**
	 * Checks whether the locked_by_id attribute is set
	 * 
	 * @param document - Item
	 * @return true if the document is checked out, otherwise false
	 * @throws PdmException
	 */
	public boolean isCheckedOut(ArasItem document) throws PdmException {
		String method = "isCheckedOut";
		final String METHODNAMEPREFIX = "ArasSession.";
		Tasklogger.startFunction(METHODNAMEPREFIX + method);
		LOG.debug(method+ " start");

		try{
			// Any non-empty locked_by_id counts as checked out, whoever holds the lock.
			ArasItem checkedOut = getObjectForAttribute(document, "locked_by_id");

			if(checkedOut == null){
				return false;
			}

			return true;
		}
		finally{
			LOG.debug(method+ " end");
			Tasklogger.endFunction(METHODNAMEPREFIX + method);
		}
	}
	
	private ArasItem doSimpleAction(ArasItem document, String action) throws PdmException {

		String method = "doSimpleAction";
		final String METHODNAMEPREFIX = "ArasSession.";
		Tasklogger.startFunction(METHODNAMEPREFIX + method);
		LOG.debug(method + " start");

		try {
			String type = document.getType();

			StringBuilder select = new StringBuilder();
			// Every fragment starts with a comma because "id" is prepended in the request, so
			// values in propertyLoadMap must also start with a comma.
			select.append(",keyed_name,description,created_on,modified_on,state");

			if (versionableTypes.contains(type)) {
				select.append(",generation,config_id,item_number,major_rev,name");
			}
			if(propertyLoadMap.containsKey(type)){
				select.append(propertyLoadMap.get(type));
			}
			if (type.equals("CAD")) {
				select.append(",native_file,viewable_file,view_file,thumbnail");
			}
			if (type.equals("Document")) {
				select.append(",thumbnail");
			}

			StringBuilder request = new StringBuilder();
			request.append("<AML>");
			// The action is passed through unchanged, so the result is checked against that same
			// action name.
			request.append("<Item type='" + type + "' id='" + document.getUid() + "' action='" + action + "' select='id" + select.toString() + "'>");
			request.append("</Item>");
			request.append("</AML>");

			Document response = callAML(request.toString());
			checkResult(response, action);

			NodeList nL = XmlUtil.getNodeList(response, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);

			if (nL != null && nL.getLength() > 0) {
				// The choice of wrapper uses these fixed type names, not versionableTypes, so a
				// type added only to that list still gets a non-versionable item. Only the first
				// returned Item is used, and null means no Item came back.
				if ("Part".equals(document.getType()) || "CAD".equals(document.getType()) || "Document".equals(document.getType())) {
					return createArasVersionable(nL.item(0));
				} 
				else {
					return createArasNonVersionable(nL.item(0));
				}
			}
			return null;
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug(method + " end");
			Tasklogger.endFunction(METHODNAMEPREFIX + method);
		}
	}

}
