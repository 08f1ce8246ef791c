/*
 * Wraps SOA service calls: resolving UIDs to cached proxies, creating datasets, folders and
 * dispatcher requests, changing and checking ownership, deleting objects, reading preferences and
 * revision or variant rules, and sending feedback envelopes. Callers pass ModelObjectProxy
 * handles, which the methods turn into ModelObject instances through the session cache before a
 * service call, and results are wrapped back into proxies. Service partial errors are logged
 * through ServiceDataHelper, and most methods bracket their work with Tasklogger start and end
 * calls. sendEnvelope builds on createDataset, and getRevisionRules on getObjectsForUids.
 */
package com.caltelix.xci.tcu.util;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.administration.PreferenceManagementService;
import com.teamcenter.services.loose.administration._2012_09.PreferenceManagement.CompletePreference;
import com.teamcenter.services.loose.administration._2012_09.PreferenceManagement.GetPreferencesResponse;
import com.teamcenter.services.loose.cad.StructureManagementService;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement;
import com.teamcenter.services.loose.core.DataManagementService;
import com.teamcenter.services.loose.core.DispatcherManagementService;
import com.teamcenter.services.loose.core.EnvelopeService;
import com.teamcenter.services.loose.core._2006_03.DataManagement.CreateDatasetsResponse;
import com.teamcenter.services.loose.core._2006_03.DataManagement.ObjectOwner;
import com.teamcenter.services.loose.core._2008_06.DataManagement.CreateIn;
import com.teamcenter.services.loose.core._2008_06.DataManagement.CreateResponse;
import com.teamcenter.services.loose.core._2008_06.DataManagement.DatasetProperties2;
import com.teamcenter.services.loose.core._2008_06.DispatcherManagement;
import com.teamcenter.services.loose.core._2008_06.DispatcherManagement.CreateDispatcherRequestArgs;
import com.teamcenter.soa.client.model.ModelManager;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.configuration.ConfigurationType;
import com.caltelix.xci.configuration.Teamcenter;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.session.TcUCacheUtil;
import com.caltelix.xci.tcu.commons.TcException;
import com.caltelix.xci.tcu.exceptions.TcRuntimeException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TcUUtil
{
	private static final Logger tcUUtilLogger = LogManager.getLogger(TcUUtil.class);

	/**
	 * Returns an array parallel to uids. Entries already in the session cache are used as they
	 * are. Missing ones are constructed by the model manager, refreshed into the cache in one
	 * batch, and then read back from the cache. A refresh failure is logged together with all the
	 * uids rather than thrown.
	 */
	public static ModelObjectProxy[] getObjectsForUids(Session con, String... uids)
	{
		Tasklogger.startFunction("TcUUtil.getObjectsForUids");
		if (uids.length<= 0)
		{
			Tasklogger.endFunction("TcUUtil.getObjectsForUids");
			return new ModelObjectProxy[0];
		}
		ModelObjectProxy[] items= new ModelObjectProxy[uids.length];
		List<String> notLoaded = new ArrayList<String>(uids.length);
		for (int i= 0; i < uids.length; i++)
		{
			ModelObjectProxy cached= con.getCache().getModelObjectProxy(uids[i]);
			if (cached== null)
			{
				// A null uid is never loaded but still keeps its own slot, so positions stay
				// aligned with the input.
				if (uids[i]!= null)
				{
					notLoaded.add(uids[i]);
				}
			}
			items[i]= cached;
		}
		if (!notLoaded.isEmpty())
		{
			try
			{
				ModelManager mm= con.getConnection().getModelManager();
				List<ModelObjectProxy> proxies= new ArrayList<>();
				for (String uid : notLoaded)
				{
					proxies.add(new ModelObjectProxy(con,mm.constructObject(uid)));
				}
				// This single refresh is what puts the missing objects into the cache that the
				// loop below reads.
				con.getCache().refresh(proxies.toArray(new ModelObjectProxy[proxies.size()]));
			}
			catch (TcRuntimeException e)
			{
				tcUUtilLogger.warn("could not get object for uids:",e.getCause());
				ArrayUtil.logValues(tcUUtilLogger, Level.WARN, uids);
			}
			// This loop also runs after a caught refresh failure; slots whose objects the cache
			// still lacks stay null.
			for (int i= 0; i < uids.length; i++)
			{
				if (items[i]== null)
				{
					items[i]= con.getCache().getModelObjectProxy(uids[i]);
				}
			}
		}
		Tasklogger.endFunction("TcUUtil.getObjectsForUids");
		return items;
	}


	/**
	 * Pairs primaryObjs and secondaryObjs by index, one request per pair, and submits all requests
	 * in a single call. It returns 1 when there are no partial errors, -1 when the call throws
	 * ServiceException, and 0 when nothing was sent, the service is missing, or partial errors
	 * occurred (these are logged). Example: 3 primaries and 2 secondaries give 2 requests, and the
	 * third primary is ignored.
	 */
	public static int createDispatcherRequests(Session con, List<ModelObjectProxy> primaryObjs,
			List<ModelObjectProxy> secondaryObjs, String providerName, String serviceName, int priority, String type)
	{
		Tasklogger.startFunction("TcUUtil.createDispatcherRequests");
		int result=0;
		List<CreateDispatcherRequestArgs> requestArgs= new ArrayList<>();
		for (int i= 0; i < primaryObjs.size() &&  i< secondaryObjs.size(); i++)
		{
			DispatcherManagement.CreateDispatcherRequestArgs createDispatcherRequestArgs = new DispatcherManagement.CreateDispatcherRequestArgs();
			TcUCacheUtil cache= con.getCache();
			ModelObject cachedPrimary= cache.getModelObject(primaryObjs.get(i));
			ModelObject cachedSecondary= cache.getModelObject(secondaryObjs.get(i));
			createDispatcherRequestArgs.primaryObjects = new ModelObject[] { cachedPrimary };
			createDispatcherRequestArgs.secondaryObjects = new ModelObject[] { cachedSecondary };
			createDispatcherRequestArgs.priority = priority;
			createDispatcherRequestArgs.providerName = providerName;
			createDispatcherRequestArgs.serviceName = serviceName;
			createDispatcherRequestArgs.type = type;
			createDispatcherRequestArgs.startTime = null;
			createDispatcherRequestArgs.endTime = null;
			createDispatcherRequestArgs.interval = 0;
			requestArgs.add(createDispatcherRequestArgs);
		}
		DispatcherManagementService svc= DispatcherManagementService.getService(con.getConnection());
		if (svc!= null)
		{
			if (requestArgs!= null && !requestArgs.isEmpty())
	       	{
				try
				{
					DispatcherManagement.CreateDispatcherRequestResponse acquireResponse = svc.createDispatcherRequest(requestArgs.toArray( new CreateDispatcherRequestArgs[requestArgs.size()]));
					if (acquireResponse.svcData.sizeOfPartialErrors()==0)
					{
						result= 1;
					}
					ServiceDataHelper.outputErrors(tcUUtilLogger, acquireResponse.svcData);
	       		}
				catch (ServiceException e)
				{
					tcUUtilLogger.warn(e.getMessage(),e);
					result=-1;
				}
	       	}
		}
		Tasklogger.endFunction("TcUUtil.createDispatcherRequests");
		return result;
	}


	/**
	 * Creates one dataset named id with createDatasets2 and wraps it in a proxy. Response errors
	 * are logged, and their text goes into the TcException thrown when the output does not hold
	 * exactly one dataset. The Tasklogger end call sits in finally, so it also runs on that throw.
	 */
	public static ModelObjectProxy createDataset(Session session, String id, String typeOfDataset, String description)
			throws TcException
	{
		Tasklogger.startFunction("TcUUtil.createDataset");
		try
		{
			if (tcUUtilLogger.isDebugEnabled())
			{
				String operationResult= "createDataset [" + id + "] [" + typeOfDataset + "] [" + description + "]";
				tcUUtilLogger.debug(operationResult);
			}
			DatasetProperties2 dsProps= new DatasetProperties2();
			// The clientId is taken from the properties object's own string form and serves only
			// as a tag within this single-element request.
			dsProps.clientId= dsProps.toString();
			dsProps.name= id;
			dsProps.description= description;
			dsProps.type= typeOfDataset;

			DataManagementService dm= DataManagementService.getService(session.getConnection());
			CreateDatasetsResponse dsResponse= dm.createDatasets2(new DatasetProperties2[] { dsProps });
			String errtext= ServiceDataHelper.outputErrors(tcUUtilLogger, dsResponse.serviceData);
			if (dsResponse.output.length!= 1)
			{
				throw new TcException("Could not create Dataset [" + typeOfDataset + "][" + id + "] " + errtext);
			}
			return new ModelObjectProxy(session,dsResponse.output[0].dataset);
		}
		finally
		{
			Tasklogger.endFunction("TcUUtil.createDataset");
		}
	}


	/**
	 * Gives each non-null item to user and group in one batch call. It then checks the result by
	 * reading owning_user and owning_group back from the items, because partial failures do not
	 * make the service call throw. The first mismatch raises a TcException that carries the
	 * service error text. Null items are left out of the request and skipped in the check.
	 */
	public static void changeOwnership(Session con, ModelObjectProxy user, ModelObjectProxy group, ModelObjectProxy... items)
			throws TcException
	{
		Tasklogger.startFunction("TcUUtil.changeOwnership");
		try
		{
            List<ObjectOwner> params= new ArrayList<>();
			TcUCacheUtil cache= con.getCache();
			for(int i= 0; i< items.length; i++)
			{
				if (items[i]!= null)
				{
					ObjectOwner objOwner= new ObjectOwner();
					objOwner.owner= cache.getModelObject(user);
					objOwner.group= cache.getModelObject(group);
					objOwner.object= cache.getModelObject(items[i]);
					params.add(objOwner);
				}
			}
			ObjectOwner[] array= params.toArray(new ObjectOwner[params.size()]);
			DataManagementService dm= DataManagementService.getService(con.getConnection());
			ServiceData sd= dm.changeOwnership(array);
			// The error text is only collected here, not logged, and it appears in the exception
			// message if the check fails.
			String errtext= ServiceDataHelper.getErrorText(sd);
			ModelObjectProxy oUser;
			ModelObjectProxy oGroup;
			for (int i= 0; i< array.length; i++)
			{
				if (items[i]!= null)
				{
					oUser= TcUPropertyUtil.getPropertyModelObjectValue(con,items[i],"owning_user");
					if (!user.equals(oUser))
					{
						throw new TcException("Could not set 'owning_user' of " + items[i]+ " - "+ errtext);
					}
					oGroup= TcUPropertyUtil.getPropertyModelObjectValue(con,items[i],"owning_group");
					if (!group.equals(oGroup))
					{
						throw new TcException("Could not set 'owning_group' of " + items[i]+ " - "+ errtext);
					}
				}
			}
		}
		finally
		{
			Tasklogger.endFunction("TcUUtil.changeOwnership");
		}
	}


	/**
	 ** send an Envelope to the given users as feedback on the processed event
	 ** @param con the TransactionContext used to find the part (or null)
	 ** @param session the Session
	 ** @param envelopeName the name string of the envelope
	 ** @param msg a descriptive message string
	 ** @param feedbackUsers the List of Teamcenter user ids to receive the feedback Envelope
	 ** @param logFile the File maybe a  log list (or null)
	 ** @param partNumber (may be null) the partNumber of the part/itemRevision related to this processing 
	 ** @param logType  the Dataset type of the logFile
	 ** @param logFileType the type used when uploading the logFile to the Dataset
	 ** @param logStatus true on success false on error (i.e. within the msg parameter)
	 */
	public static void sendEnvelope(	TransactionContext con,
										Session session,
										String envelopeName,
										String msg,
										List<String> feedbackUsers,
										File logFile,
										String partNumber, String logType,
										String logFileType,
										boolean logStatus)
	{
		Tasklogger.startFunction("TcUUtil.sendEnvelope");
		try
		{
			List<ModelObjectProxy> contents= null;

			// The envelope is a generic create input of type Envelope; its contents, name,
			// description and receivers are filled in below before it is created.
			CreateIn in= new CreateIn();
			in.clientId= in.toString();
			in.data.boName= "Envelope";

			if(logFile!= null)
			{
				// An empty logType falls back to Text for both the dataset type and the upload
				// type. If createDataset throws, the outer catch logs the failure and no envelope
				// is sent.
				if (StringUtil.isNullOrEmpty(logType))
				{
					logType= "Text";
					logFileType= "Text";
				}
				ModelObjectProxy logDs= createDataset(session, envelopeName, logType, msg);

				if (logDs!= null)
				{
					try
					{
						contents= new ArrayList<>(2);
						TcUFileTransferUtil.upload(session,logDs,logFileType,logFile,true,true,true);
						contents.add(logDs);
					}
					catch (Exception e)
					{
						tcUUtilLogger.warn("failed to upload log file: "+ e.getMessage());
					}
				}
			}
			if (!StringUtil.isNullOrEmpty(partNumber))
			{
				if (con!= null)
				{
					if (contents==null)
					{
						contents= new ArrayList<>(1);
					}
					// The part number is mapped to a PDM object id through the transaction
					// context's product adapter, and the object is attached only if it is an
					// ItemRevision.
					ModelObjectProxy ir= session.getModelObjectProxy(con.getAdapter().getProduct().getPdmObidsForV6Xids(new String[]{partNumber}) [0]);
					if (ir!= null && TcUTypeUtil.isTypeOf(session,ir, "ItemRevision"))
					{
						contents.add(ir);
					}
				}
				else
				{
					tcUUtilLogger.warn("no DB connection find TC object for '" + partNumber + "'");
				}
			}
			if (contents!= null && !contents.isEmpty())
			{
				in.data.tagArrayProps.put("contents",session.getCache().getModelObjects(contents.toArray(new ModelObjectProxy[contents.size()])));
			}
			// The suffix records the outcome, e.g. envelopeName "Import" with logStatus false
			// becomes "Import KO".
			envelopeName+= (logStatus) ? " OK" : " KO";
			in.data.stringProps.put("object_name",envelopeName);
			in.data.stringProps.put("object_desc",msg);

			// add the users as envelope receivers
			if(feedbackUsers!= null&& !feedbackUsers.isEmpty())
			{
				// This is reached only with a non-empty feedbackUsers list, so without receivers
				// no envelope is created or sent, although the log dataset above already exists.
				// Ids that are empty or match no user are skipped, with a warning for the
				// unmatched ones.
				List<ModelObject> listOfReceivers= new ArrayList<>(feedbackUsers.size());
				for (String receiver : feedbackUsers)
				{
					if (!StringUtil.isNullOrEmpty(receiver))
					{
						ModelObjectProxy toUser= TcUQueryUtil.getUserById(session,receiver);
						if (toUser!= null)
						{
							tcUUtilLogger.info("adding user "+receiver+" as feedback receiver");
							listOfReceivers.add(session.getCache().getModelObject(toUser));
						}
						else
						{
							tcUUtilLogger.warn("user " + receiver + " not valid as feedback receiver");
						}
					}
				}
				in.data.tagArrayProps.put("listOfReceivers", listOfReceivers.toArray(new ModelObject[listOfReceivers.size()]));

				final CreateIn[] ci = { in };
				try
				{
					DataManagementService dm= DataManagementService.getService(session.getConnection());
					CreateResponse createResponse= dm.createObjects(ci);
					if (createResponse!= null && createResponse.serviceData.sizeOfPartialErrors()==0)
					{
						if (createResponse.output.length== 1)
						{
							tcUUtilLogger.info("sending feedback envelope " + envelopeName);

							ModelObject[] envArray= createResponse.output[0].objects;
							EnvelopeService es= EnvelopeService.getService(session.getConnection());
							// Sending happens only with no partial errors and exactly one output,
							// and it passes every object that the create returned.
							es.sendAndDeleteEnvelopes(envArray);
						}
					}
				}
				catch (ServiceException e)
				{
					tcUUtilLogger.warn("failed to send envelope: "+ e.getMessage(),e);
				}
			}
		}
		catch (Exception e)
		{
			// Any other failure is logged here instead of reaching the caller.
			tcUUtilLogger.warn("failed to send envelope: "+ e.getMessage(),e);
		}
		Tasklogger.endFunction("TcUUtil.sendEnvelope");
	}


	/**
	 * Deletes the items in one call and returns only those whose uid the service reports as
	 * deleted, in input order; failures are logged, not thrown. An empty input is returned without
	 * a service call. Example: deleting A, B and C where only A and C are reported gives [A, C].
	 */
	public static ModelObjectProxy[] deleteObjects(Session con, ModelObjectProxy... items)
	{
		if (items.length<= 0)
		{
			return items;
		}
		ServiceData svc= DataManagementService.getService(con.getConnection()).deleteObjects(con.getCache().getModelObjects(items));
		ServiceDataHelper.outputErrors(tcUUtilLogger, svc);
		Set<String> delUids= new HashSet<>(svc.sizeOfDeletedObjects());
		for(int i= 0; i < svc.sizeOfDeletedObjects(); i++)
		{
			delUids.add(svc.getDeletedObject(i));
		}
		List<ModelObjectProxy> delItems= new ArrayList<>(Arrays.asList(items));
		for (Iterator<ModelObjectProxy> it= delItems.iterator(); it.hasNext();)
		{
			if (!delUids.contains(it.next().getUid()))
			{
				it.remove();
			}
		}
		return delItems.toArray(new ModelObjectProxy[delItems.size()]);
	}


	/**
	 * Returns the first value of the first preference entry, or null when the name is empty, the
	 * service is missing, the response is empty, or the call throws (logged). The scope and all
	 * values are written at debug level.
	 */
	public static String getStringPreference(Session session, String preference)
	{
		Tasklogger.startFunction("TcUUtil.getStringPreference");
		String preferenceValue= null;
		if (!StringUtil.isNullOrEmpty(preference))
		{
			PreferenceManagementService svc= PreferenceManagementService.getService(session.getConnection());
			GetPreferencesResponse pref= null;
			if (svc!= null)
			{
				try
				{
					pref= svc.getPreferences(new String[] { preference }, false);
					if(pref!= null && pref.response!= null&& pref.response.length> 0)
					{
						CompletePreference cp= null;
						for (CompletePreference comPrefObj : pref.response)
						{
							cp= comPrefObj;
							break;
						}
						if (cp!= null)
						{
							String scope= cp.values.valueOrigination;
							String values[] = cp.values.values;
							tcUUtilLogger.debug("Preference Scope:  [" + scope + "]");
							for (String value : values)
							{
								tcUUtilLogger.debug("Preference Value: [" + value + "]");
							}
							preferenceValue= values[0];
						}
					}
				}
				catch (Exception se)
				{
					tcUUtilLogger.warn("getPreferences failed - "+se.getMessage(),se);
				}
			}
		}
		Tasklogger.endFunction("TcUUtil.getStringPreference");
		return preferenceValue;
	}


	/**
	 * Returns true only when the item's owning user and owning group both equal the session's user
	 * and group, and false on any null along the way. Both properties are loaded in one call
	 * before they are read.
	 */
	public static boolean isOwnedBySessionUser(Session con, ModelObjectProxy item)
	{
		Tasklogger.startFunction("TcUUtil.isOwnedBySessionUser");
		boolean ok= false;
		if (con!= null && item!= null)
		{
			ModelObjectProxy user= con.getUser();
			ModelObjectProxy group= con.getGroup();
			if (user!= null && group!= null)
			{
				TcUPropertyUtil.loadProperties(con,item, "owning_user", "owning_group");
				ModelObjectProxy towner= TcUPropertyUtil.getPropertyModelObjectValue(con, item, "owning_user");
				ModelObjectProxy owninggrp= TcUPropertyUtil.getPropertyModelObjectValue(con, item, "owning_group");
				if (owninggrp!= null && towner!= null)
				{
					if (user.equals(towner) && group.equals(owninggrp))
					{
						ok= true;
					}
				}
			}
		}
		Tasklogger.endFunction("TcUUtil.isOwnedBySessionUser");
		return ok;
	}


	/**
	 * Fetches all revision rules and resolves their uids to cached proxies through
	 * getObjectsForUids. It returns null when the session or service is missing, no rules come
	 * back, or an exception is caught; service errors are only logged.
	 */
	public static ModelObjectProxy[] getRevisionRules(Session session)
	{
		Tasklogger.startFunction("TcUUtil.getRevisionRules");
		ModelObjectProxy[] list= null;
		if (session!= null)
		{
			try
			{
				StructureManagementService strMgmtService = StructureManagementService.getService(session.getConnection());
				if (strMgmtService== null)
				{
					tcUUtilLogger.warn("no structure management service");
					list= null;
				}
				else
				{
					StructureManagement.GetRevisionRulesResponse response = strMgmtService.getRevisionRules();
					ServiceDataHelper.outputErrors(tcUUtilLogger, response.serviceData);
					tcUUtilLogger.debug("revisionRules.output.length=" + response.output.length);
					if (response.output.length> 0)
					{
						String[] uids= new String[response.output.length];
						for (int i = 0; i < response.output.length; i++)
						{
							uids[i]= response.output[i].revRule.getUid();
						}
						list= TcUUtil.getObjectsForUids(session, uids);
					}
				}
			}
			catch (final Exception ex)
			{
				tcUUtilLogger.warn(ex.getMessage());
			}
		}
		Tasklogger.endFunction("TcUUtil.getRevisionRules");
		return list;
	}


	/**
	 * Returns the row for the single input ir from TcUStructureUtil.expandGRMRelation called with
	 * StoredOptionSet and VariantRule. It returns an empty array when con is null or the call
	 * throws. The finally block ends the Tasklogger entry on every path.
	 */
	public static ModelObjectProxy[] getVariantRules(Session con, ModelObjectProxy ir)
	{
		Tasklogger.startFunction("TcUUtil.getVariantRules");
		try
		{
			if (con!= null)
			{
				return TcUStructureUtil.expandGRMRelation(con, new ModelObjectProxy[] { ir }, new String[] {},
																					"StoredOptionSet", "VariantRule")[0];
			}
		}
		catch (final Exception ex)
		{
			tcUUtilLogger.warn(ex.getMessage());
		}
		finally
		{
			Tasklogger.endFunction("TcUUtil.getVariantRules");
		}
		return new ModelObjectProxy[0];
	}


	/**
	 * Creates one object of typeOfObject, using id as both clientId and object_name, and wraps the
	 * first created object. A ServiceException becomes a TcException, and an empty output raises a
	 * TcException with the logged error text.
	 */
	public static ModelObjectProxy createFolder(Session con, String id, String typeOfObject, String description)
			throws TcException
	{
		Tasklogger.startFunction("TcUUtil.createFolder");
		try
		{
			if (tcUUtilLogger.isDebugEnabled())
			{
				String operationResult= "createFolder [" + id + "] [" + typeOfObject + "] [" + description + "]";
				tcUUtilLogger.debug(operationResult);
			}
			CreateIn folder[] = new CreateIn[1];
			folder[0] = new CreateIn();
			folder[0].clientId = id;
			folder[0].data.boName = typeOfObject;
			folder[0].data.stringProps.put("object_name", id);
			folder[0].data.stringProps.put("object_desc", description);
			CreateResponse cr = null;
			DataManagementService dmService= DataManagementService.getService(con.getConnection());
			try
			{
				cr = dmService.createObjects(folder);
			}
			catch (ServiceException e)
			{
				throw new TcException(e);
			}
			String errtext= ServiceDataHelper.outputErrors(tcUUtilLogger, cr.serviceData);
			if(cr.output.length< 1)
			{
				throw new TcException("Could not create Folder [" + typeOfObject + "][" + id + "] " + errtext);
			}
			return new ModelObjectProxy(con, cr.output[0].objects[0]);
		}
		finally
		{
			Tasklogger.endFunction("TcUUtil.createFolder");
		}
	}

	/**
	 * Whether variants are kept with the product configurator, as the configuration type of the
	 * Teamcenter configuration import settings says (missing settings: legacy variants).
	 */
	public static boolean isProductConfiguratorUsed()
	{
		Teamcenter teamcenter = Settings.get().getTeamcenter();
		return teamcenter != null && teamcenter.getConfigurationImport() != null
				&& isProductConfiguratorUsed(teamcenter.getConfigurationImport().getConfigurationType());
	}

	/**
	 * Whether the given configuration type is the product configurator.
	 */
	public static boolean isProductConfiguratorUsed(ConfigurationType type)
	{
		// Calling equals on the constant makes a null type return false instead of throwing.
		return ConfigurationType.PRODUCT_CONFIGURATOR.equals(type);
	}
}
