package com.caltelix.xci.aras.client;

import com.caltelix.xci.aras.exceptions.ArasException;
import com.caltelix.xci.commons.SimpleNamespaceContext;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Aras;
import com.caltelix.xci.settings.general.Aras.AdditionalLatestSearchAttributes.SearchAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.namespace.NamespaceContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ArasSession implements IPdmLogoutSession, AutoCloseable {
	private static final Logger LOG = LogManager
			.getLogger(ArasSession.class);

	private final String innovatorServer;
	private final String username;
	private final String database;

	private final String vault;

	private String name = null;
	
	private boolean loggedIn = false;
	private static final NamespaceContext nsCtx = new SimpleNamespaceContext("SOAP-ENV","http://schemas.xmlsoap.org/soap/envelope/");
	/**
	 * Synchronized because items are cached by id and read or updated from several methods;
	 * iteration still needs external locking.
	 */
	private final Map<String,ArasItem> idItemMap = Collections.synchronizedMap(new HashMap<String,ArasItem>());
	
	private Map<String,String> propertyLoadMap = new HashMap<>();
	
	public void setStatus(ArasItem[] items, String state) throws PdmException {
		String func = "ArasSession.setStatus";
		Tasklogger.startFunction(func);
		LOG.debug("setStatus start");
		try{
			
			// A null or empty array is a no-op; a failure on one item stops the loop, leaving
			// earlier items already promoted.
			if (items!=null&&items.length>0){
				for (ArasItem item : items) {
					setItemStatus(item,state);
				}
			}
			
		}catch(PdmException e) {
			LOG.warn("setStatus: "+e.getMessage());
			throw e;
		} catch (Exception e){
			LOG.warn("setStatus: "+e.getMessage());
			throw new ArasException(e);}
		finally{
			LOG.debug("setStatus end");
			Tasklogger.endFunction(func);
		}
	}
	
	public void setItemStatus(ArasItem item, String state) throws PdmException {
		String func = "ArasSession.setItemStatus";
		Tasklogger.startFunction(func);
		LOG.debug("setItemStatus start");
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("<AML>");
				sb.append("<Item type='"+item.getType()+"' id='"+item.getUid()+"' action='promoteItem'>");
					// A null state is written as the text "null" into the request.
					sb.append("<state>"+(state==null?null:XmlUtil.escape(state))+"</state>");
					sb.append("<comments>State changed by XCI</comments>");
				sb.append("</Item>");
			sb.append("</AML>");
			checkResult(callAML(sb.toString()),"promote item");
			// The cached item's state is updated only after checkResult accepted the promotion, so
			// a failed promote leaves the cache unchanged.
			ArasItem existingItem = idItemMap.get(item.getUid());
			if (existingItem!=null){
				existingItem.addProperty("state", state);
			}
		}catch(PdmException e) {
			LOG.warn("setItemStatus: "+e.getMessage());
			throw e;
		} catch (Exception e){
			LOG.warn("setItemStatus: "+e.getMessage());
			throw new ArasException(e);}
		finally{
			LOG.debug("setItemStatus end");
			Tasklogger.endFunction(func);
		}
		
	}
	
	/**
	 *
	 * Get the file name stored for the given file attribute.
	 * 
	 * @param item The ArasItem
	 * @param attributeName The File attribute name
	 * @param defaultValue The value which will be returned, if file name is not available.
	 * 
	 * @throws PdmException
	 */
	public String getDocumentFileName(ArasItem item, String attributeName,
			String defaultValue) throws PdmException {
		
		String func = "ArasSession.getDocumentFileName";
		Tasklogger.startFunction(func);
		LOG.debug("getDocumentFileName start");
		
		try{
			List<String> docFileAttributes = getDocumentFileAttributes();
			// Names that are neither file attributes nor thumbnail return the default without a
			// server call.
			if (!docFileAttributes.contains(attributeName)){
				// no file literal or file relation
				return defaultValue;
			} else {
				if ("thumbnail".equals(attributeName)){
					return getAttributeValue(getThumbnail(item), "filename");
				} else {
					return getAttributeFromAttribute(item, attributeName, "keyed_name");
				}
			}
		}finally {
			LOG.debug("getDocumentFileName end");
			Tasklogger.endFunction(func);
		}
	}

	public IPdmModelObject[] getDocumentFiles(ArasItem item,
			String attributeName) throws PdmException {
		String func = "ArasSession.getDocumentFiles";
		Tasklogger.startFunction(func);
		LOG.debug("getDocumentFiles start");
		
		try {
			List<String> docFileAttributes = getDocumentFileAttributes();
			// With no attribute name, files from all file attributes plus the "CADFiles" and
			// "Document File" relations are collected; null entries from the relation expansion
			// are skipped.
			if (attributeName==null){
				// no attribute given: collect files of all file attributes and file relations
				List<IPdmModelObject> result = new ArrayList<IPdmModelObject>();
				
				for (String attr : docFileAttributes){
					if ("thumbnail".equals(attr)){
						ArasItem thumb = getThumbnail(item);
						if (thumb!=null){result.add(thumb);}
					} else {
						ArasItem file = getFileForAttributeReference(item, attr);
						if (file!=null) result.add(file);
					}
				}
				
				ArasItem[][] cadfiles = expandFileRelation(item,"CADFiles");
				
				for (ArasItem[] relWithFile : cadfiles) {
					if (relWithFile!=null){
						result.add(relWithFile[1]);
					}
				}
				
				ArasItem[][] docfiles = expandFileRelation(item,"Document File");
				
				for (ArasItem[] relWithFile : docfiles) {
					if (relWithFile!=null){
						result.add(relWithFile[1]);
					}
				}
				
				return result.toArray(new IPdmModelObject[result.size()]);

			} else if (docFileAttributes.contains(attributeName)){
				// The thumbnail is resolved by its own lookup rather than as a plain File
				// reference.
				if ("thumbnail".equals(attributeName)){
					ArasItem thumb = getThumbnail(item);
					if (thumb==null){return new IPdmModelObject[0];}
					return new IPdmModelObject[]{thumb};
				} else {
					ArasItem file = getFileForAttributeReference(item, attributeName);
					if (file==null){return new IPdmModelObject[0];}
					return new IPdmModelObject[]{file};
				}

			}else {
				 // Any other attribute name is treated as a file relationship; index 1 of each
				 // pair holds the file and index 0 the relationship item.
				 ArasItem[][] fileRelation = expandFileRelation(item,attributeName);
				 LOG.debug("found "+fileRelation.length+" Files.");
				 IPdmModelObject[] files = new IPdmModelObject[fileRelation.length];
				 
				 for (int i=0;i<files.length;i++){
					 files[i] = fileRelation[i][1];
				 }
				 return files;
			}
			
		}finally {
			LOG.debug("getDocumentFiles end");
			Tasklogger.endFunction(func);
		}
	}
	
	/**
	 * Attempts to find an Aras File object for the given attribute name on the item.
	 * If the attribute does not contain a File reference, null is returned.
	 * 
	 * @param item The ArasItem
	 * @param attributeName the name of the file reference attribute
	 * @return the referenced File item or null
	 * @throws PdmException
	 */

	private ArasItem getFileForAttributeReference(ArasItem item, String attributeName) throws PdmException {
		String func = "ArasSession.getFileForAttributeReference";
		Tasklogger.startFunction(func);

		try {
			// An empty or missing reference id yields null rather than a File proxy.
			String fileId = getAttributeValue(item, attributeName);
			if (! StringUtil.isNullOrEmpty(fileId)){
				return getModelObjectProxyForPrefType(fileId, "File");
			}else {
				LOG.debug("no native file id found in getFileForReference");
				return null;
			}
		}finally {
			Tasklogger.endFunction(func);
		}
	}

	/**
	 * For "Files" which are literals, the file property is emptied. 
	 * For "Files" which are Relationships, the relationship item is deleted.
	 * This method won't delete the File!
	 * 
	 * @param item The ArasItem where the File is attached to
	 * @param file The ArasFile which should be removed from the part.
	 * @param attributeName The name of the File attribute or of the file relationship
	 * @throws PdmException
	 */
	public void removeFileFromDocument(ArasItem item, ArasItem file,
			String attributeName) throws PdmException {
		String func = "ArasSession.removeFileFromDocument";
		Tasklogger.startFunction(func);
		LOG.debug("removeFileFromDocument start");
		
		try{
			List<String> docFileAttributes = getDocumentFileAttributes();
			try {
				if (docFileAttributes.contains(attributeName)){
		
					ArasItem sourceRef = getFileForAttributeReference(item, attributeName);
					// The reference is only cleared when it still points to the given file, so a
					// stale file argument never empties a reference that has since changed.
					if (sourceRef==null || ! sourceRef.equals(file)){
						LOG.debug("remove skipped, file ref does not match ["+sourceRef+"]["+file+"]");
						return;
					}
					
					StringBuilder sb = new StringBuilder();
					sb.append("<AML>");
						sb.append("<Item type='"+item.getType()+"' id='"+item.getUid()+"' action='update'>");
						
						Map<String, String> extraAttributes = getExtraAttributesForAction(item, "update");
						if (extraAttributes!=null && ! extraAttributes.isEmpty()){
							for (String attr : extraAttributes.keySet()){
								// The file attribute itself is skipped among the extra attributes
								// because it is written below as is_null, and writing it twice
								// would conflict in the same update.
								if (StringUtil.isNullOrEmpty(attr) || attr.equalsIgnoreCase(attributeName)){continue;}
								sb.append("<"+attr+">"+XmlUtil.escape(extraAttributes.get(attr))+"</"+attr+">");
							}
						}
						sb.append("<"+attributeName+" is_null='1' />");
						sb.append("</Item>");
					sb.append("</AML>");
					checkResult(callAML(sb.toString()),"remove file reference");
					// The cached copy is updated only after the server call succeeded, keeping the
					// cache in step with the server.
					if (idItemMap.containsKey(item.getUid())){
						ArasItem existingItem = idItemMap.get(item.getUid());
						if (existingItem!=null){
							existingItem.removeProperty(attributeName);
						}
					}
				} else {
					ArasItem[][] fileRelation = expandFileRelation(item,attributeName);
					LOG.debug("found "+fileRelation.length+" Files.");
					
					// Every relationship pointing to the given file is deleted, not just the
					// first; the related File item is left in place.
					for (ArasItem[] relWithFile : fileRelation) {
						if ( relWithFile[0] != null &&
							 relWithFile[1] != null &&
							 relWithFile[1].equals(file)){
								deleteItem(relWithFile[0]);
								LOG.debug("removed relation: "+relWithFile[0]);
						}
					}
				}
			}catch(PdmException e) {
				LOG.warn("removeFileFromDocument: "+e.getMessage());
				throw e;
			} catch (Exception e){
				LOG.warn("removeFileFromDocument: "+e.getMessage());
				throw new ArasException(e);
			}
		}finally {
			LOG.debug("removeFileFromDocument end");
			Tasklogger.endFunction(func);
		}
		
	}
	
	/**
	 * Returns all attribute names for the given type.
	 * 
	 * 
	 * @throws PdmException
	 */
	
	public String[] getAllAttributeNames(String itemClass) throws PdmException {
		String func = "ArasSession.getAllAttributeNames";
		Tasklogger.startFunction(func);
		LOG.debug("getAllAttributeNames start");
		
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("<AML>");
			sb.append("<Item type='Itemtype' action='get'>");
			sb.append("<name>"+(itemClass==null?null:XmlUtil.escape(itemClass))+"</name>");
			sb.append("<Relationships>");
				sb.append("<Item action='get' type='Property' select='name'/>");
			sb.append("</Relationships>");
			sb.append("</Item>");
			sb.append("</AML>");
			
			Document result = callAML(sb.toString());
			checkResult(result,"get");
			List<String> alist = new ArrayList<>();
			NodeList properties = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item/name",nsCtx);
			if (properties!=null&&properties.getLength()>0){
				for (int i=0;i<properties.getLength();i++){
					alist.add(properties.item(i).getTextContent());
				}
			}
			return alist.toArray(new String[alist.size()]);
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("getAllAttributeNames end");
			Tasklogger.endFunction(func);
		}
	}

	public int createDispatcherRequests(ArasSession session, List<ArasItem> models, 
			List<ArasItem> textures, String virtualFileType, String requestOrderRefNum,
			String conversionQuality, int priority, String encryption) throws PdmException {
		String func = "ArasSession.createDispatcherRequests";
		Tasklogger.startFunction(func);
		LOG.debug("createDispatcherRequests start");
		int result = 0;
		try {
			Document doc = callAML("<AML><Item type='ConversionRule' action='get' select='id'><name>"+(conversionQuality==null?null:XmlUtil.escape(conversionQuality))+"</name></Item></AML>");
			checkResult(doc,"query conversion rule");
			String converionRuleId =  XmlUtil.getString(doc, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/id",nsCtx);
			
			// -1 is returned before any model is touched when the conversion rule name is unknown.
			if (StringUtil.isNullOrEmpty(converionRuleId)){
				LOG.debug("failed to find conversion rule ["+conversionQuality+"]");
				return -1;
			}
			
			for (ArasItem model : models) {
				try {
					ArasItem nativeFile = getFileForAttributeReference(model,"native_file");
					if (nativeFile == null){
						LOG.warn("failed to find native_file for ["+model+"]");
						continue;
					}
					String virtalFileTypeId = getAttributeValue(nativeFile, "file_type");
					String virtalFileTypeKeyedName = getAttributeFromAttribute(nativeFile, "file_type", "keyed_name");
					// Only native files whose file type keyed_name equals the requested virtual
					// file type get a conversion task; a null on either side skips the model.
					if (virtalFileTypeKeyedName==null||virtualFileType==null||!virtalFileTypeKeyedName.equals(virtualFileType)){
						LOG.debug("create conversion task: file type does not match ["+virtalFileTypeKeyedName+"]["+virtualFileType+"]");
						continue;
					}
					StringBuilder sb = new StringBuilder();
					sb.append("<AML>");
						sb.append("<Item type='ConversionTask' action='CreateConversionTask'>");
							sb.append("<file_id>"+nativeFile.getUid()+"</file_id>");
							sb.append("<file_type>"+virtalFileTypeId+"</file_type>");
							sb.append("<rule_id>"+converionRuleId+"</rule_id>");
						sb.append("</Item>");
					sb.append("</AML>");
					Document resultDoc = callAML(sb.toString());
					checkResult(resultDoc,"create conversion task ");
					String event = XmlUtil.getString(resultDoc, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Message/event/@name",nsCtx);
					String value = XmlUtil.getString(resultDoc, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Message/event/@value",nsCtx);
					LOG.debug("create conversion task result ["+event+"]["+value+"]");
					// The result reflects only the last model handled: a later success sets 1 even
					// after an earlier failure set -1, and 0 means no task was attempted.
					result = 1;
				}
				catch (Exception e) {
					LOG.error("Failed to create conversion task for "+model+": "+e.getMessage());
					result = -1;
				}
			}
			return result;
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("createDispatcherRequests end");
			Tasklogger.endFunction(func);
		}
	}

	public String generateRevisionId(ArasItem forItem, String numberOfPool) throws PdmException {
		String func = "ArasSession.generateRevisionId";
		Tasklogger.startFunction(func);
		LOG.debug("getAllAttributeNames start");
		
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("<AML>");
			sb.append("<Item type='ItemType' action='get' select='revisions(revision)' >");
			sb.append("<name>"+(numberOfPool==null?null:XmlUtil.escape(numberOfPool))+"</name>");
			sb.append("</Item>");
			sb.append("</AML>");
			
			Document result = callAML(sb.toString());
			checkResult(result,"get revision");
			// The revision list is read as a single string and split on spaces, so the sequence
			// order comes from the order the server returns; an empty result yields a one-element
			// array holding an empty string, not an empty array.
			String[] revisions = XmlUtil.getString(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/revisions/Item/revision",nsCtx).split(" ");

			if (forItem==null){
				if (revisions!=null&&revisions.length>0){
					return revisions[0];
				}
				throw new ArasException("Failed to generateRevisionId for type ["+numberOfPool+"]");
			} else {
				if (!(forItem instanceof ArasVersionable)){
					throw new ArasException("Failed to generateRevisionId. Object is not versionable");
				}
				String majorRev = getAttributeValue(forItem, "major_rev");
				String configId = getAttributeValue(forItem,"config_id");
				
				// step through the revision sequence until a revision is found that does not exist yet
				String currentRevision = majorRev;
				// Starting from the item's major_rev, each step queries whether the next revision
				// already exists for the same config_id in any generation; the first free one is
				// returned. With a sequence "A B C", major_rev "A" and an existing "B", the loop
				// moves on and returns "C" if "C" is unused.
				for (int i=0;i<revisions.length;i++){
					if (currentRevision!=null&&currentRevision.equals(revisions[i])){
						// Reaching the end of the sequence while the current revision still
						// matches means no free successor exists, so this fails instead of reading
						// past the array.
						if (i+1>=revisions.length){
							throw new ArasException("Failed to generateRevisionId from ["+majorRev+"]: revision sequence exceeded.");
						}
						List<String> names = new ArrayList<String>();
						List<String> values = new ArrayList<String>();
						names.add("config_id");
						values.add(configId);
						names.add("major_rev");
						values.add(revisions[i+1]);
						names.add("generation");
						values.add("*");
						ArasVersionable[] existing = queryVersionableItem(names, values, numberOfPool, new ArrayList<String>(), -1);
						if (existing==null||existing.length<=0){
							return revisions[i+1];
						} else {
							currentRevision = revisions[i+1];
							continue;
						}
					}
				}
				
				// Reached when major_rev does not appear in the sequence at all, or is null.
				throw new ArasException("Failed to generateRevisionId from ["+majorRev+"]: revision not found.");
			}
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("generateRevisionId end");
			Tasklogger.endFunction(func);
		}
	}
	
	/**
	 * Get the value of an Aras variable.
	 */

	public String getArasVariable(String name) throws PdmException {
		return getArasVariable(name, true);
	}
	
	/**
	 * Get the value of an Aras variable. If failOnError is false, errors are logged and null is returned.
	 */

	public String getArasVariable(String name, boolean failOnError) throws PdmException {
		String func = "ArasSession.getArasVariable";
		Tasklogger.startFunction(func);
		LOG.debug("getArasVariable start");
		
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("<AML>");
			sb.append("<Item type='Variable' action='get' select='value' >");
			sb.append("<name>"+(name==null?null:XmlUtil.escape(name))+"</name>");
			sb.append("</Item>");
			sb.append("</AML>");
			
			try {
				Document result = callAML(sb.toString());
				checkResult(result,"get variable");
				return XmlUtil.getString(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/value",nsCtx);
			}
			catch (Exception e){
				// With failOnError true the original exception is rethrown and wrapped below
				// unless it is already a PdmException.
				if (failOnError){throw e;}
				else {
					LOG.error("FAiled to get Aras Variable ["+name+"]: "+e.getMessage());
					return null;
				}
			}
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("getArasVersion end");
			Tasklogger.endFunction(func);
		}
		
	}
	
	public LinkedHashMap<String,String> getArasInfo(){
		String func = "ArasSession.getArasInfo";
		Tasklogger.startFunction(func);
		LOG.debug("getArasInfo start");

		
		LinkedHashMap<String,String> info = new LinkedHashMap<>();
		try{
			info.put("Version",getArasVersion());
			// Connection details are only added after login; any failure replaces Version with
			// "Unknown" and adds the error message, so the caller always gets a map.
			if (loggedIn){
				info.put("Login Name", username);
				info.put("Database", database);
				info.put("Server", innovatorServer);
				info.put("Vault", vault);
				info.put("VersionServiceUpdate",getArasVariable("VersionServiceUpdate"));
			}
		}catch(Exception e){
			e.printStackTrace();
			info.put("Version","Unknown");
			info.put("Error",e.getMessage());
				
		}finally{					
			LOG.debug("getArasInfo end");
			Tasklogger.endFunction(func);
		}
		return info;
	}
	
	public String getArasVersion() throws PdmException {
		String func = "ArasSession.getArasVersion";
		Tasklogger.startFunction(func);
		LOG.debug("getArasVersion start");
		String result = "Unknown";
		try {
			String major = getArasVariable("VersionMajor");
			String minor = getArasVariable("VersionMinor");
			String servicePack = getArasVariable("VersionServicePack");
			if ("None".equals(servicePack)){
				servicePack ="";
			}
			String build = getArasVariable("VersionBuild");
			// The label is fetched with failOnError false, so a missing VersionLabel only drops
			// the label from the text while the other variables still fail hard into the catch
			// below.
			String label = getArasVariable("VersionLabel",false);
			result = "Aras Innovator "+
					(StringUtil.isNullOrEmpty(label)?"Version ":label+" Version ")+
					(major==null?"?":major)+"."+(minor==null?"?":minor)+" "+(minor==null?"?":servicePack)+
					" Build: "+(build==null?"?":build);
			return result;
		}catch(Exception e){
			LOG.error("Failed to get Aras Version: "+e.getMessage(),e);
			return result;
		}	
		finally{					
			LOG.debug("getArasVersion end");
			Tasklogger.endFunction(func);
		}
	}
	
	
	public ArasNonVersionable getUserObject(String loginName) throws PdmException {
		String func = "ArasSession.getUserObject";
		Tasklogger.startFunction(func);
		LOG.debug("getUserObject start");
		try {
			String selectString = ",keyed_name";
			// Extra select columns configured for "User" are appended after keyed_name; the stored
			// value must therefore start with a comma.
			if (propertyLoadMap.containsKey("User")){
				selectString += propertyLoadMap.get("User");
			}
			Document arasResult = callAML("<AML><Item type='User' action='get' select='id"+selectString+"'><login_name>"+(loginName==null?null:XmlUtil.escape(loginName))+"</login_name></Item></AML>");
			checkResult(arasResult,"get user");
			
			NodeList items = XmlUtil.getNodeList(arasResult, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
			// An unknown login name returns null; only the first matching user is used.
			if (items==null || items.getLength()<=0){return null;}
			return createArasNonVersionable(items.item(0));
		} catch (Exception e) {
			LOG.error("Failed to get User Object: "+e.getMessage(),e);
			throw new PdmException("Failed to get User Object for ["+loginName+"]",e);
		}finally{
			LOG.debug("getUserObject end");
			Tasklogger.endFunction(func);
		}
	}
	
	public ArasItem getLatestRevision(String partNumber) throws PdmException {
		String func = "ArasSession.getLatestRevision";
		Tasklogger.startFunction(func);

		try {
			// A null or empty part number returns null without querying the server.
			if (StringUtil.isNullOrEmpty(partNumber)){return null;}
			List<String> pns = new ArrayList<>();
			List<String> vals = new ArrayList<>();

			pns.add("item_number");
			vals.add(partNumber);
			
			String generation ="*";
			
			com.caltelix.xci.settings.general.Aras aras = Settings.general().getAras();
			if (aras!=null){
				com.caltelix.xci.settings.general.Aras.AdditionalLatestSearchAttributes addLatest = aras.getAdditionalLatestSearchAttributes();
				if (addLatest!=null){
					List<SearchAttributes> addAttrs = addLatest.getSearchAttributes();
					if (addAttrs!=null){
						for (SearchAttributes attr : addAttrs) {
							if (attr==null){continue;}
							String name = attr.getName();
							String value = attr.getContent();
							
							if (StringUtil.isNullOrEmpty(name) || StringUtil.isNullOrEmpty(value)){
								continue;
							} else {
								// A configured "generation" attribute is kept aside instead of
								// being added to the search lists, so it can overwrite the
								// wildcard default.
								if (name.equals("generation")){
									LOG.debug("getLatestRevision: generation overwrite ["+value+"]");
									generation = value;
								}else {
									LOG.debug("getLatestRevision: Adding additional serch atrributes ["+name+"] ["+value+"]");
									pns.add(name);
									vals.add(value);
								}
							}
						}
					}
				}
			}

			// Generation is always added last and only once, so a "generation" entry in the
			// settings replaces the default "*" rather than adding a second condition.
			pns.add("generation");
			vals.add(generation);


			ArasVersionable[] revisions = queryVersionableItem(pns,vals,"Part", new ArrayList<String>(),-1);
			
			if (revisions==null||revisions.length<=0){return null;}
			LOG.debug("getLatestRevision: found ["+revisions.length+"] generations");
			// Starting at -1 lets generation 0 still be picked; revisions whose generation does
			// not parse as an integer are logged and skipped, so the result can be null even when
			// revisions were found.
			int i=-1;
			ArasVersionable latest = null;
			for (ArasVersionable rev : revisions) {
				try{
					int g = Integer.parseInt(rev.getGeneration());
					if (g>i){
						latest=rev;
						i=g;
					}
				} catch (Exception e) {
					LOG.error("failed to handle "+rev+" "+e.getMessage());
				}
			}

			
			return latest;
		}finally{
			Tasklogger.endFunction(func);
		}
	}

	
	
}
