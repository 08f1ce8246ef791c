package com.caltelix.xci.aras.client;

import com.caltelix.xci.aras.exceptions.ArasException;
import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.Event;
import com.caltelix.xci.commons.RequestInfo;
import com.caltelix.xci.commons.SimpleNamespaceContext;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Aras;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import javax.xml.namespace.NamespaceContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArasSession implements IPdmLogoutSession, AutoCloseable {
    private static final Logger LOG = LogManager.getLogger(ArasSession.class);

    private final String username;
    private final String vault;
	private String vaultServerUrl;
    private String loginUser;
    private ArasItem userObject;
    private boolean loggedIn = false;

    private static Object inUseCounterSync = new Object();
    private static Integer inUseCounter = 0;
    private static Integer counter = 0;
    private static int maxinUse = 0;

    private final static NamespaceContext nsCtx = new SimpleNamespaceContext("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
    private final Map<String, ArasItem> idItemMap = Collections.synchronizedMap(new HashMap<>());

    private Map<String, String[]> revisionsMap = new HashMap<>();
    private Map<String, Boolean> manualVersioningMap = new HashMap<>();
    private Map<String, String> behaviorMap = new HashMap<>();

    private List<String> versionableTypes = new ArrayList<>();
    private Map<String, String> propertyLoadMap = new HashMap<>();

    private String corporateTimeZone = null;
    private String corporateJavaTimeZoneId = null;
    private String localTimeZoneMs = null;
    private String localJavaTimeToneId = null;

    private String transformationMatrixAttributeName = "pwb_transformation_matrix";
    private String cadInstanceNameAttributeName = "pwb_cad_instance_name";
    private Set<String> validStructureClassifications = new HashSet<String>();
	private boolean bDeleteOrphandFiles = false;
	private final List<String> handledFileNamesInSession = new ArrayList<>();

	@SuppressWarnings("unused")
	private void init() throws PdmException {
        final String functionName = "ArasSession.init";
        Tasklogger.startFunction(functionName);
        try {
            LOG.debug("init start");
            try {
                try {
                    this.localJavaTimeToneId = TimeZone.getDefault().getID();
                    this.localTimeZoneMs = DateUtil.convertJavaTimeZoneToMsTz(this.localJavaTimeToneId);
                    LOG.debug("localTimeToneId [" + this.localJavaTimeToneId + "]");
                    LOG.debug("localTimeZoneMs [" + this.localTimeZoneMs + "]");
					// The "1" check looks inverted next to the variable name: when
					// Force.Delete.Orphaned.Files is "1" the flag is set to false, otherwise it
					// defaults to true and is then overridden by the admin setting when one
					// exists. Any exception here is logged as a time zone failure and leaves the
					// flag at its previous value.
					if ("1".equals(getArasVariable("Force.Delete.Orphaned.Files", false))) {
						bDeleteOrphandFiles = false;
					} else {
						bDeleteOrphandFiles = true;
						Aras arasCfg = Settings.admin().getAras();
						if (arasCfg != null) {
							bDeleteOrphandFiles = arasCfg.isDeleteOrphanFilesAtUpdate();
						}
					}
                }
                catch (Exception e) {
                    LOG.error("Failed to request the time zones: " + e.getMessage());
                }

                // The User query must succeed before anything else runs, because checkResult
                // throws and aborts init. The keyed_name of the first returned id is taken as the
                // login user.
                Document result = callAML("<AML>" + "<Item type='User' action='get' select='id'>" + "<login_name>"
                        + escapeXml(username) + "</login_name>" + "</Item>" + "</AML>");
                checkResult(result, "login to aras");
                this.loginUser = XmlUtil.getString(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/id/@keyed_name", nsCtx);

                NodeList nodes = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
                if (nodes != null && nodes.getLength() > 0) {
                    this.userObject = createArasNonVersionable(nodes.item(0));
                }
                LOG.debug("Logged in with [" + this.loginUser + "]");

                // The local MS time zone is derived a second time here. A failure in this block is
                // only logged, so the corporate time zone fields can stay null while login still
                // succeeds.
                try {
                	this.localTimeZoneMs = DateUtil.convertJavaTimeZoneToMsTz(TimeZone.getDefault().getID());
                    this.corporateTimeZone = getArasVariable("CorporateTimeZone");
                    if (!StringUtil.isNullOrEmpty(this.corporateTimeZone)) {
                        this.corporateJavaTimeZoneId = DateUtil.convertMsTimeZoneToJavaTz(this.corporateTimeZone);
                    }
                    LOG.debug("corporateTimeZone [" + this.corporateTimeZone + "]");
                    LOG.debug("corporateJavaTimeZoneId [" + this.corporateJavaTimeZoneId + "]");
                } catch (Exception e) {
                    LOG.error("Failed to request the time zones: " + e.getMessage());
                }
                
                // get the currently configured vault
                result = callAML("<AML>" + "<Item type='Vault' action='get' select='name,vault_url'>" + "<name>"
                        + escapeXml(this.vault) + "</name>" + "</Item>" + "</AML>");

                checkResult(result, "get configured vault");

                // vault_url is read from the first matching Vault item. When no vault with that
                // name exists, the result depends on what XmlUtil.getString returns for an empty
                // match.
                this.vaultServerUrl = XmlUtil.getString(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/vault_url", nsCtx);
                LOG.debug("vaultServerUrl [" + this.vaultServerUrl + "]");

                setItemTypeInfo("Part");
                setItemTypeInfo("CAD");
                setItemTypeInfo("Document");

                setRelationshipTypeInfo("Part BOM");
                setRelationshipTypeInfo("Part CAD");
                setRelationshipTypeInfo("CADFiles");
                setRelationshipTypeInfo("Document File");

                // This list decides which types get the versionable select columns and are built
                // with createArasVersionable. It must stay in step with the types passed to
                // setItemTypeInfo above.
                this.versionableTypes.add("Part");
                this.versionableTypes.add("CAD");
                this.versionableTypes.add("Document");
                
    			com.caltelix.xci.settings.general.Aras araSection = Settings.general().getAras();
                if(araSection != null) {
    	            com.caltelix.xci.settings.general.Aras.LoadProperties loadPropertis = araSection.getLoadProperties();
    	            if (loadPropertis != null && loadPropertis.isEnabled()) {
    	            	java.util.List<com.caltelix.xci.settings.general.Aras.LoadProperties.PropertiesToLoad> propToLoad = loadPropertis.getPropertiesToLoad();
    	            	if (propToLoad!= null) {
    	            		for (com.caltelix.xci.settings.general.Aras.LoadProperties.PropertiesToLoad entry : propToLoad) {
    	            			String props = entry.getContent();
    	            			if (props != null) {
    		            			props = props.trim();
    		            			// Normalizes a comma-separated column list to the form ",a,b".
    		            			// For example " , a , b ," becomes ",a,b". Only one leading
    		            			// comma, one trailing comma and a single space on either side
    		            			// of each comma are removed. The leading comma lets the result
    		            			// be appended straight onto the select string.
    		            			if (props.startsWith(",")) {
    		            				props = props.substring(",".length());
    		            			}
    		            			if (props.endsWith(",")) {
    		            				props = props.substring(0, props.length() - ",".length());
    		            			}
    		            			props = props.trim();
    		            			props = props.replace(" ,", ",");
    		            			props = props.replace(", ", ",");
    		            			if (props.length() > 0) {
    		            				// Later entries for the same type overwrite earlier ones.
    		            				propertyLoadMap.put(entry.getType(), "," + props);
    		            			}
    	            			}
    	            		}
    	            	}
    	            }
    	            
    	            String colName = araSection.getTransformationMatrixAttributeName();
    	            if (!StringUtil.isNullOrEmpty(colName)) {
    	            	this.transformationMatrixAttributeName = colName;
    	            }
    	            
    	            colName = araSection.getCadInstanceNameAttributeName();
    	            if (!StringUtil.isNullOrEmpty(colName)) {
    	            	this.cadInstanceNameAttributeName = colName;
    	            }
    	            
    	            boolean isCadStructureImportEnabled = araSection.getCADStructureImport() != null ? araSection.getCADStructureImport().isEnabled() : com.caltelix.xci.settings.general.Aras.CADStructureImport.DEFAULT_ENABLED.booleanValue();
    	            if (isCadStructureImportEnabled) {
	    	            // This reads the CADStructureImport section again through Settings rather
	    	            // than using araSection. When the section is absent but DEFAULT_ENABLED is
	    	            // true, getCADStructureImport() returns null and this line throws. That
	    	            // exception is then reported as a login failure.
	    	            List<com.caltelix.xci.settings.general.Aras.CADStructureImport.StructureLink> structureLinks = (List<com.caltelix.xci.settings.general.Aras.CADStructureImport.StructureLink>) (List) Settings.general().getAras().getCADStructureImport().getStructureLink();
	    	            for (com.caltelix.xci.settings.general.Aras.CADStructureImport.StructureLink structureLink : structureLinks) {
	    	            	String parentClassification = structureLink.getParent().getClassification();
	    	            	String childClassification = structureLink.getChild().getClassification();
	    	            	this.validStructureClassifications.add(parentClassification);
	    	            	this.validStructureClassifications.add(childClassification);
	    	            }
    	            }
                }
            } catch(ArasException e) {
            	throw e;
            } catch(Exception e) {
                throw new ArasException("Login to aras failed: " + e.getMessage(), e);
            }

            setStartDate(new Date());
            // counter is static and is incremented outside the lock, unlike inUseCounter. Session
            // names therefore come from a shared sequence, for example "1", "2" and so on.
            counter++;
            setName(counter.toString());

            // inUseCounter counts logged-in sessions across all instances, and maxinUse keeps its
            // highest value. Both are updated under inUseCounterSync, and logout decrements under
            // the same lock.
            synchronized (inUseCounterSync) {
                inUseCounter++;
                LOG.debug("inUseCounter [" + inUseCounter + "] new session: " + this.getName());
                if (inUseCounter > maxinUse) {
                    maxinUse = inUseCounter;
                }
            }
            // loggedIn is only set after every step succeeds, so logout decrements the shared
            // counter only for sessions that were counted here.
            loggedIn = true;
        } finally {
            LOG.debug("getModelObjectProxies end");
            Tasklogger.endFunction(functionName);
        }
    }

	public String getTransformationMatrixAttributeName() {
		return transformationMatrixAttributeName;
	}

	public String getCadInstanceNameAttributeName() {
		return cadInstanceNameAttributeName;
	}

	private void setItemTypeInfo(String itemType) throws Exception {
        final String functionName = "ArasSession.setItemTypeInfo";
        Tasklogger.startFunction(functionName);
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("<AML>");
            builder.append("<Item type='ItemType' action='get' select='name,manual_versioning,revisions(revision)'>");
            builder.append("<name>" + escapeXml(itemType) + "</name>");
            builder.append("</Item>");
            builder.append("</AML>");
            Document results = callAML(builder.toString());

            checkResult(results, "get part item type");

            String manualVersioningString = XmlUtil
                    .getString(results, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/manual_versioning", nsCtx);
            // A missing or non-"1" manual_versioning value is stored as false.
            this.manualVersioningMap.put(itemType, "1".equals(manualVersioningString) ? true : false);
            LOG.debug(itemType + " manualVersioning [" + this.manualVersioningMap.get(itemType) + "]");

            String revisionsString = XmlUtil.getString(results,
                    "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/revisions/Item/revision", nsCtx);
            // The revision sequence is stored as a space-separated list, for example "A B C" gives
            // {"A","B","C"}. A null result from getString would throw here and abort init.
            this.revisionsMap.put(itemType, revisionsString.split(" "));
            LOG.debug(itemType + " Revisions [" + revisionsString + "]");

        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    private void setRelationshipTypeInfo(String relationshipType) throws Exception {
        final String functionName = "ArasSession.setRelationshipTypeInfo";
        Tasklogger.startFunction(functionName);
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("<AML>");
            builder.append("<Item type='RelationshipType' action='get' select='behavior'>");
            builder.append("<name>" + escapeXml(relationshipType) + "</name>");
            builder.append("</Item>");
            builder.append("</AML>");
            Document results = callAML(builder.toString());

            checkResult(results, "get part item type");

            String behaviorString = XmlUtil.getString(results, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/behavior",
                    nsCtx);
            this.behaviorMap.put(relationshipType, behaviorString);
            LOG.debug(relationshipType + " behavior [" + behaviorString + "]");

        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    public void addRequestListener(Event<RequestInfo> requestEvent) {
    }

    @Override
    public ArasItem[] getModelObjectProxies(String[] ids) {
        final String functionName = "ArasSession.getModelObjectProxies";
        Tasklogger.startFunction(functionName);
        LOG.debug("getModelObjectProxies start");
        ArasItem[] result = null;
        try {

            // A null or empty ids array returns an empty array, not null. Ids that cannot be
            // resolved leave null entries at their positions, so the array length always equals
            // ids.length.
            if (ids == null || ids.length == 0) {
                result = new ArasItem[0];
                return result;
            }

            result = new ArasItem[ids.length];
            for (int i = 0; i < ids.length; i++) {
            	result[i] = getModelObjectProxy(ids[i]);
            }
        } finally {
            LOG.debug("getModelObjectProxies end");
            Tasklogger.endFunction(functionName);
        }
        return result;
    }
    
    /**
     * Gets an ArasItem for the given id, trying the preferred item type first.
     * If prefType is not set or no item of that type is found, all handled types are searched.
     * @param id the item id
     * @param prefType the preferred type, can be null.
     * @return the found item or null
     */
	public ArasItem getModelObjectProxyForPrefType(String id, String prefType) {
		// The preferred type is tried first. If it yields nothing, every handled type is searched
		// again, including the preferred one.
		if (!StringUtil.isNullOrEmpty(prefType)) {
			ArasItem item = getModelObjectProxy(id, prefType);
			if (item != null) {
				return item;
			}
		}
		
		// if prefType is not set or invalid, search all handled types
		return getModelObjectProxy(id);
	}

	@Override
	public ArasItem getModelObjectProxy(String id) {
        final String functionName = "ArasSession.getModelObjectProxy";
        Tasklogger.startFunction(functionName);
        LOG.debug("getModelObjectProxy start");
        try {
            if (StringUtil.isNullOrEmpty(id)) {
                return null;
            }
            List<String> handledTypes = getHandledTypes();
            ArasItem item = null;

            try {
                // Types are tried in configured order and the first match wins. An id that matches
                // several types therefore resolves to the earliest one in the list. Lookup errors
                // inside the per-type call are logged and treated as "not found".
                if (!handledTypes.isEmpty()) {
                    for (String type : handledTypes) {
                    	item = getModelObjectProxy(id, type);
                        if (item != null) {
                            return item;
                        }
                    }
                    // if we found nothing up to this point we want to return null here
                    return null;
                }
            } catch (Exception e) {
                LOG.error("getModelObjectProxy: " + e.getMessage());
            }
        } finally {
            LOG.debug("getModelObjectProxy end");
            Tasklogger.endFunction(functionName);
        }
        return null;
    }

	private ArasItem getModelObjectProxy(String id, String type) {
        final String functionName = "ArasSession.getModelObjectProxy";
        Tasklogger.startFunction(functionName);
		try {
            if (StringUtil.isNullOrEmpty(id) || StringUtil.isNullOrEmpty(type)) {
                return null;
            }

            try {
                // Each column name starts with a comma because the list is appended after "id" in
                // the select attribute.
                String select = ",keyed_name,description,created_on,modified_on,state,classification";
                // only versionable types (Part, Document, CAD etc.) have config_id
                if (versionableTypes.contains(type)) {
                    select += ",generation,config_id,item_number,major_rev,name";
                }
                if (propertyLoadMap.containsKey(type)) {
                	select += propertyLoadMap.get(type);
                }
                // The type-specific columns are appended after the configured extra columns, so a
                // column can appear twice in the select.
                if (type.equals("CAD")) {
                    select += ",native_file,viewable_file,view_file,thumbnail";
                }
                if (type.equals("Document")) {
                	select += ",thumbnail";
                }
                // select the file attributes filename and file_size
                if (type.equals("File")) {
					select += ",filename,file_size";
				}

                Document results = callAML("<AML>" + "<Item type='" + escapeXml(type)
                        + "' action='get' select='id" + select + "'>" + "<id>"
                        + escapeXml(id) + "</id>" + "</Item>" + "</AML>");

                // A SOAP fault, for example an unknown type or an invalid id, is treated as "not
                // found" rather than as an error.
                NodeList nodes = XmlUtil.getNodeList(results, "/SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault", nsCtx);
                if (nodes != null && nodes.getLength() > 0) {
                    return null;
                }

                nodes = XmlUtil.getNodeList(results, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
                if (nodes != null && nodes.getLength() > 0) {
                    ArasItem item = null;
                    if (versionableTypes.contains(type)) {
                        item = createArasVersionable(nodes.item(0));
                    }
                    else {
                        item = createArasNonVersionable(nodes.item(0));
                    }
                    return item;
                }
            } catch (Exception e) {
                LOG.error("getModelObjectProxy: " + e.getMessage());
            }
        } finally {
            LOG.debug("getModelObjectProxy end");
            Tasklogger.endFunction(functionName);
        }
        return null;
	}

	private ArasItem getModelObjectProxy(Node item) {
        final String functionName = "ArasSession.getModelObjectProxy2";
        Tasklogger.startFunction(functionName);
        try {
            if (item == null) {
                return null;
            }

            String type = XmlUtil.getString(item, "@type", nsCtx);
            String id = XmlUtil.getString(item, "@id", nsCtx);

            if (StringUtil.isNullOrEmpty(id) || StringUtil.isNullOrEmpty(type)) {
                return null;
            }

            // idItemMap caches items by id, so repeated nodes with the same id share one ArasItem
            // instance. The containsKey-then-get pair is not atomic, so two threads may both
            // create and put an item for the same id.
            if (idItemMap.containsKey(id)) {
                return idItemMap.get(id);
            }

            ArasItem result = null;
            if (versionableTypes.contains(type)) {
                result = createArasVersionable(item);
            }
            else {
                result = createArasNonVersionable(item);
            }
            idItemMap.put(id, result);
            return result;

        } finally {
            LOG.debug("getModelObjectProxy end");
            Tasklogger.endFunction(functionName);
        }
    }

    private List<String> getHandledTypes() {
        List<String> list = null;        
        
        com.caltelix.xci.settings.general.Aras araSection = Settings.general().getAras();
        com.caltelix.xci.settings.general.Aras.HandledTypes handledTypes = araSection == null ? null : araSection.getHandledTypes();
        // A configured, non-empty type list replaces the defaults entirely. The default list also
        // includes File and User, which are not versionable.
        if(handledTypes != null && !handledTypes.getType().isEmpty()) {
        	list = handledTypes.getType();
        } else {
            list = new ArrayList<>();            
        	list.add("Part");
        	list.add("CAD");
        	list.add("Document");
        	list.add("File");
        	list.add("User");            
        }
        return list;                
    }

    /**
     * Items are looked up by item_number. Every result is built as versionable, even for
     * non-versionable types, and only the first match is returned. Unlike the id lookups, failures
     * here are thrown as ArasException instead of returning null.
     */
    public ArasVersionable findItemForTypeAndId(String type, String itemNumber) throws PdmException {
        final String functionName = "ArasSession.findItemForTypeAndId";
        Tasklogger.startFunction(functionName);
        LOG.debug("findPartForId start");

        try {
            if (StringUtil.isNullOrEmpty(itemNumber)) {
                return null;
            }
            try {
                StringBuilder builder = new StringBuilder();
                String select = ",keyed_name,description,created_on,modified_on,state,classification";
                // only versionable types (Part, Document, CAD etc.) have config_id
                if (versionableTypes.contains(type)) {
                    select += ",generation,config_id,item_number,major_rev,name";
                }
                if (propertyLoadMap.containsKey(type)) {
                	select += propertyLoadMap.get(type);
                }


                builder.append("<AML>");
                builder.append("<Item type='" + escapeXml(type) + "' action='get' select='id" + select + "'>");

                builder.append("<item_number>" + escapeXml(itemNumber) + "</item_number>");
                builder.append("</Item>");
                builder.append("</AML>");
                Document results = callAML(builder.toString());

                NodeList nodes = XmlUtil.getNodeList(results, "/SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault", nsCtx);
                if (nodes != null && nodes.getLength() > 0) {
                    return null;
                }

                nodes = XmlUtil.getNodeList(results, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
                if (nodes != null && nodes.getLength() > 0) {
                    ArasVersionable item = createArasVersionable(nodes.item(0));
                    return item;
                }
            } catch (Exception e) {
                LOG.error("findPartForId: " + e.getMessage());
                throw new ArasException("findPartForId: " + e.getMessage(), e);
            }
        } finally {
            LOG.debug("findPartForId end");
            Tasklogger.endFunction(functionName);
        }
        return null;
    }

    @Override
    public ArasItem getUser() {
        return this.userObject;
    }

    @Override
    public ArasItem getGroup() {
        return null;
    }

    public void logout() {
        final String functionName = "ArasSession.logout";
        Tasklogger.startFunction(functionName);
        LOG.debug("logout start");
        try {
        	// Orphaned file removal runs before the session is closed because it needs the live
        	// connection. A failure for one file is logged and the loop continues with the next.
        	if (bDeleteOrphandFiles) {
        		for (String fileName : handledFileNamesInSession) {
        			try {
						removeOrphandFile(fileName);
					} catch (Exception e) {
						LOG.error("Handling orphaned file [" + fileName + "] fails: " + e.getMessage());
					}
				}
        	}
            long usage = getUsage();

            // The shared counter is only decremented for a session counted in init. The "> 0"
            // guard keeps it from going negative.
            if (this.loggedIn) {
                synchronized (inUseCounterSync) {
                    if (inUseCounter > 0) {
                        inUseCounter--;
                        LOG.debug("inUseCounter [" + inUseCounter + "] logout session after [" + usage
                                + "] millis: " + this.getName());
                    }
                    else {
                        LOG.debug("cannot decrease counter");
                    }
                }
            }

            // A second logout will not decrement the counter again, but it will close the HTTP
            // client again.
            this.loggedIn = false;
            this.closeableHttpClient.close();
            setStartDate(null);
            setName(null);

        } catch (IOException e) {
        	LOG.atError().withThrowable(e).log("failed to close Aras session HTTP Client: {}", e.getMessage());
        } finally {
            LOG.debug("logout end");
            Tasklogger.endFunction(functionName);
        }
    }

	private void removeOrphandFile(String fileName) throws Exception {
		final String functionName = "ArasSession.removeOrphandFile";
		Tasklogger.startFunction(functionName);
		LOG.debug("removeOrphandFile start");
		try {
	        StringBuilder builder = new StringBuilder();
	        builder.append("<AML>");
	        builder.append("  <Item type='FileContainerLocator' action='get' select='container_id,file_id'>");
	        // The FileContainerLocator query is limited to this fixed container id and to File
	        // items with the given filename.
	        builder.append("    <container_id>7FCC332AE14D4556A9F8F76585CFCE16</container_id>");
	        builder.append("    <file_id>");
	        builder.append("      <Item type='File' action='get' select='filename,file_type'>");
	        builder.append("      <filename>" + escapeXml(fileName) +"</filename>");
	        builder.append("    </Item>");
	        builder.append("    </file_id>");
	        builder.append("  </Item>");
	        builder.append("</AML>");
	        Document results = callAML(builder.toString());
	        checkResult(results, "get orphaned files");
	
	        NodeList fileIdNodes = XmlUtil.getNodeList(results, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/file_id/Item", nsCtx);
	        if (fileIdNodes != null && fileIdNodes.getLength() > 0) {
	        	// Each File item is deleted separately, so one failed delete does not stop the
	        	// others. Nodes without both a type and an id are skipped.
	        	for (int index = 0, length = fileIdNodes.getLength(); index < length; index++) {
		        	try {
						Node fileNode = fileIdNodes.item(index);
						String id = XmlUtil.getAttributeFromNode(fileNode, "id");
						String type = XmlUtil.getAttributeFromNode(fileNode, "type");
						if (!StringUtil.isNullOrEmpty(type) && !StringUtil.isNullOrEmpty(id)) {
							deleteItem(type, id);			
						}
					} catch (Exception e) {
						LOG.error("Ignoring error for orphand file removal: " + e.getMessage());						
					}
				}
	        }
		}  finally {
            LOG.debug("removeOrphandFile end");
            Tasklogger.endFunction(functionName);
        }
	}

    public Document callAML(String statement) throws Exception {
        return callAML(statement, "ApplyAML");
    }

    /**
     * Escapes the five XML-special characters so caller values cannot break out of the AML element
     * or the single-quoted attribute they are placed in. "&" is replaced first; doing it later
     * would turn the entities produced by the other replacements into "&amp;lt;" and similar.
     * String.valueOf turns a null value into the text "null" rather than throwing.
     */
    private static String escapeXml(String value) {
        return String.valueOf(value)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
    
}
