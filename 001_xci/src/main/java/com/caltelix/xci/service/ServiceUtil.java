/*
 * Static helpers that let an operation decide whether an export must be redone, and that prepare
 * an xpdmxml structure for it. checkXpdmXmlFile confirms that a stored xpdmxml and every file it
 * references can be read. operationRelatedChangedPdm and operationRelatedChangedV6 take the object
 * XIDs linked to the operation id through the transaction adapter and compare the stored product,
 * instance and document rows with the live PDM session or the connector. Missing data and errors
 * usually answer true, meaning changed. storeRelatedInfo records the structure's external ids in
 * the OperationContext. removeRepsWithoutFile drops file-less Rep3D and Drawing objects after
 * storing a document row for each.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.connector.ExpandResult;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Document.DocumentData;
import com.caltelix.xci.db.xciDB1.table.DocumentInstance.DocumentInstanceData;
import com.caltelix.xci.db.xciDB1.table.Product.ProductData;
import com.caltelix.xci.db.xciDB1.table.ProductInstance.ProductInstanceData;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.pdm.ExpandOutput;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Pdm;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.Rep3DInst;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

public class ServiceUtil
{
	
		/**
		 * Check if xpdmxml can be read and all referenced files exist. The method returns true if all files exist and can be read, else false.
		 * @param fileName The file to be checked.
		 * @param store The structure store.
		 * @param standard The standard interface used for the CR-file.
		 * @param logger for logging
		 * @return boolean
		 */
		public static boolean checkXpdmXmlFile(String fileName, StructureStore store, String standard, Logger logger)
		{
			// The xpdmxml is looked up under the store's in-store location for the given standard,
			// so the same standard must be passed as was used when the file was stored.
			File file=new File(store.getInStoreFile(standard),fileName);
			
			// A missing or unreadable main file gives false without logging anything; only the
			// reference and parse failures below write a warning.
			if (!file.exists() || !file.canRead()) return false;
			
			try
			{
				XpdmXmlReader reader=new XpdmXmlReader();
				
				XpdmXml xml=reader.read(file);
				
				// Every FileRef anywhere in the parsed structure is checked, not only those of the
				// roots.
				List<FileRef> refs=xml.getAll(FileRef.class);
				
				for (FileRef ref : refs)
				{
					// An absolute reference path is used as it is. A relative one, such as
					// "parts/a.model", is resolved against the same in-store location as the
					// xpdmxml itself.
					File refFile=new File(ref.getFileName());
					if (!refFile.isAbsolute())
					{
						refFile=new File(store.getInStoreFile(standard),ref.getFileName());
					}
					
					// The first missing or unreadable reference ends the check, so the warning
					// names only that one file.
					if (!refFile.exists() || !refFile.canRead())
					{
						logger.warn("Failed to find all files ("+refFile.getAbsolutePath()+"), skip not possible.");
						return false;
					}
				}
				return true;
				
			}
			catch (Exception ex)
			{
				// Any exception from reading or walking the structure ends here as false. The
				// exception text is not logged.
				logger.warn("Failed to read metadata, skip not possible.");
				return false;
			}
			
		}
		
		/**
		 * Returns false if there is no changes related to the operationId
		 * 
		 * @param OperationContext operationContext
		 * @param logger
		 * @const EXPAND_LEVEL level to expand
		 * @const MUST_EXPAND_FLAG do or do not trigger expand (if not true the method returns with true)
		 * @const REVISION_RULE_UID revision rule
		 * @const STORED_OPTION_SET_UID option set
		 * @const VARIANT_RULE_UID variant rule
		 * @return true if there was a change related to the operationId
		 */
		public static boolean operationRelatedChangedPdm(OperationContext operationContext, Logger logger, Map<String,String> pdm_dataset)
		{
	    	// The name passed to Tasklogger.startFunction must match the one given to endFunction
	    	// in the finally block, so both are taken from this constant.
	    	final String prm_METHOD_NAME = "ServiceUtil.operationRelatedChangedPdm";
	    	Tasklogger.startFunction(prm_METHOD_NAME);

	    	try
			{
				logger.debug("operationRelatedChangedPdm START");
				
				// Without a dataset there is nothing to compare against, so the operation counts
				// as changed.
				if (pdm_dataset == null) {
					return true;
				}
				
				int pdm_expand_level = 0;
					// A missing EXPAND_LEVEL makes Integer.parseInt(null) throw
					// NumberFormatException, so absent and non-numeric values both fall back to 0.
					try {
						pdm_expand_level = Integer.parseInt(pdm_dataset.get("EXPAND_LEVEL"));
					} catch (NumberFormatException e) {
						pdm_expand_level = 0;
					}
				// Boolean.valueOf gives true only for "true" in any letter case; null or "yes"
				// gives false. Example: flag "TRUE" with level "2" runs the comparison, while flag
				// "TRUE" with level "0" goes to the else branch and returns true.
				if (Boolean.valueOf(pdm_dataset.get("MUST_EXPAND_FLAG")) && (pdm_expand_level != 0) )
				{
					String pdm_rev_rule_uid = pdm_dataset.get("REVISION_RULE_UID");
					String pdm_opt_set_uid = pdm_dataset.get("STORED_OPTION_SET_UID");
					String pdm_var_rule_uid = pdm_dataset.get("VARIANT_RULE_UID");
					
		    		// The chunk size comes from the admin PDM settings when that section exists,
		    		// and otherwise from the Pdm default.
		    		int chunksize=Settings.admin().getPdm()!=null?Settings.admin().getPdm().getExpandChunkSize():Pdm.DEFAULT_EXPANDCHUNKSIZE;
	
		    		// Collects the product-instance ids that the PDM expansion says should exist.
		    		// The contains check keeps each id only once, which the matching loop below
		    		// relies on.
		    		List<String> exportedInstances=new ArrayList<String>();
					
					Long operationId=operationContext.getOperationId();
					TransactionContext transactionContext=operationContext.getTransactionContext();
	
					// The related XIDs for this single operation id are looked up once and reused
					// for the product, product-instance and document queries.
					String[] objectXids=transactionContext.getAdapter().getOperationRelated().getRelatedObjects(new Long[] { operationId });
	
					ProductData[] products=transactionContext.getAdapter().getProduct().get(objectXids);
	
					if (products!=null)
					{
	
						logger.debug("checking ProductData");
	
						for (ProductData product : products)
						{
							if (product==null)
							{
								logger.trace("ignore empty ProductData");
								continue;
							}
	
							IPdmSession pdm_sess = null;
		    				try
		    				{
								// The session is requested again for each product. Failing to get
								// one makes the operation count as changed.
								pdm_sess = operationContext.getPdmSession();
		    				}catch(PdmException exc) {
		    					logger.error("cannot get PDM session: " + exc.getMessage());
		    					return true;
		    				}
							// The proxy is built from the stored revision OBID. A null proxy means
							// the object can no longer be resolved, which counts as a change for
							// products.
							IPdmModelObject obj = pdm_sess.getModelObjectProxy(product.pdmRevisionOBID);
							logger.debug("product ["+obj+"]: ["+product.pdmPartID+"/"+product.pdmRevisionID+"]");
							
	    					if (obj == null) {
		    					return true;
		    				}
	    					
	    					// Without a stored modification date there is no way to prove the
	    					// product is unchanged.
	    					Date pdm_date = product.pdmLastModDate;
		    				if (pdm_date == null)
		    				{
		    					logger.debug("cannot find date for ["+product+"]");
		    					return true;
		    				}
		    				Calendar c_pdm_date = Calendar.getInstance();
		    				c_pdm_date.setTime(pdm_date);
	
	
		    				
		    				// compare dates
		    				try {
			    				Calendar c_date = PdmSystem.getInstance().getLastModDateObject(pdm_sess, obj);
			    				logger.debug("comparing ["+c_date.toString()+"] and ["+c_pdm_date.toString()+"]");
			    				// Calendar.compareTo compares the millisecond instants, so even a
			    				// one-millisecond difference between PDM and the stored row counts
			    				// as a change.
			    				if (0 != c_date.compareTo(c_pdm_date))
			    				{
			    					return true;
			    				}
		    				}catch(PdmException exc) {
		    					return true;
		    				}
		    				
		    				// get instances from PDM
		    				try {
		    					// The product is expanded to the configured depth with the
		    					// dataset's revision, option-set and variant rules, in chunks of
		    					// chunksize.
		    					ExpandOutput pdm_data[] = PdmSystem.getInstance().expandLevel(pdm_sess, obj, 
		    							pdm_rev_rule_uid, pdm_opt_set_uid, pdm_var_rule_uid, 
		    							pdm_expand_level, chunksize);
		    					
		    					if ((pdm_data != null) && (pdm_data.length > 0)) {
		    						for (ExpandOutput instance : pdm_data){
		    							// Outputs without a parent instance or parent revision
		    							// cannot be mapped to a stored instance and are skipped.
		    							if ((instance == null) || (null == instance.parentInstance) || (null == instance.parentRevision))
										{
											continue;
										}
		    							String pdm_part_id = PdmSystem.getInstance().getPartIdValue(pdm_sess,  instance.parentRevision);
	    								String pdm_rev_id = PdmSystem.getInstance().getRevisionIdValue(pdm_sess,  instance.parentRevision);
	    								// The stored product's part/revision and the expanded
	    								// revision's part/revision are used to look up the
	    								// matching stored instance ids, which become the expected
	    								// set.
	    								List<String> instList = transactionContext.getAdapter().getProductInstance().getV6ProductInstanceIds(product.pdmPartID, product.pdmRevisionID, pdm_part_id, pdm_rev_id);
		    							if (instList != null){
		    								for (String str: instList)
		    								{
		    									if( !exportedInstances.contains(str)) {
		    										exportedInstances.add(str);
		    									}
		    								}
		    							}
		    						}
		    					}
		    				}catch(PdmException exc) {
		    					return true;
		    				}
		    	    	}
					}
					
					com.caltelix.xci.db.xciDB1.table.ProductInstance.ProductInstanceData[] productInstances=transactionContext.getAdapter().getProductInstance().get(objectXids);
	
					if (productInstances!=null)
					{
	
					    logger.debug("checking ProductInstanceData");
	
					    for (com.caltelix.xci.db.xciDB1.table.ProductInstance.ProductInstanceData productInstance : productInstances)
					    {
					    	if (productInstance==null)
					    	{
					    		logger.trace("ignore empty ProductInstanceData");
					    		continue;
					    	}
	
					    	// Each stored instance must be expected and is removed once matched.
					    	// Example: expected {A,B} with stored {A} leaves B and returns true at
					    	// the emptiness check; stored {A,C} returns true at C. A stored id
					    	// repeated twice fails at its second occurrence.
					    	if (!exportedInstances.contains(productInstance.v6XID)) {
					    		return true;
					    	} else {
					    		exportedInstances.remove(productInstance.v6XID);
					    	}
					    }
					}
					
					// Leftover expected ids mean PDM has instances that were never stored.
					if (!exportedInstances.isEmpty()){
						return true;
					}
					
					
					// check Documents
					com.caltelix.xci.db.xciDB1.table.Document.DocumentData[] documents=transactionContext.getAdapter().getDocument().get(objectXids);
					
					if (documents!=null)
					{
	
						logger.debug("checking DocumentData");
	
						for (com.caltelix.xci.db.xciDB1.table.Document.DocumentData document : documents)
						{
							if (document==null)
							{
								logger.trace("ignore empty DocumentData");
								continue;
							}
							
							IPdmSession pdm_sess = null;
		    				try
		    				{
								pdm_sess = operationContext.getPdmSession();
		    				}catch(PdmException exc) {
		    					logger.error("cannot get PDM session: " + exc.getMessage());
		    					return true;
		    				}
							IPdmModelObject obj = pdm_sess.getModelObjectProxy(document.pdmDocumentOBID);
							logger.debug("document ["+obj+"]: ["+document.pdmDocumentName+"]");
							
	    					if (obj == null) {
		    					continue;
		    				}
	    					
	    					Date pdm_date = document.pdmLastModDate;
		    				if (pdm_date == null)
		    				{
		    					logger.debug("cannot find date for ["+document+"]");
		    					return true;
		    				}
		    				Calendar c_pdm_date = Calendar.getInstance();
		    				c_pdm_date.setTime(pdm_date);

		    				// compare dates
		    				try {
			    				Calendar c_date = PdmSystem.getInstance().getLastModDateObject(pdm_sess, obj);
			    				logger.debug("comparing ["+c_date.toString()+"] and ["+c_pdm_date.toString()+"]");
			    				if (0 != c_date.compareTo(c_pdm_date))
			    				{
			    					return true;
			    				}
		    				}catch(PdmException exc) {
		    					return true;
		    				}
	    	    	}
					}
									
					// Reached only after every product date, instance set and document date has
					// matched.
					logger.debug("no change returning false");
					return false;
				} else {
					return true;
				}


			}
			finally
			{
				logger.debug("operationRelatedChangedPdm END");
				Tasklogger.endFunction(prm_METHOD_NAME);
			}

		}
		

		
		/**
		 * Get all unique ids related to the operation.
		 * @param OperationContext operationContext
		 * @param Logger logger
		 * @return String[] of  pdm uids;
		 */
		public static String[] getOperationRelatedUids(OperationContext operationContext, Logger logger)
		{
	    	final String prm_METHOD_NAME = "ServiceUtil.getOperationRelatedUids";
	    	Tasklogger.startFunction(prm_METHOD_NAME);

	    	try
			{
				logger.debug("ServiceUtil.getOperationRelatedUids START");
	    	
				// Only product revision OBIDs are gathered. Product instances and documents linked
				// to the operation are not included.
				List<String> objectIds = new ArrayList<String>();

				Long operationId=operationContext.getOperationId();
				TransactionContext transactionContext=operationContext.getTransactionContext();

				String[] objectXids=transactionContext.getAdapter().getOperationRelated().getRelatedObjects(new Long[] { operationId });


				ProductData[] products=transactionContext.getAdapter().getProduct().get(objectXids);

				if (products!=null)
				{

					logger.debug("checking ProductData");

					for (ProductData product : products)
					{
						if (product==null)
						{
							logger.trace("ignore empty ProductData");
							continue;
						}
						String pdmID = product.pdmRevisionOBID;
						// Null or empty OBIDs are left out and duplicates are kept, so the result
						// can be shorter than the product array.
						if ((pdmID != null) && (pdmID.length() > 0)) {
							logger.trace("adding ["+pdmID+"]");
							objectIds.add(pdmID);
						}
					}
		    	}
		    	
				logger.debug("collected "+objectIds.size()+" objects");

				// With no products the result is an empty array, never null.
				return objectIds.toArray(new String[objectIds.size()]);
				
			}
			finally
			{
				logger.debug("ServiceUtil.getOperationRelatedUids END");
				Tasklogger.endFunction(prm_METHOD_NAME);
			}
		}
		
		
		
		public static boolean operationRelatedChangedV6(I3DXConnector connector, OperationContext operationContext, Logger logger)
		{
	    	final String prm_METHOD_NAME = "ServiceUtil.operationRelatedChangedV6";
	    	Tasklogger.startFunction(prm_METHOD_NAME);

	    	try
			{
				logger.debug("operationRelatedChangedV6 START");

				Long operationId=operationContext.getOperationId();
				TransactionContext transactionContext=operationContext.getTransactionContext();

				String[] objectXids=transactionContext.getAdapter().getOperationRelated().getRelatedObjects(new Long[] { operationId });

				// Starts as every related XID. Each object proven unchanged is removed, and
				// anything still present at the end makes the method return true.
				List<String> objectsOnV6=new ArrayList<String>();
				// Keyed by the connector's object id (r[0]), not by the stored XID, so the design
				// expansion below can look up children by the ids it returns.
				Map<String,ProductData> handledProducts=new HashMap<String,ProductData>();
				Map<String,DocumentData> handledDocuments=new HashMap<String,DocumentData>();
				// Increased by the connector's attached-document count for each product and
				// decreased for each matched document instance. Example: 3 attached with 2 matched
				// leaves 1, which reports a change.
				int attachedDocumentsCount=0;
				
				// Representation object ids found under the products. Each document that resolves
				// to one of them removes it, and leftovers mean representations with no stored
				// document.
				List<String> handledRepresentations=new ArrayList<String>();
				// Keyed by relation name followed by object name, with null parts treated as "".
				// Example: "R" and "N" give "RN". The document-instance check builds the same kind
				// of key from its external id and child name.
				Map<String,Date> lastModDates=new HashMap<String,Date>();
				
				for (String objectXid : objectXids) objectsOnV6.add(objectXid);
				
				ProductData[] products=transactionContext.getAdapter().getProduct().get(objectXids);

				if (products!=null)
				{

					logger.debug("checking ProductData");

					for (ProductData product : products)
					{
						if (product==null)
						{
							logger.trace("ignore empty ProductData");
							continue;
						}

						// Products are removed from the pending list here, before any check,
						// because a failed check returns immediately anyway.
						objectsOnV6.remove(product.v6XID);

						String type=product.v6Type;
						String revid=product.v6ExternalID;
						String rev=product.v6RevisionName;

						// The reference must resolve to exactly one object; zero hits or several
						// hits both count as a change.
						String[] r=connector.vpmReferenceQuery(type, revid, rev, null, (short)1);

						if (r==null || r.length!=1)
						{
							//Failed to find product
							return true;
						}

						handledProducts.put(r[0], product);

						logger.debug("product ["+revid+"/"+rev+"]: ["+r[0]+"]");

						Date d_lastModDate=connector.getLastModDate(r[0]);
						if (d_lastModDate==null)
						{
							logger.debug("cannot find lastModDate for ["+r[0]+"]");
							return true;
						}

						Date v6_lastmoddate=product.v6LastModDate;
						if (v6_lastmoddate==null)
						{
							logger.debug("cannot find date for ["+product+"]");
							return true;
						}

						logger.debug("comparing ["+d_lastModDate+"] and ["+v6_lastmoddate+"]");
						// The stored and live dates are compared as millisecond values.
						if (v6_lastmoddate.getTime()!=d_lastModDate.getTime()) return true;

						//Count documents
						attachedDocumentsCount+=connector.numberOfAttachedDocuments(r[0]);
						
						//Find representations attached to the product
						ExpandResult er=connector.expandRepresentation(r[0]);
						
						if (er!=null && er.businessObjectIds!=null && er.relationShipIds!=null)
						{
							// businessObjectIds and relationShipIds are read as pairs, so
							// iteration stops at the shorter array.
							for (int i=0;i<er.businessObjectIds.length && i<er.relationShipIds.length;i++)
							{
								String objId=er.businessObjectIds[i];
								
								//Handle representation
								handledRepresentations.add(objId);

								String relId=er.relationShipIds[i];
								
								Date d_repLastModDate=connector.getRelationLastModDate(relId);
								
								// Only relations that report a modification date go into
								// lastModDates; the representation itself is still recorded as
								// handled.
								if (d_repLastModDate!=null)
								{
									IEnoviaObject obj=connector.getBusinessObject(objId);
									
									IEnoviaObject rel=connector.getRelationship(relId);
									
									String name=obj.getName();
									String relname=rel.getRelationName();
									
									if (relname==null) relname="";
									if (name==null) name="";
									
									lastModDates.put(relname+name, d_repLastModDate);
								}
							}
						}

					}
				}


				DocumentData[] documents=transactionContext.getAdapter().getDocument().get(objectXids);

				if (documents!=null)
				{

					logger.debug("checking DocumentData");

					for (DocumentData document : documents)
					{
						if (document==null)
						{
							logger.trace("ignore empty DocumentData");
							continue;
						}

						// A document whose v6XID equals that of a handled product is skipped here
						// and is not removed from objectsOnV6 at this point.
						if (isHandledProduct(handledProducts, document.v6XID))
						{
							logger.trace("ignore DocumentData");
							continue;
						}
						
						objectsOnV6.remove(document.v6XID);

						String type=document.v6Type;
						String revid=document.v6ExternalID;
						String rev=document.v6RevisionName;

						//Try local query
						String[] r=connector.query(type, revid, rev, "*", (short)1, true);
						
						if (r!=null && r.length==1)
						{
							//Document representation
							
							if (handledRepresentations.contains(r[0]))
							{
								handledRepresentations.remove(r[0]);
							}
							else
							{
								//Changed or new document representation found
								//Regenerate
								return true;
							}
							
						}
						else
						{
							//Try r100 query
							r=connector.query(type, revid, rev, "*", (short)1, false);
							
							if (r==null || r.length!=1)
							{
								//Failed to find document
								return true;
							}
						}

						// Keyed by the resolved connector id. The document-instance pass later
						// searches the values by external id and revision.
						handledDocuments.put(r[0], document);

						logger.debug("document ["+revid+"/"+rev+"]: ["+r[0]+"]");

						Date d_lastModDate=connector.getLastModDate(r[0]);
						if (d_lastModDate==null)
						{
							logger.debug("cannot find lastModDate for ["+r[0]+"]");
							return true;
						}

						Date v6_lastmoddate=document.v6LastModDate;
						if (v6_lastmoddate==null)
						{
							logger.debug("cannot find date for ["+document+"]");
							return true;
						}

						logger.debug("comparing ["+d_lastModDate+"] and ["+v6_lastmoddate+"]");
						if (v6_lastmoddate.getTime()!=d_lastModDate.getTime()) return true;

					}
				}
				
				//Still some representations in the set that should be removed or versioned
				if (!handledRepresentations.isEmpty())
				{
					return true;
				}

				for (String r : handledProducts.keySet())
				{
					ProductData product=handledProducts.get(r);

					//Expand design to check the product instances
					ExpandResult er=connector.expandDesign(r);
					
					for (int i=0;i<er.businessObjectIds.length && i<er.relationShipIds.length;i++)
					{
						// A child that is not one of the operation's own products means the
						// structure gained a member.
						if (!handledProducts.containsKey(er.businessObjectIds[i]))
						{
							return true;
						}
						
						IEnoviaObject rel=connector.getRelationship(er.relationShipIds[i]);
						
						if (rel==null) return true;

						String verturs=rel.getRelationTreeOrder();
						
						ProductData child=handledProducts.get(er.businessObjectIds[i]);
						
						// The parent's family XID and index, the relation's tree order and the
						// child's family XID and index together identify the stored
						// product-instance XID.
						String productInstanceXid=transactionContext.getAdapter().getProductInstance().getExistingV6ExternalIDForFamilyInstInfoChildOrder(product.v6FamilyXID, String.valueOf(product.v6FamilyIndex), verturs, child.v6FamilyXID, String.valueOf(child.v6FamilyIndex));

						// The instance must still be pending. Because matched instances are
						// removed below, a second relation that maps to the same XID also reports
						// a change.
						if (!objectsOnV6.contains(productInstanceXid)) return true;
						
						Date relDate=connector.getRelationLastModDate(er.relationShipIds[i]);
						
						// A single XID is queried, so the first array element is the matching row.
						ProductInstanceData pidata=transactionContext.getAdapter().getProductInstance().get(new String[] { productInstanceXid })[0];
						
						// The relation date must exist and equal the stored instance date to the
						// millisecond; a missing row or date counts as a change.
						if (relDate==null || pidata==null || pidata.v6LastModDate==null || relDate.getTime()!=pidata.v6LastModDate.getTime()) return true;
						
						objectsOnV6.remove(productInstanceXid);
						
					}
				}


				// XIDs still pending after the product and document passes are looked up as
				// document instances.
				if (!objectsOnV6.isEmpty())
				{

					DocumentInstanceData[] docins=transactionContext.getAdapter().getDocumentInstance().get(objectsOnV6.toArray(new String[objectsOnV6.size()]));

					for (DocumentInstanceData docin : docins)
					{
						if (docin==null)
						{
							continue;
						}
						
						//Find the matching handled document
						boolean found=false;
						for (String docid : handledDocuments.keySet())
						{
							DocumentData doc=handledDocuments.get(docid);
							// A handled document matches when its external id equals the
							// instance's child name and its revision equals either the child
							// revision or "revision.minor". Example: revision "A" with minor "1"
							// matches "A" or "A.1".
							if (doc!=null && doc.v6ExternalID!=null && doc.v6RevisionName!=null && doc.v6ExternalID.equals(docin.v6ChildName) && (doc.v6RevisionName.equals(docin.v6ChildRevision) || (doc.v6RevisionName+"."+doc.v6MinorRevision).equals(docin.v6ChildRevision)))
							{
								found=true;
								break;
							}
						}
						
						if (!found)
						{
							// Unmatched instances stay in objectsOnV6 and cause a change to be
							// reported at the final emptiness check.
							continue;
						}
						
						//Check time
						Date v6date=docin.v6LastModDate;
						// An instance with no stored date skips the time comparison but is still
						// treated as matched.
						if (v6date!=null)
						{
							//Find representation date
							String reps=(docin.v6ExternalID==null?"":docin.v6ExternalID)+(docin.v6ChildName==null?"":docin.v6ChildName);
							if (!lastModDates.containsKey(reps))
							{
								//Failed to find document
								return true;
							}
							Date d_lastModDate=lastModDates.get(reps);
							if (d_lastModDate==null || d_lastModDate.getTime()!=v6date.getTime())
							{
								//Representation changed
								return true;
							}
						}
						
						// A matched instance is removed from the pending list and counts against
						// the attached documents found on the products.
						objectsOnV6.remove(docin.v6XID);
						attachedDocumentsCount--;
					}
				}
				
				//Representation created / deleted?
				if (attachedDocumentsCount>0) return true;

				if (!objectsOnV6.isEmpty())
				{
					//Not all document instances where found related to produces or representations
					return true;
				}

				logger.debug("no change returning false");
				return false;

			}
			catch (Exception exc)
			{
				// Any exception thrown during the comparison makes the operation count as changed.
				logger.error("Failed to check the operation changes: "+exc.getMessage());
				
				return true;
			}
			finally
			{
				logger.debug("operationRelatedChangedV6 END");
				Tasklogger.endFunction(prm_METHOD_NAME);
			}

		}
		
		/**
		 * Scans all handled products linearly. A product with a null v6XID never matches, and a
		 * null v6XID argument matches nothing.
		 */
		private static boolean isHandledProduct(Map<String,ProductData> handledProducts,String v6XID)
		{
			for (ProductData pd : handledProducts.values())
			{
				if (pd.v6XID!=null && pd.v6XID.equals(v6XID)) return true;
			}
			return false;
		}

		/**
		 * Check Store related to the operation and stores some information in the operation context.
		 * @param OperationContext operationContext
		 * @param XpdmXml xpdmxml
		 * @param Logger logger
		 */
		public static void storeRelatedInfo(OperationContext operationContext, XpdmXml xpdmxml, Logger logger)
		{
			try
			{
				// The first root with a non-null external id becomes the root object. Roots are
				// also products, so the root id is added again as a related object below.
				List<com.caltelix.xci.xpdmxml.Product> roots=xpdmxml.getProductStructure().getRoots();

				for (int i = 0; i < roots.size(); i++)
				{
					String rootId=roots.get(i).getUniqueId().getExternalId();
					if (rootId!=null)
					{
						operationContext.setRootObject(rootId);
						break;
					}
				}

				// External ids are added in this order: products, product instances, Rep3D,
				// drawings, documents, document reference relationships, Rep3DInst and
				// DrawingInst. Null ids are skipped, and duplicates are passed through to
				// addRelatedObjects.
				List<com.caltelix.xci.xpdmxml.Product> products = xpdmxml.getAll(com.caltelix.xci.xpdmxml.Product.class);
				
				for (int i = 0; i < products.size(); i++)
				{
					String prodId=products.get(i).getUniqueId().getExternalId();
					if (prodId!=null)
					{
						operationContext.addRelatedObjects(prodId);
					}
				}
				
				List<ProductInst> productInstances = xpdmxml.getAll(ProductInst.class);
				
				for (int i = 0; i < productInstances.size(); i++)
				{
					String prodInstId=productInstances.get(i).getUniqueId().getExternalId();
					if (prodInstId!=null)
					{
						operationContext.addRelatedObjects(prodInstId);
					}
				}

				List<Rep3D> rep3ds = xpdmxml.getAll(Rep3D.class);

				for (int i = 0; i < rep3ds.size(); i++)
				{
					String repId=rep3ds.get(i).getUniqueId().getExternalId();
					if (repId!=null)
					{
						operationContext.addRelatedObjects(repId);
					}
				}
				
				List<Drawing> drawings = xpdmxml.getAll(Drawing.class);

				for (int i = 0; i < drawings.size(); i++)
				{
					String drawingId=drawings.get(i).getUniqueId().getExternalId();
					if (drawingId!=null)
					{
						operationContext.addRelatedObjects(drawingId);
					}
				}

				List<com.caltelix.xci.xpdmxml.Document> documents = xpdmxml.getAll(com.caltelix.xci.xpdmxml.Document.class);

				for (int i = 0; i < documents.size(); i++)
				{
					String documentId=documents.get(i).getUniqueId().getExternalId();
					if (documentId!=null)
					{
						operationContext.addRelatedObjects(documentId);
					}
				}
				
				List<DocumentReferenceRelationship> drels = xpdmxml.getAll(DocumentReferenceRelationship.class);

				for (int i = 0; i < drels.size(); i++)
				{
					String relId=drels.get(i).getUniqueId().getExternalId();
					if (relId!=null)
					{
						operationContext.addRelatedObjects(relId);
					}
				}
				
				List<Rep3DInst> rep3dinst = xpdmxml.getAll(Rep3DInst.class);

				for (int i = 0; i < rep3dinst.size(); i++)
				{
					String repinstId=rep3dinst.get(i).getUniqueId().getExternalId();
					if (repinstId!=null)
					{
						operationContext.addRelatedObjects(repinstId);
					}
				}
				
				List<DrawingInst> drawingInst = xpdmxml.getAll(DrawingInst.class);

				for (int i = 0; i < drawingInst.size(); i++)
				{
					String repinstId=drawingInst.get(i).getUniqueId().getExternalId();
					if (repinstId!=null)
					{
						operationContext.addRelatedObjects(repinstId);
					}
				}
				
			}
			catch (Exception exc)
			{
				// Failures are logged and not rethrown. Ids added before the exception remain in
				// the operation context.
				logger.error("Failed to store related infos: "+exc.getMessage(),exc);
			}
		}
		
		/**
		 * Removes rep3d and drawings without file. Missdocuments are created.
		 * @param xpdmxml The xpdmxml structure to clean.
		 * @param result The operation context.
		 * @param logger The logger.
		 * @param report An optional report containing skip messages. Can be null.
		 */
		public static void removeRepsWithoutFile(XpdmXml xpdmxml, OperationContext result, Logger logger, Report report)
		{
			List<XpdmFileObject> withoutFiles=new ArrayList<XpdmFileObject>();
			
			// All Rep3D and Drawing objects are gathered into a separate list first, so removing
			// them from xpdmxml inside the loop does not change what is iterated.
			withoutFiles.addAll(xpdmxml.getAll(Rep3D.class));
			withoutFiles.addAll(xpdmxml.getAll(Drawing.class));
			
			//Find representations without file and without XCI_FORMAT_FILE attribute.
			
			for (XpdmFileObject without : withoutFiles)
			{
				if (without==null) continue;
				
				// Only objects with neither a file reference nor an XCI_FORMAT_FILE attribute are
				// removed.
				if (without.getFileRef()==null && !without.getCustomAttrs().containsKey("XCI_FORMAT_FILE"))
				{
					String message="Skipped exported representation without file: ["+without.getId()+"]["+without.getName()+"]";
					logger.debug(message);
					if (report!=null)
					{
						report.getMessages().add(message);
					}
					
					String withoutInternalId=without.getInternalId();
					
					// Aggregate representations keep their instances; only plain Rep3D objects
					// have the Rep3DInst entries that point at their internal id removed.
					if (withoutInternalId!=null && !(without instanceof Rep3DAggr) && without instanceof Rep3D)
					{
						List<Rep3DInst> list=xpdmxml.getAll(Rep3DInst.class);
						for (Rep3DInst rep3inst : list)
						{
							if (withoutInternalId.equals(rep3inst.getInstancing()))
							{
								xpdmxml.remove(rep3inst);
							}
						}
					}
					
					// Plain drawings get the same treatment, losing the DrawingInst entries that
					// instance them, while DrawingAggr objects keep theirs.
					if (withoutInternalId!=null && !(without instanceof DrawingAggr) && without instanceof Drawing)
					{
						List<DrawingInst> list=xpdmxml.getAll(DrawingInst.class);
						for (DrawingInst drawinginst : list)
						{
							if (withoutInternalId.equals(drawinginst.getInstancing()))
							{
								xpdmxml.remove(drawinginst);
							}
						}
					}
					
					// Type, major and minor revision are optional attributes; when one is absent,
					// null is passed to storeDocument.
					String vplmtyp=null,marjor=null,minor=null;
					if (without.getCustomAttrs().containsKey("VPLMtyp")) vplmtyp=without.getCustomAttrs().getValue("VPLMtyp");
					if (without.getCustomAttrs().containsKey("MajorRevision")) marjor=without.getCustomAttrs().getValue("MajorRevision");
					if (without.getCustomAttrs().containsKey("MinorRevision")) minor=without.getCustomAttrs().getValue("MinorRevision");
					
					//Create missdocument
					result.getTransactionContext().getAdapter().getDocument().storeDocument(without.getUniqueId().getExternalId(), null, null, null, null, null, null, null, without.getRevisionFamilyId(),Short.parseShort(without.getRevisionIndex()), new DateUtil().parseDate(without.getTimeModified()), null, null, vplmtyp, marjor, minor, without.getId(), null, null);
					
					//Remove from structure
					xpdmxml.remove(without);
				}
			}
		}

}
