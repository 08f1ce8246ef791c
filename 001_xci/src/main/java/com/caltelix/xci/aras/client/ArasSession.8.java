package com.caltelix.xci.aras.client;

import com.caltelix.xci.aras.exceptions.ArasException;
import com.caltelix.xci.commons.SimpleNamespaceContext;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.pdm.ExpandOutput;
import com.caltelix.xci.pdm.RelationData;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceInput;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceOutput;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Aras.CADStructureImport.StructureLink;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.namespace.NamespaceContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ArasSession implements IPdmLogoutSession, AutoCloseable {

	private static final Logger LOG = LogManager.getLogger(ArasSession.class);
	private static final NamespaceContext nsCtx = new SimpleNamespaceContext("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");

	/**
	 * The cache is keyed by item uid and is synchronized, because it may be read from several
	 * threads.
	 */
	private final Map<String,ArasItem> idItemMap = Collections.synchronizedMap(new HashMap<String,ArasItem>());
	//Map: Revision Key<string> - Index<int> - Revision <string>
	private Map<String, String[]> revisionsMap = new HashMap<String, String[]>();
	private List<String> versionableTypes = new ArrayList<String>();


	/**
	 * get the affected items of an item, optionally filtered by type
	 * @param assembly
	 * @param type
	 * @return
	 */
	private ArasItem[] getReferenced(ArasItem assembly, String type) throws PdmException {
		final String functionName = "ArasSession.getReferenced";

		Tasklogger.startFunction(functionName);
    	LOG.debug("getReferenced start");
        try {
        	StringBuilder message = new StringBuilder();
            message.append("<AML>");
            message.append("<Item type='" + assembly.getType() + "' id='" + assembly.getUid() + "' action='getAffectedItems'/>");
            message.append("</AML>");

            // do the getAffectedItems
            Document document = callAML(message.toString());
            checkResult(document, "getReferenced");

            // Every Item directly under Result is checked. An empty result, or one with no Item
            // nodes, gives an empty array rather than null.
            NodeList nlist = XmlUtil.getNodeList(document, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
            if (nlist != null && nlist.getLength() > 0) {
            	List<ArasItem> items = new ArrayList<ArasItem>();
            	for (int i=0; i<nlist.getLength(); i++) {
            		String itemType = XmlUtil.getAttributeFromNode(nlist.item(i), "type");
            		// A null or empty type means no filter. Items whose type attribute is missing
            		// are kept only when there is no filter.
            		if (type==null || type.length()==0 || (itemType!=null && itemType.equals(type))) {
                		// Types listed in versionableTypes are built as versionable items. Any
                		// other type, including a missing one, is built as non-versionable.
                		if (versionableTypes.contains(itemType)) {
                			items.add(createArasVersionable(nlist.item(i)));
                		} else {
                			items.add(createArasNonVersionable(nlist.item(i)));
                		}
            		}
            	}
        		return items.toArray(new ArasItem[items.size()]);
            }
            return new ArasItem[0];
        }
        catch (PdmException je) {
        	LOG.warn("getReferenced: "+je.getMessage());
        	throw je;
        } catch (Exception ex) {
        	LOG.warn("getReferenced: "+ex.getMessage());
            throw new ArasException(ex);
        } finally {
        	LOG.debug("getReferenced end");
            Tasklogger.endFunction(functionName);
        }
	}


	/**
	 * delete an Item
	 * @param item
	 * @throws PdmException
	 */
	public void deleteItem(ArasItem item) throws PdmException {
		final String functionName = "ArasSession.deleteItem";

		Tasklogger.startFunction(functionName);
    	LOG.debug("deleteItem start");
        try {
        	this.deleteItem(item.getType(), item.getUid());
        } finally {
        	LOG.debug("deleteItem end");
            Tasklogger.endFunction(functionName);
        }
	}

	/**
	 * delete an Item
	 * @param type
	 * @param uid
	 */
	private void deleteItem(String type, String uid) throws PdmException {
		final String functionName = "ArasSession.deleteItem";

		Tasklogger.startFunction(functionName);
    	LOG.debug("deleteItem start");
        try {
		    StringBuilder message = new StringBuilder();
		    message.append("<AML>");
            message.append("<Item type='" + type + "' id='" + uid + "' action='purge'/>");
            message.append("</AML>");

		    Document document = callAML(message.toString());
		    checkResult(document, "delete item");
        }
        catch (PdmException je) {
        	LOG.warn("deleteItem: "+je.getMessage());
        	throw je;
        } catch (Exception ex) {
        	LOG.warn("deleteItem: "+ex.getMessage());
            throw new ArasException(ex);
        } finally {
        	LOG.debug("deleteItem end");
            Tasklogger.endFunction(functionName);
        }
	}

	/**
	 * delete items
	 * @param items
	 */
	private void deleteItems(ArasItem[] items) throws PdmException {
		final String functionName = "ArasSession.deleteItems";

		Tasklogger.startFunction(functionName);
    	LOG.debug("deleteItems start");
        try {
        	// A null or empty array sends no request. Null entries are skipped, and all other
        	// items are purged in one AML request.
        	if (items != null && items.length > 0) {
		        try {
				    StringBuilder message = new StringBuilder();
				    message.append("<AML>");
                    for (ArasItem item : items) {
        				if (item != null) {
                            message.append("<Item type='" + item.getType() + "' id='" + item.getUid() + "' action='purge'/>");
    					}
            		}
                    message.append("</AML>");

				    Document document = callAML(message.toString());
				    checkResult(document, "delete item");
		        }
		        catch (PdmException je) {
		        	LOG.warn("deleteItem: "+je.getMessage());
		        	throw je;
		        } catch (Exception ex) {
		        	LOG.warn("deleteItem: "+ex.getMessage());
		            throw new ArasException(ex);
		        }
        	}
        } finally {
        	LOG.debug("deleteItems end");
            Tasklogger.endFunction(functionName);
        }
	}



	/**
	 * delete relations
	 * @param relations
	 */
	public RelationData[] deleteRelations(RelationData[] relations) {
		final String functionName = "ArasSession.deleteRelations";

		Tasklogger.startFunction(functionName);
    	LOG.debug("deleteRelations start");
        try {
        	// Errors on a single relation are logged and skipped. The result holds only relations
        	// whose purge call completed, and relations whose ends are not both ArasItems are left
        	// out.
        	if (relations == null || relations.length==0) {
        		return new RelationData[0];
        	}
            List<RelationData> list = new ArrayList<RelationData>();
            for (RelationData relation : relations) {
                try {
                    IPdmModelObject prim = relation.getPrimaryObject();
                    IPdmModelObject sec = relation.getSecondaryObject();
                    if (prim instanceof ArasItem && sec instanceof ArasItem) {
                    	boolean isCheckedOut = false;
                    	ArasItem assembly = (ArasItem)prim;
                        // The assembly is checked out only when needed, and checked back in only
                        // when it was checked out here. If the delete throws, the relation is
                        // skipped and the item stays checked out.
                        if (!isCheckedOut(assembly)) {
                        	assembly = checkoutItem(assembly);
                        	isCheckedOut = true;
                        }

                    	this.deleteRelation(assembly, (ArasItem)sec, relation.getRelationType());
                        list.add(relation);


                        if (isCheckedOut) {
                        	checkinItem(assembly);
                        }
                    }
                } catch (Exception e) {
                	LOG.error("ignoring error: "+e.getMessage());
                }
            }
            return list.toArray(new RelationData[list.size()]);
        } finally {
        	LOG.debug("deleteRelations end");
            Tasklogger.endFunction(functionName);
        }
	}

	/**
	 * delete one relation
	 * @param assembly
	 * @param component
	 */
	private void deleteRelation(ArasItem assembly, ArasItem component, String relationType) throws PdmException {
		final String functionName = "ArasSession.deleteRelation";

		Tasklogger.startFunction(functionName);
    	LOG.debug("deleteRelation start");
        try {
            StringBuilder message = new StringBuilder();
            message.append("<AML>");
            message.append("<Item type='" + assembly.getType() + "' id='" + assembly.getUid() + "' action='get' select='id'>");
            message.append("<Relationships>");
            message.append("<Item type='" + relationType + "' select='id,related_id' action='get'>");
            message.append("<related_id>");
            message.append("<Item type='" + component.getType() + "' id='" + component.getUid() + "' action='get' select='id'>");
            message.append("</Item>");
            message.append("</related_id>");
            message.append("</Item>");
            message.append("</Relationships>");
            message.append("</Item>");
            message.append("</AML>");

            Document document = callAML(message.toString());
            checkResult(document, "deleteRelation get");

            // A matching relationship may be found more than once. Each relationship id found is
            // purged with its own update request on the assembly.
            NodeList nlist = XmlUtil.getNodeList(document, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item/@id", nsCtx);
            if (nlist != null && nlist.getLength() > 0) {
                for (int i = 0; i < nlist.getLength(); i++) {
                	String id = nlist.item(i).getNodeValue();

                	StringBuilder update = new StringBuilder();
                	update.append("<AML>");
                	update.append("<Item type='" + assembly.getType() + "' id='" + assembly.getUid() + "' action='update'>");

                	// if there are additional fields to update...
                	Map<String,String> extraAttributesForAction = getExtraAttributesForAction(assembly, "update");
                	if (extraAttributesForAction!=null && !extraAttributesForAction.isEmpty()) {
                		for (String attrName : extraAttributesForAction.keySet()) {
                			if (!StringUtil.isNullOrEmpty(attrName)) {
                				update.append("<"+attrName+">"+XmlUtil.escape(extraAttributesForAction.get(attrName))+"</"+attrName+">");
                			}
    	                }
                	}

                	update.append("<Relationships>");
                    update.append("<Item type='" + relationType + "' id='" + id + "' action='purge'/>");
                    update.append("</Relationships>");
                    update.append("</Item>");
                    update.append("</AML>");

                    Document doc1 = callAML(update.toString());
                    checkResult(doc1, "delete relation");
                }
            }
        }
        catch (PdmException je) {
        	LOG.warn("deleteRelation: "+je.getMessage());
        	throw je;
        } catch (Exception ex) {
        	LOG.warn("deleteRelation: "+ex.getMessage());
            throw new ArasException(ex);
        } finally {
        	LOG.debug("deleteRelation end");
            Tasklogger.endFunction(functionName);
        }
	}

	/**
	 * update attribute values
	 * @param item
	 * @param attrName
	 * @param attrValue
	 */
	public void setAttributeValues(ArasItem item, String[] attrName, String[] attrValue) throws PdmException {
		final String functionName = "ArasSession.setAttributeValues";

		Tasklogger.startFunction(functionName);
    	LOG.debug("setAttributeValues start");
        try {
        	// A null or empty array on either side makes this a no-op. When the lengths differ,
        	// only the pairs up to the shorter length are sent.
        	if (attrName == null || attrValue == null || attrName.length == 0 || attrValue.length == 0) {
        		return;
        	}

        	StringBuilder message = new StringBuilder();
            message.append("<AML>");
            message.append("<Item type='" + item.getType() + "' id='" + item.getUid() + "' action='update'>");

            // if there are additional fields to update...
        	Map<String,String> extraAttributesForAction = getExtraAttributesForAction(item, "update");
        	if (extraAttributesForAction!=null && !extraAttributesForAction.isEmpty()) {
        		// don't add properties that are already set
        		for (String name:attrName) {
        			extraAttributesForAction.remove(name);
        		}
        	}

	    	for(int i= 0; i<attrName.length && i<attrValue.length; i++) {
		    	 message.append("<" + attrName[i] + ">" + XmlUtil.escape(attrValue[i]) + "</" + attrName[i] + ">");
		    }

        	if (extraAttributesForAction!=null && !extraAttributesForAction.isEmpty()) {
        		// update extra attributes
        		for (String attrName2 : extraAttributesForAction.keySet()) {
        			if (!StringUtil.isNullOrEmpty(attrName2)) {
        				message.append("<"+attrName2+">"+XmlUtil.escape(extraAttributesForAction.get(attrName2))+"</"+attrName2+">");
        			}
	            }
        	}

            message.append("</Item>");
            message.append("</AML>");

            Document doc = callAML(message.toString());
            checkResult(doc, "setAttributeValues");
            // update item in map
            if (idItemMap.containsKey(item.getUid())) {
            	ArasItem cachedItem = idItemMap.get(item.getUid());
            	if (cachedItem!=null) {
        	    	for(int i= 0; i<attrName.length && i<attrValue.length; i++) {
        	    		cachedItem.addProperty(attrName[i], attrValue[i]);
        		    }
            	}
            }
        }
        catch (PdmException je) {
        	LOG.warn("setAttributeValues: "+je.getMessage());
        	throw je;
        } catch (Exception ex) {
        	LOG.warn("setAttributeValues: "+ex.getMessage());
            throw new ArasException(ex);
        } finally {
        	LOG.debug("setAttributeValues end");
            Tasklogger.endFunction(functionName);
        }
	}

	/**
	 * remove a file reference from the DB object
	 * @param item
	 * @param attrName "thumbnail"
	 * @param fileName
	 * @throws PdmException
	 */
	public void removeFileReference(ArasItem item, String attrName, String fileName) throws PdmException {
		final String functionName = "ArasSession.removeFileReference";

		Tasklogger.startFunction(functionName);
    	LOG.debug("removeFileReference start");
        try {
            List<String> fileNames = getDocumentFileAttributes();
            try {
            	// "thumbnail" and document file attributes are cleared by setting the property to
            	// null (is_null='1'). Anything else is treated as a file relation type, and the
            	// relationship items whose file has the given name are purged.
            	if ("thumbnail".equals(attrName) || fileNames.contains(attrName)) {
            		// remove directly
                	StringBuilder message = new StringBuilder();
                    message.append("<AML>");
                    message.append("<Item type='" + item.getType() + "' id='" + item.getUid() + "' action='update'>");

                    // if there are additional fields to update...
                	Map<String,String> extraAttributesForAction = getExtraAttributesForAction(item, "update");
                	if (extraAttributesForAction!=null && !extraAttributesForAction.isEmpty()) {
                		for (String attrName2 : extraAttributesForAction.keySet()) {
                			// The attribute being cleared is left out of the extra attributes, so
                			// it does not also get a value in the same request.
                			if (!StringUtil.isNullOrEmpty(attrName2) && !attrName2.equalsIgnoreCase(attrName)) {
                				message.append("<"+attrName2+">"+XmlUtil.escape(extraAttributesForAction.get(attrName2))+"</"+attrName2+">");
                			}
        	            }
                	}

		             message.append("<" + attrName + " is_null='1' />");
		             message.append("</Item>");
		             message.append("</AML>");

		             Document doc = callAML(message.toString());
		             checkResult(doc, "remove file reference");
		             // update item
		             if (idItemMap.containsKey(item.getUid())) {
		            	ArasItem cachedItem = idItemMap.get(item.getUid());
		            	if (cachedItem!=null) {
		            		cachedItem.removeProperty(attrName);
		            	}
		            }
            	} else {
            		// remove the file relation whose file has the given name
            		ArasItem[][] nodes = expandFileRelation(item, attrName);
            		LOG.debug("found "+nodes.length+" Files.");
            		for (ArasItem[] node : nodes) {
        				// In each pair, index 0 is the relation and index 1 is the file item. Only
        				// relations whose file name equals fileName exactly are deleted.
        				if (node[0]!=null && node[1]!=null) {
        					String filename = getAttributeValue(node[1], "filename");
        					if (filename!=null && filename.equals(fileName)) {
        						deleteItem(node[0]);
        					}
        				}
        			}

            	}
            }
            catch (PdmException je) {
            	LOG.warn("removeFileReference: "+je.getMessage());
            	throw je;
            } catch (Exception ex) {
            	LOG.warn("removeFileReference: "+ex.getMessage());
                throw new ArasException(ex);
            }
        } finally {
        	LOG.debug("removeFileReference end");
            Tasklogger.endFunction(functionName);
        }

	}

	/**
	 * Create a CAD instance and structure starting from a Part in the product structure.
	 * @param parentNode
	 * @param input
	 * @return
	 * @throws PdmException an exception from the PDM Connector
	 */
	public List<PdmCreateInstanceOutput> createOrUpdateCADChildInstanceFromPart (ArasItem parentNode, List<PdmCreateInstanceInput> input) throws PdmException{

		final String functionName = "ArasSession.createOrUpdateCADChildInstanceFromPart";

	    Tasklogger.startFunction(functionName);
	    LOG.debug("createOrUpdateCADChildInstanceFromPart start");

	    try{
	    	// The instances are created under the CAD item of the given Part, not under the Part
	    	// itself.
	    	ArasItem cadNode = getCADFromPart(parentNode);

	    	List<PdmCreateInstanceInput> inputChild = getCADInstancesToCreate(input);

	    	List<StructureLink> structureLinkSetting = Settings.general().getAras().getCADStructureImport().getStructureLink();

	    	List<PdmCreateInstanceInput> validInputChild = new ArrayList<>();

	    	// An empty or missing Structure Link setting aborts the whole CAD creation before
	    	// anything is written.
	    	if((structureLinkSetting == null || structureLinkSetting.isEmpty())) {

				throw new PdmException("Structure Link could not be loaded. Please check Structure Link settings.");

			} else {
				//check correct Part Structure Link Settings
				for(StructureLink sl : structureLinkSetting) {
					// An input child is valid when some link's parent matches the CAD node and
					// that link's child matches the input child. The contains check keeps an input
					// from being added twice when several links match it.
					if(checkStructureLink(cadNode, sl.getParent())) {
						for(PdmCreateInstanceInput i : inputChild) {
							if(checkStructureLink((ArasItem) i.childObject, sl.getChild()) && !validInputChild.contains(i)) {
								validInputChild.add(i);
								}
							}
						}
				}

				//check if there is an invalid Part Structure Setting
				if(validInputChild.isEmpty() || validInputChild.size() != input.size()) {
					throw new PdmException("Please check Structure Link Settings. CAD Structure and Instance could not be created due to mismatching Structure Link Settings.");
				}
			}

	    	List<PdmCreateInstanceOutput> orcResult = createOrUpdateChildInstance(cadNode, validInputChild);
	    	return orcResult;

	    } finally {
	        LOG.debug("createOrUpdateCADChildInstanceFromPart end");
	        Tasklogger.endFunction(functionName);
	    }

	}

	/**
	 * Update the existing instances below the parent node and create the missing ones.
	 * @param parentNode
	 * @param input
	 * @return
	 * @throws PdmException an exception from the PDM Connector
	 */
	public List<PdmCreateInstanceOutput> createOrUpdateChildInstance(ArasItem parentNode, List<PdmCreateInstanceInput> input) throws PdmException {
	    final String functionName = "ArasSession.createOrUpdateChildInstance";

	    Tasklogger.startFunction(functionName);
	    LOG.debug("createOrUpdateChildInstance start");

	    List<ArasItem> checkedOutItems = new ArrayList<>();
	    // Each slot i is filled with the UPDATE or CREATE result for input entry i. A slot that is
	    // still null after the update loop triggers creation further down, so the list must start
	    // with one null per input entry.
	    List<PdmCreateInstanceOutput> orcResult = new ArrayList<>(Collections.nCopies(input.size(), null));

	    try {
		    // get "child" items from input
		    ArasItem[] childItems = input.stream().map(i -> (ArasItem)i.childObject).toArray(ArasItem[]::new);

		    // collect the major revisions per config id
		    Map<String, Set<String>> maps = new HashMap<>();
	
		    // Groups the major revisions of all input children by config_id. Two inputs with the
		    // same config id and major_rev add one entry, because a set drops duplicates.
		    for(ArasItem c : childItems) {
		    	if(maps.containsKey(c.getPropertyValue("config_id"))) {
		    		maps.get(c.getPropertyValue("config_id")).add(c.getPropertyValue("major_rev"));
		    	} else {
			    	Set<String> set = new HashSet<>();
			    	set.add(c.getPropertyValue("major_rev"));
			    	maps.put(c.getPropertyValue("config_id"),set);
		    	}
		    }
		    
		    // get the sub objects (direct children) and their instance
	        ExpandOutput[] items = this.expandLevel(parentNode,1);
	        
	        // children that are not matched by any input entry
	        Set<String> oldChild = new HashSet<String>();
	        // First pass: records the revisions of existing children that no input entry matches,
	        // by config id plus instance name or stable id. This set must be complete before the
	        // second pass, because updateStructureForExistingInstance receives it.
	        for(ExpandOutput o : items) {
	        	if(o.parentInstance != null && o.parentRevision != null) {
	        		ArasItem parRev = (ArasItem) o.parentRevision; 
	        		ArasItem parIns = (ArasItem) o.parentInstance;
	        		String currentInstanceName = getAttributeValue(parIns, getNameAttributeNameForInstance(parIns.getType()));
	        		boolean findRev = false;
	        		for (int i=0; i<childItems.length && i<input.size() && currentInstanceName != null; i++) {
		        		PdmCreateInstanceInput inputEntry = input.get(i);
		        		String configID = childItems[i].getPropertyValue("config_id");
		        		// check if it exists in the structure with the same config id
		        		if(parRev.getPropertyValue("config_id").equals(configID)) {
		        				// check if the instance-name exists
			        			if (currentInstanceName.equals(inputEntry.renameInstIds == null ? inputEntry.instId : inputEntry.renameInstIds)) {
			        				findRev = true;
			        				break;
			        			} else if (inputEntry.isInstanceIdFromStableId && inputEntry.instId.equals(parIns.getUid())) {
		        					findRev = true;
		        					break;
			        			}
		        			
		        		}
		        	}
	        		if(!findRev) {
	        			oldChild.add(parRev.getUid());
	        		}
	        	}
	        }        
	        
			List<ArasItem> updCAD = new ArrayList<>();
	        // check for items that already exist and update instead of adding
			for(ExpandOutput o : items) {
				if(o!=null) {
		        	IPdmModelObject parentRevision = o.parentRevision;
		        	IPdmModelObject parentInstance = o.parentInstance;
		        	if(parentRevision != null && parentInstance instanceof ArasItem) {
		        		ArasItem parRev = (ArasItem) parentRevision;
		        		ArasItem parIns = (ArasItem) parentInstance;
		        		String currentInstanceName = getAttributeValue(parIns, getNameAttributeNameForInstance(parIns.getType()));
		        		for (int i=0; i<childItems.length && i<input.size() && currentInstanceName != null; i++) {
			        		PdmCreateInstanceInput inputEntry = input.get(i);
			        		String configID = childItems[i].getPropertyValue("config_id");
			        		// check if it exists in the structure with the same config id
			        		if(parRev.getPropertyValue("config_id").equals(configID)) {
			        				// check if the instance-name exists
				        			if (currentInstanceName.equals(inputEntry.renameInstIds == null ? inputEntry.instId : inputEntry.renameInstIds)) {
				        				// update instance
				        				updateInstance(parIns,inputEntry.renameInstIds == null ? inputEntry.instId : inputEntry.renameInstIds,inputEntry.trafo);
				        				// update structure
				        				updCAD.add(updateStructureForExistingInstance(parIns, parentNode, childItems[i], maps.get(configID),oldChild));
				        				// result
				        				orcResult.set(i,new PdmCreateInstanceOutput(PdmCreateInstanceOutput.ModifyAction.UPDATE, parIns, parentNode, childItems[i], inputEntry.renameInstIds == null ? inputEntry.instId : inputEntry.renameInstIds));
				        			} else if (inputEntry.isInstanceIdFromStableId && inputEntry.instId.equals(parIns.getUid())) {
			        					// instance matched by its stable id --> keep the current name
			        					updateInstance(parIns,"",inputEntry.trafo);
			        					// update structure
			        					updCAD.add(updateStructureForExistingInstance(parIns, parentNode, childItems[i], maps.get(configID),oldChild));
			        					// result
			        					orcResult.set(i,new PdmCreateInstanceOutput(PdmCreateInstanceOutput.ModifyAction.UPDATE, parIns, parentNode, childItems[i], inputEntry.renameInstIds == null ? inputEntry.instId : inputEntry.renameInstIds));
						        	}
			        		}
			        	}
		        	}
		        }
			}
			
			if( updCAD!=null && !updCAD.isEmpty()) {
				// Only the type of the first updated relation is checked. All entries are taken to
				// be "Part BOM" when that one is, so quantities are recalculated once per updated
				// relation.
				if(updCAD.get(0).getType().equals("Part BOM")) {
					for(ArasItem partBom : updCAD) {
						updateQuantity(partBom);
					}
				}
			}
			
			//add new Items to structure
			for(int i=0; i<childItems.length && i<input.size(); i++) {
				// only create the structure when no instance has been created or updated before
				if(orcResult.get(i)==null){
	            	PdmCreateInstanceInput inputEntry = input.get(i);

            	    if (!this.isCheckedOut(parentNode)) {
                        // Only the first checkout is recorded, because isCheckedOut is true for
                        // later entries. The finally block checks in everything recorded here,
                        // even when creating a later instance throws.
                        parentNode = this.checkoutItem(parentNode);
                        checkedOutItems.add(parentNode);
                	}

            	    ArasItem relationship = this.getOrAddStructureRelation(parentNode, childItems[i]);

            	    ArasItem createdInstance = createInstance(relationship, inputEntry.renameInstIds == null ? inputEntry.instId : inputEntry.renameInstIds, inputEntry.trafo);
            	    // update quantity
                	if (relationship.getType().equals("Part BOM")) {
                		updateQuantity(relationship);
                	}
            	    orcResult.set(i,new PdmCreateInstanceOutput(PdmCreateInstanceOutput.ModifyAction.CREATE, createdInstance, parentNode, childItems[i], inputEntry.renameInstIds == null ? inputEntry.instId : inputEntry.renameInstIds));
				}
            }

	    	return orcResult;
	    } finally {

           // The check-in sits in its own try, so the end-of-function logging still runs if the
           // check-in throws.
           try{

        	   if (!checkedOutItems.isEmpty()) {
                   this.checkin(checkedOutItems.toArray(new ArasItem[0]));
               }

           }

           finally {
               LOG.debug("createOrUpdateChildInstance end");
               Tasklogger.endFunction(functionName);
           }

       }

	}




	/**
	 * Returns the revision label stored at the given index for a type key.
	 */
	public String getRevisionValueForType(String typeKey, int revision) throws ArasException {

		final String functionName = "ArasSession.getRevisionValueForType";

		Tasklogger.startFunction(functionName);
		LOG.debug(functionName + " start");
		try {
			// An unknown typeKey or an out-of-range index ends up as an ArasException that names
			// the key and the index.
			String[] revArray = this.revisionsMap.get(typeKey);
			return revArray[revision];
		} catch (Exception ex) {
			throw new ArasException("Cannot get revision value for [" + typeKey + "][" + revision + "]: " + ex.getMessage(), ex);
		} finally {
			LOG.debug(functionName + " end");
			Tasklogger.endFunction(functionName);
		}

	}

	/**
	 * The reverse of getRevisionValueForType: returns the first index whose label equals revision.
	 * It throws when the key or the label is not found; the value is never -1.
	 */
	public int getRevisionIndex(String typeKey, String revision) throws PdmException {

		final String functionName = "ArasSession.getRevisionIndex";

		Tasklogger.startFunction(functionName);
		LOG.debug(functionName + " start");
		try {
			String[] revArray = this.revisionsMap.get(typeKey);
			if (revArray != null) {
				for (int i = 0; i < revArray.length; i++) {
					if (revArray[i] != null && revArray[i].equals(revision)) {
						return i;
					}
				}

			} else {
				LOG.error("No revision info found for " + typeKey);
			}

			throw new ArasException("no revision index found for [" + typeKey + "][" + revision + "]");
		} finally {
			LOG.debug(functionName + " end");
			Tasklogger.endFunction(functionName);
		}
	}
}
