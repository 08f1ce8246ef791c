package com.caltelix.xci.aras.client;

import com.caltelix.xci.aras.exceptions.ArasException;
import com.caltelix.xci.commons.SimpleNamespaceContext;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.pdm.ExpandOutput;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.xml.namespace.NamespaceContext;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArasSession implements IPdmLogoutSession, AutoCloseable {

	private static final Logger LOG = LogManager.getLogger(ArasSession.class);
	private final String username;
	private final String password;
	private final String database;
	private final String vault;
	private final boolean bUseAccessToken;
	private String accessToken = null;
	private String tokenType = null;
	private String vaultServerUrl;
	private static final NamespaceContext nsCtx = new SimpleNamespaceContext("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
	private final Map<String, ArasItem> idItemMap = Collections.synchronizedMap(new HashMap<>());
	private final Map<String, String> relatedIdMap = Collections.synchronizedMap(new HashMap<>());
	private List<String> versionableTypes = new ArrayList<>();
	private Map<String, String> propertyLoadMap = new HashMap<>();
	private final List<String> handledFileNamesInSession = new ArrayList<>();

	public void uploadFileToVaultForDoc(ArasItem arasItem, String relationshipType, File file) throws PdmException {
		String funcId = "ArasSession.uploadFileToVaultForDoc";
		Tasklogger.startFunction(funcId);
		LOG.debug("uploadFileToVaultForDoc start");
		
		try {
			if (bUseAccessToken) {
				updateToken();
			}
			if (file == null || !file.exists() || !file.canRead()) {
				throw new ArasException("File not valid: " + file);
			}
			String vaultUrl = vaultServerUrl;
			// The file id is a UUID with dashes removed and upper-cased, giving 32 hex characters.
			// The same value names the File item in the AML and the multipart part carrying the
			// bytes, so the two stay linked.
			String fileID = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
			HttpPost httppost = new HttpPost(vaultUrl);
			String doctype = arasItem.getType();

			// An access token, when present, takes precedence. Otherwise the user, the hashed
			// password and the database are sent as headers on each request.
			if (!StringUtil.isNullOrEmpty(accessToken)) {
				httppost.setHeader("Authorization", tokenType + " " + accessToken);
			} else {
				httppost.setHeader("AUTHUSER", username);
				httppost.setHeader("AUTHPASSWORD", hashString(password));
				httppost.setHeader("DATABASE", database);
			}
			httppost.setHeader("SOAPaction", "ApplyItem");
			StringBuilder strB = new StringBuilder();

			strB.append("<Item type='" + arasItem.getType() + "' id='" + arasItem.getUid() + "' action='update'>");

			Map<String, String> updateMap = getExtraAttributesForAction(arasItem, "update");
			if (updateMap != null && !updateMap.isEmpty()) {
				Iterator<String> propsIterator = updateMap.keySet().iterator();
				while (propsIterator.hasNext()) {
					String propName = propsIterator.next();
					// The relationship property is skipped here because it is written below with
					// the nested File item. Emitting it twice would produce a duplicate element in
					// the update.
					if (!StringUtil.isNullOrEmpty(propName) && !propName.equalsIgnoreCase(relationshipType)) {
						strB.append("<" + propName + ">" + XmlUtil.escape(updateMap.get(propName)) + "</" + propName + ">");
					}
				}
			}

			List<String> documentFileAttributeNames = getDocumentFileAttributes();
			// There are three layouts. If relationshipType is a file attribute of the document,
			// the File item nests directly in that property. For CAD the File goes under a new
			// relationship's attached_file, and for Document under its related_id. The closing
			// tags further down must mirror this choice exactly.
			if (documentFileAttributeNames.contains(relationshipType)) {
				strB.append("<" + relationshipType + ">");
			} else if ("CAD".equals(doctype)) {
				// the configured relationshipType has to be addable for this itemtype
				strB.append("<Relationships>");
				strB.append("<Item type='" + relationshipType + "' action='add'>");
				strB.append("<attached_file>");
			} else if ("Document".equals(doctype)) {
				// the configured relationshipType has to be addable for this itemtype
				strB.append("<Relationships>");
				strB.append("<Item type='" + relationshipType + "' action='add'>");
				strB.append("<related_id>");
			} else {
				throw new ArasException("file upload failed unsupported doctype " + doctype);
			}

			strB.append("<Item type='File' id='" + fileID + "' action='add'>");
			strB.append("<filename>" + XmlUtil.escape(file.getName()) + "</filename>");
			strB.append("<file_size>" + file.length() + "</file_size>");
			strB.append("<Relationships>");
			strB.append("<Item type='Located' action='add'>");
			strB.append("<related_id>");
			strB.append("<Item type='vault' action='get'>");
			strB.append("<name>" + vault + "</name>");
			strB.append("</Item>");
			strB.append("</related_id>");
			strB.append("</Item>");
			strB.append("</Relationships>");
			strB.append("</Item>");

			// This closes the elements opened above in the same branch order. The
			// unsupported-doctype case has already thrown, so there is no else here.
			if (documentFileAttributeNames.contains(relationshipType)) {
				strB.append("</" + relationshipType + ">");
			} else if ("CAD".equals(doctype)) {
				strB.append("</attached_file>");
				strB.append("</Item>");
				strB.append("</Relationships>");
			} else if ("Document".equals(doctype)) {
				strB.append("</related_id>");
				strB.append("</Item>");
				strB.append("</Relationships>");
			}

			strB.append("</Item>");

			// send the item
			MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
			multipartEntityBuilder.addTextBody("XMLDATA",
					getSOAPEnv(strB.toString()),
					ContentType.TEXT_XML.withCharset(StandardCharsets.UTF_8));
			// The part name must equal fileID so the vault matches the bytes to the File item. The
			// file name is URL-encoded so names that are not ASCII survive as the part's filename.
			multipartEntityBuilder.addBinaryBody(fileID, file, ContentType.DEFAULT_BINARY.withCharset("UTF-8"),
					URLEncoder.encode(file.getName(), StandardCharsets.UTF_8));

			httppost.setEntity(multipartEntityBuilder.build());

			Tasklogger.startArasFunction(funcId + ".do");
			try (CloseableHttpResponse response = closeableHttpClient.execute(httppost)) {
				Tasklogger.endArasFunction(funcId + ".do");
				int resCode = response.getStatusLine().getStatusCode();
				if (resCode != HttpStatus.SC_OK) {
					throw new ArasException("file upload failed"
							+ " with code " + resCode);
				}
				String response2 = IOUtils.toString(response.getEntity().getContent(), StandardCharsets.UTF_8);
				LOG.debug("file upload result: " + response2);
				Document resDoc = XmlUtil.readXmlDocument(response2);
				checkResult(resDoc, "file upload");
				// The cached item is updated only for the attribute layout. Relationship-based
				// uploads change no property on the item itself.
				if (idItemMap.containsKey(arasItem.getUid())) {
					ArasItem item = idItemMap.get(arasItem.getUid());
					if (item != null && documentFileAttributeNames.contains(relationshipType)) {
						item.addProperty(relationshipType, fileID);
					}
				}
				// The name is recorded only after the server reported success, since checkResult
				// throws on an error response.
				handledFileNamesInSession.add(file.getName());
			}
		} catch (ArasException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("uploadFileToVaultForDoc end");
			Tasklogger.endFunction(funcId);
		}
	}

	private void setThumbnail(ArasItem model, ArasItem thumbnailFile) throws PdmException {
		String funcId = "ArasSession.setThumbnail";
		// Every Tasklogger.startFunction here is paired with endFunction in the finally block, so
		// the trace stays balanced even when the call throws.
		Tasklogger.startFunction(funcId);
		LOG.debug("setThumbnail start");
		try {
			StringBuilder strB = new StringBuilder();
			strB.append("<AML>");
			strB.append("<Item type='" + model.getType() + "' id='" + model.getUid()
					+ "' action='update'>");
			Map<String, String> updateMap = getExtraAttributesForAction(model, "update");
			if (updateMap != null && !updateMap.isEmpty()) {
				Iterator<String> propsIterator = updateMap.keySet().iterator();
				while (propsIterator.hasNext()) {
					String propName = propsIterator.next();
					if (!StringUtil.isNullOrEmpty(propName) && !propName.equalsIgnoreCase("thumbnail")) {
						strB.append("<" + propName + ">" + XmlUtil.escape(updateMap.get(propName)) + "</" + propName
								+ ">");
					}
				}
			}

			// The thumbnail is stored as a vault reference built from the File item's uid.
			// getThumbnail reverses this by stripping the same prefix.
			strB.append("<thumbnail>vault:///?fileId=" + thumbnailFile.getUid() + "</thumbnail>");
			strB.append("</Item>");
			strB.append("</AML>");

			Document result = callAML(strB.toString());
			checkResult(result, "setThumbnail");

			// This keeps the cached copy of the model consistent with the server after a
			// successful update.
			if (idItemMap.containsKey(model.getUid())) {
				ArasItem item = idItemMap.get(model.getUid());
				if (item != null) {
					item.addProperty("thumbnail", "vault:///?fileId=" + thumbnailFile.getUid());
				}
			}
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("setThumbnail end");
			Tasklogger.endFunction(funcId);
		}
	}

	private ArasItem getThumbnail(ArasItem model) throws PdmException {
		String funcId = "ArasSession.getThumbnail";
		Tasklogger.startFunction(funcId);
		LOG.debug("getThumbnail start");
		try {
			String thumbnailRef = getAttributeValue(model, "thumbnail");
			// A missing, blank or non-vault thumbnail reference yields null instead of an error.
			if (thumbnailRef != null && thumbnailRef.trim().length() > 0) {
				if (thumbnailRef.startsWith("vault:///?fileId=")) {
					return getModelObjectProxyForPrefType(thumbnailRef.substring("vault:///?fileId=".length()), "File");
				}
			}
			return null;
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("getThumbnail end");
			Tasklogger.endFunction(funcId);
		}
	}

	public ExpandOutput[] expandLevel(ArasItem rootRevision, int levels) throws PdmException {
		String fncId = "ArasSession.expandLevel";
		Tasklogger.startFunction(fncId);
		LOG.debug("expandLevel start");

		try {
			List<ExpandOutput> expandOutputList = new ArrayList<>();
			ExpandOutput expandOutput = null;
			// The root entry has no parent instance, and its parentInstanceId is the root's own
			// uid. Children found later append their relationship uids to its childInstanceIds.
			expandOutput = new ExpandOutput();
			expandOutput.parentRevision = rootRevision;
			expandOutput.parentInstanceId = rootRevision.getUid();
			expandOutput.parentInstance = null;
			expandOutput.parentInstanceThread = null;
			expandOutput.childInstanceIds = new String[0];
			expandOutputList.add(expandOutput);
			addChildren(rootRevision, 0, levels, expandOutputList);
			return expandOutputList.toArray(new ExpandOutput[0]);
		} finally {
			LOG.debug("expandLevel end");
			Tasklogger.endFunction(fncId);
		}
	}

	private void addChildren(ArasItem rootRevision, int currentLevel, int levels, List<ExpandOutput> expandOutputList)
			throws PdmException {
		String fncId = "ArasSession.addChildren";
		Tasklogger.startFunction(fncId);

		try {
			// A levels value of -1 means no depth limit. Otherwise recursion stops once
			// currentLevel reaches levels, so levels 0 returns only the root entry from
			// expandLevel.
			if (levels == -1 || currentLevel < levels) {
				ArasItem parentInstance;
				ArasItem parentInstanceTread;
				ArasItem parentRevision;
				Map<IPdmModelObject, IPdmModelObject> childrenMap = getChildren(rootRevision);
				if (childrenMap != null) {
					for (Iterator<IPdmModelObject> itModel = childrenMap.keySet().iterator(); itModel.hasNext();) {
						IPdmModelObject relShip = itModel.next();
						if (relShip instanceof ArasItem) {
							parentInstance = (ArasItem) relShip;
							parentInstanceTread = parentInstance;
							IPdmModelObject childRevision = childrenMap.get(relShip);
							if (childRevision instanceof ArasItem) {
								parentRevision = (ArasItem) childRevision;
								String[] childInstanceIds;

								// Every earlier output whose parentRevision equals rootRevision
								// and is an ArasVersionable gets this relationship's uid added. A
								// non-versionable parent never collects child ids this way.
								for (int i = 0; i < expandOutputList.size(); i++) {
									ExpandOutput expandOutput = expandOutputList.get(i);
									if (expandOutput != null && expandOutput.parentRevision instanceof ArasVersionable) {
										ArasItem parentRev = (ArasVersionable) expandOutput.parentRevision;
										if (expandOutput != null && parentRev != null) {
											if (parentRev.equals(rootRevision)) {
												childInstanceIds = expandOutput.childInstanceIds;
												if (childInstanceIds == null) {
													childInstanceIds = new String[0];
												}
												// The array is grown by one slot. The old contents
												// are copied from childInstanceIds, not from the
												// field, because the field is replaced on this line.
												// For example, two existing ids become a three-slot
												// array with the new uid at index 2.
												expandOutput.childInstanceIds = new String[expandOutput.childInstanceIds.length
														+ 1];
												int ichild = 0;
												for (String childId : childInstanceIds) {
													expandOutput.childInstanceIds[ichild++] = childId;
												}
												expandOutput.childInstanceIds[ichild] = parentInstance.getUid();
											}
										}
									}
								}

								ExpandOutput expandOutput = new ExpandOutput();
								expandOutput.parentRevision = parentRevision;
								expandOutput.parentInstanceId = parentInstance.getUid();
								expandOutput.parentInstance = parentInstance;
								expandOutput.parentInstanceThread = parentInstanceTread;
								expandOutput.childInstanceIds = new String[0];
								expandOutputList.add(expandOutput);
								// Recursion is depth-first. Each child's own entry is added before
								// its subtree, so the list order is a pre-order walk of the
								// structure.
								addChildren(parentRevision, currentLevel + 1, levels, expandOutputList);
							}
						}
					}
				}
			}
		} finally {
			LOG.debug("expandLevel end");
			Tasklogger.endFunction(fncId);
		}
	}

	public ArasItem[] expandRelations(ArasItem root, String[] relTypes, String[] resultTypes) throws PdmException {
		String fncId = "ArasSession.expandRelations";
		Tasklogger.startFunction(fncId);
		LOG.debug("expandRelations start");

		try {
			// An empty or null type list is rejected up front. Without this check the method would
			// silently return an empty result.
			if (relTypes == null || relTypes.length == 0) {
				throw new ArasException("cannot expand relation without type");
			}
			List<ArasItem> relObjects = new ArrayList<>();
			for (String relType : relTypes) {
				ArasItem[] singleRelObjects = expandRelation(root, relType, resultTypes);
				if (singleRelObjects != null && singleRelObjects.length > 0) {
					for (ArasItem relObject : singleRelObjects) {
						relObjects.add(relObject);
					}
				}
			}
			return relObjects.toArray(new ArasItem[relObjects.size()]);
		} finally {
			LOG.debug("expandRelations end");
			Tasklogger.endFunction(fncId);
		}
	}

	public ArasItem[] expandRelation(ArasItem root, String relType, String[] resultTypes) throws PdmException {
		String fncId = "ArasSession.expandRelation";
		Tasklogger.startFunction(fncId);
		LOG.debug("expandRelation start");
		try {
			LOG.debug("expanding " + root + "[" + relType + "]");
			StringBuilder strBXML = new StringBuilder();
			String subSelect = ",keyed_name,generation,config_id,item_number,major_rev,name,description,created_on,modified_on,state";
			// When resultTypes is given, the extra selected columns depend on each requested type.
			// Otherwise the related type is looked up from the RelationshipType definition, which
			// costs an extra server round trip.
			if (resultTypes != null && resultTypes.length > 0) {
				for (String toExpType : resultTypes) {
					if (!StringUtil.isNullOrEmpty(toExpType)) {
						if (toExpType.equals("CAD")) {
							// Here the CAD selection also includes classification, which the
							// lookup branch below does not add.
							subSelect += ",native_file,viewable_file,view_file,thumbnail, classification";
						}
						if (toExpType.equals("Document")) {
							subSelect += ",thumbnail";
						}
						// The propertyLoadMap values are appended as they are, so each one must
						// begin with a comma to keep the select list valid.
						if (propertyLoadMap.containsKey(toExpType)) {
							subSelect += propertyLoadMap.get(toExpType);
						}
					}
				}
			} else {
				String relatedId = getRelatedTypeForRelationType(relType);
				if (!StringUtil.isNullOrEmpty(relatedId)) {
					if (relatedId.equals("CAD")) {
						subSelect += ",native_file,viewable_file,view_file,thumbnail";
					}
					if (relatedId.equals("Document")) {
						subSelect += ",thumbnail";
					}
					if (propertyLoadMap.containsKey(relatedId)) {
						subSelect += propertyLoadMap.get(relatedId);
					}
				}
			}

			strBXML.append("<AML>");
			strBXML.append("<Item type='" + root.getType() + "' action='get' select='id'>");
			strBXML.append("<id>" + root.getUid() + "</id>");
			strBXML.append("<Relationships>");
			strBXML.append("<Item type='" + relType + "' action='get' select='id,keyed_name,related_id(id" + subSelect + ")'/>");
			strBXML.append("</Relationships>");
			strBXML.append("</Item>");
			strBXML.append("</AML>");

			Document result = callAML(strBXML.toString());
			checkResult(result, "get");
			List<ArasItem> relationObjectList = new ArrayList<ArasItem>();
			NodeList itemNodes;
			itemNodes = XmlUtil.getNodeList(result,
					"/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
			if (itemNodes != null && itemNodes.getLength() > 0) {
				int max = itemNodes.getLength();

				outer: for (int j = 0; j < max; j++) {
					// create Top-Model Object
					String itemType = XmlUtil.getAttributeFromNode(itemNodes.item(j), "type");
					// The relationship item itself is also materialised, and cached by the create
					// methods, even though only related items are returned.
					if (versionableTypes.contains(itemType)) {
						createArasVersionable(itemNodes.item(j));
					} else {
						createArasNonVersionable(itemNodes.item(j));
					}
					NodeList relatedIdNodes = XmlUtil.getNodeList(itemNodes.item(j), "related_id/Item", nsCtx);
					// Exactly one related item is expected. Zero or several items only produce a
					// log entry, and the relationship is skipped.
					if (relatedIdNodes != null && relatedIdNodes.getLength() == 1) {
						itemType = XmlUtil.getAttributeFromNode(relatedIdNodes.item(0), "type");
						ArasItem relatedObject;
						if (versionableTypes.contains(itemType)) {
							relatedObject = createArasVersionable(relatedIdNodes.item(0));
						} else {
							relatedObject = createArasNonVersionable(relatedIdNodes.item(0));
						}
						if (resultTypes != null && resultTypes.length != 0) {
							for (String resultType : resultTypes) {
								if (resultType != null && resultType.equals(relatedObject.getType())) {
									relationObjectList.add(relatedObject);
									// The continue moves on to the next relationship once a match
									// is added, so a related object is added at most once even if
									// resultTypes repeats a type.
									continue outer;
								}
							}
						} else {
							relationObjectList.add(relatedObject);
						}
					} else {
						LOG.error("related_id/Item not found");
					}
				}
			}
			return relationObjectList.toArray(new ArasItem[relationObjectList.size()]);
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("expandRelation end");
			Tasklogger.endFunction(fncId);
		}
	}

	private String getRelatedTypeForRelationType(String relationType) throws PdmException {
		String fncId = "ArasSession.getRelatedTypeForRelationType";
		Tasklogger.startFunction(fncId);

		try {
			if (StringUtil.isNullOrEmpty(relationType)) {
				return null;
			}

			LOG.debug("getRelatedTypeForRelationType " + relationType + "]");

			StringBuilder strBXML = new StringBuilder();
			strBXML.append("<AML>");
			strBXML.append(
					"<Item action='get' type='RelationshipType' select='id,keyed_name,related_id(name)'>");
			strBXML.append("<name>" + relationType + "</name>");
			strBXML.append("</Item>");
			strBXML.append("</AML>");

			Document result = callAML(strBXML.toString());
			checkResult(result, "getRelatedTypeForRelationType");
			NodeList itemNodes;
			itemNodes = XmlUtil.getNodeList(result,
					"/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/related_id/@name", nsCtx);
			// The type is only returned, and cached in relatedIdMap, when exactly one definition
			// matches. Otherwise null falls through from the end of the method.
			if (itemNodes != null && itemNodes.getLength() == 1) {
				String relatedType = itemNodes.item(0).getNodeValue();
				relatedIdMap.put(relationType, relatedType);
				return relatedType;
			}
		} catch (PdmException e) {
			LOG.warn("getRelatedTypeForRelationType: " + e.getMessage());
			throw e;
		} catch (Exception e) {
			LOG.warn("getRelatedTypeForRelationType: " + e.getMessage());
			throw new ArasException(e);
		} finally {
			Tasklogger.endFunction(fncId);
		}
		return null;
	}

	public ArasItem[][] expandFileRelation(ArasItem root, String relType) throws PdmException {
		String fncId = "ArasSession.expandFileRelation";
		Tasklogger.startFunction(fncId);
		LOG.debug("expandFileRelation start");
		try {
			LOG.debug("expanding " + root + "[" + relType + "]");
			StringBuilder strBXML = new StringBuilder();
			String subSelect = ",modified_on,created_on,filename,file_size";
			if (propertyLoadMap.containsKey("File")) {
				subSelect += propertyLoadMap.get("File");
			}
			// Document items reference files through related_id, and all other types through
			// attached_file. The same column name is reused in the XPath below.
			String column = "attached_file";
			if ("CAD".equals(root.getType())) {
				column = "attached_file";
			} else if ("Document".equals(root.getType())) {
				column = "related_id";
			}

			strBXML.append("<AML>");
			strBXML.append("<Item type='" + root.getType() + "' action='get' select='id'>");
			strBXML.append("<id>" + root.getUid() + "</id>");
			strBXML.append("<Relationships>");
			strBXML.append("<Item type='" + relType + "' action='get' select='id,keyed_name," + column
					+ "(id" + subSelect + ")'/>");
			strBXML.append("</Relationships>");
			strBXML.append("</Item>");
			strBXML.append("</AML>");

			Document result = callAML(strBXML.toString());
			checkResult(result, "getFileRel");
			Map<ArasItem, ArasItem> relationObjects = new HashMap<>();
			NodeList itemNodes;
			itemNodes = XmlUtil.getNodeList(result,
					"/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
			if (itemNodes != null && itemNodes.getLength() > 0) {
				int max = itemNodes.getLength();

				ArasItem ritem;

				for (int j = 0; j < max; j++) {
					Node itemNode = itemNodes.item(j);
					// create Top-Model Object
					ArasItem docOr3dObject = createArasNonVersionable(itemNode);
					NodeList relatedIdNodes = XmlUtil.getNodeList(itemNode, column + "/Item", nsCtx);
					if (relatedIdNodes != null && relatedIdNodes.getLength() == 1) {
						String itemType = XmlUtil.getAttributeFromNode(relatedIdNodes.item(0), "type");
						if (versionableTypes.contains(itemType)) {
							ritem = createArasVersionable(relatedIdNodes.item(0));
						} else {
							ritem = createArasNonVersionable(relatedIdNodes.item(0));
						}
						// Only File targets are kept. The map is keyed by relationship item, so a
						// repeated key would overwrite the earlier pair.
						if ("File".equals(ritem.getType())) {
							relationObjects.put(docOr3dObject, ritem);
						}
					} else {
						LOG.error(column + "/Item not found");
					}

				}
			}
			// Each row holds the relationship item at index 0 and its File at index 1. The row
			// order follows HashMap iteration, not the server's order.
			ArasItem[][] relations = new ArasItem[relationObjects.size()][2];
			int i = 0;

			for (Iterator<ArasItem> iterator = relationObjects.keySet().iterator(); iterator.hasNext();) {
				ArasItem item = iterator.next();
				relations[i][0] = item;
				relations[i][1] = relationObjects.get(item);
				i++;
			}
			return relations;
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("expandFileRelation end");
			Tasklogger.endFunction(fncId);
		}
	}

}
