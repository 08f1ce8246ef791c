package com.caltelix.xci.tcu;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.pdm.UploadInfo;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.IPdmSystem;
import com.caltelix.xci.pdm.service.PdmCreationService;
import com.caltelix.xci.pdm.service.PdmLifecycleService;
import com.caltelix.xci.pdm.service.PdmProjectManagementService;
import com.caltelix.xci.pdm.service.PdmStructureResolutionService;
import com.caltelix.xci.service.TcUCreationService;
import com.caltelix.xci.service.TcULifecycleService;
import com.caltelix.xci.service.TcUProjectManagementService;
import com.caltelix.xci.service.TcUStructureResolutionService;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Pdm;
import com.caltelix.xci.settings.admin.Teamcenter;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;
import com.caltelix.xci.tcu.commons.util.TcUTypeUtil;
import com.caltelix.xci.tcu.util.TcUFileTransferUtil;
import com.caltelix.xci.tcu.util.TcUFormUtil;
import com.caltelix.xci.tcu.util.TcUItemUtil;
import com.caltelix.xci.tcu.util.TcUReservationUtil;
import com.caltelix.xci.tcu.util.TcUUtil;
import com.caltelix.xci.tcu.util.TcUWorkflowUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import org.apache.logging.log4j.Logger;

public class TcUSystem implements IPdmSystem
{
	
	/**
	 * Checks if the model object is an active sequence.
	 * @param session the PDM system session.
	 * @param object the model object.
	 * @return whether object is an active sequence or not.
	 * @throws PdmException
	 */
	public boolean isActiveSequence(IPdmSession session, IPdmModelObject object) throws PdmException {
		
		// This name is used both for the task log entries and as the prefix of wrapped error
		// messages, so the finally block and the catch block must use the same value as
		// startFunction.
		String methodName = "TcUSystem.isActiveSequence";
		Tasklogger.startFunction(methodName);
		
		try
		{			
			// Any nonzero value of "active_seq" counts as active, not only 1. Unlike the other
			// checks in this class, the session and object are not checked for type here, so a
			// wrong type only surfaces through whatever getPropertyIntValue throws.
			return getPropertyIntValue(session, object, "active_seq") != 0;
		}
		catch (PdmException e) {
			// A PdmException is rethrown unchanged so it is not wrapped a second time. Without
			// this clause, the generic handler below would add another "failed:" prefix on each
			// layer.
			throw e;
		}
		catch(Exception e)
		{
			// Any other exception is wrapped with the method name as a prefix, giving for example
			// "TcUSystem.isActiveSequence failed: <message>". The original stays attached as the
			// cause. If the message is null, the text ends in "failed: null".
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			// This runs on every exit path, whether the method returns normally, throws a
			// PdmException or wraps another exception, so each startFunction is always matched by
			// one end call.
			Tasklogger.endTcFunction(methodName);
		}	
	}
	
	/**
	 * Checks if the model object is a structure element.
	 * @param session the PDM system session.
	 * @param object the model object.
	 * @return whether object is a structure element or not.
	 * @throws PdmException
	 */
	public boolean isStructureElementType(IPdmSession session, IPdmModelObject object) throws PdmException {		

		String methodName = "TcUSystem.isStructureElementType";
		Tasklogger.startFunction(methodName);
		
		try
		{
			// The utility layer only accepts the concrete Session class. A null session also fails
			// instanceof and is reported with this same internal error instead of a
			// NullPointerException.
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " +Session.class.getCanonicalName());
			}
			// This check must come before the cast in the return statement. Without it, a foreign
			// object would raise a ClassCastException, which would only be reported as a generic
			// wrapped failure.
			if (!(isInstanceOfModelObjectProxy(object)))
			{
				throw new PdmException("Internal Error: model object is not instance of " +ModelObjectProxy.class.getCanonicalName());
			}
			
			// A structure element is recognised as a "BOMView Revision" type. The type-name
			// literals in these checks must match the names the utility compares against.
			return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)object, "BOMView Revision");
			
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}	
	}
 
	/**
	 * Checks if the model object is flagged as reserved by a user.
	 * @param session the PDM system session.
	 * @param object the model object.
	 * @return whether object is flagged as reserved by a user or not.
	 * @throws PdmException
	 */
	public boolean isCheckedOut(IPdmSession session, IPdmModelObject object) throws PdmException {
		
		String methodName = "TcUSystem.isCheckedOut";
		Tasklogger.startFunction(methodName);
		
		try
		{
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " +Session.class.getCanonicalName());
			}
			if (!(isInstanceOfModelObjectProxy(object)))
			{
				throw new PdmException("Internal Error: model object is not instance of " +ModelObjectProxy.class.getCanonicalName());
			}
			
			return TcUReservationUtil.isCheckedOut((Session)session, (ModelObjectProxy)object);
			
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}	
	}
		
	/**
	 * Checks if the model object is flagged as reserved by the current user.
	 * @param session the PDM system session.
	 * @param object the model object.
	 * @return whether object is flagged as reserved by the current user or not.
	 * @throws PdmException
	 */
	public boolean isCheckedOutBySessionUser(IPdmSession session, IPdmModelObject object) throws PdmException {
		
		String methodName = "TcUSystem.isCheckedOutBySessionUser";
		Tasklogger.startFunction(methodName);
		
		try
		{
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " +Session.class.getCanonicalName());
			}
			if (!(isInstanceOfModelObjectProxy(object)))
			{
				throw new PdmException("Internal Error: model object is not instance of " +ModelObjectProxy.class.getCanonicalName());
			}
			
			return TcUReservationUtil.isCheckedOutBySessionUser((Session)session, (ModelObjectProxy)object);
			
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}	
	}
	
	/**
	 * Checks if the model object is a TcU form object.
	 * @param session the PDM system session.
	 * @param object the model object.
	 * @return whether object is a TcU form object or not.
	 * @throws PdmException
	 */
	public boolean isDataObjectType(IPdmSession session, IPdmModelObject object) throws PdmException {		
	
		String methodName = "TcUSystem.isDataObjectType";
		Tasklogger.startFunction(methodName);
		
		try
		{
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " +Session.class.getCanonicalName());
			}
			if (!(isInstanceOfModelObjectProxy(object)))
			{
				throw new PdmException("Internal Error: model object is not instance of " +ModelObjectProxy.class.getCanonicalName());
			}
						
			// Form objects are recognised by the "Form" type.
			return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)object, "Form");
					
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}	
	}
	
	/**
	 * Checks if the model object is a document.
	 * @param session the PDM system session.
	 * @param object the model object.
	 * @return whether object is a document or not.
	 * @throws PdmException
	 */
	public boolean isDocumentType(IPdmSession session, IPdmModelObject object) throws PdmException {	
	
		String methodName = "TcUSystem.isDocumentType";
		Tasklogger.startFunction(methodName);
		
		try
		{
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " +Session.class.getCanonicalName());
			}
			if (!(isInstanceOfModelObjectProxy(object)))
			{
				throw new PdmException("Internal Error: model object is not instance of " +ModelObjectProxy.class.getCanonicalName());
			}
					
			// Documents are recognised by the "Dataset" type.
			return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)object, "Dataset");
			
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}
	
	/**
	 * Checks if the model object is a file.
	 * @param session the PDM system session.
	 * @param object the model object.
	 * @return whether object is a file or not.
	 * @throws PdmException
	 */
	public boolean isFileType(IPdmSession session, IPdmModelObject object) throws PdmException {	
	
		String methodName = "TcUSystem.isFileType";
		Tasklogger.startFunction(methodName);
		
		try
		{
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " +Session.class.getCanonicalName());
			}
			if (!(isInstanceOfModelObjectProxy(object)))
			{
				throw new PdmException("Internal Error: model object is not instance of " +ModelObjectProxy.class.getCanonicalName());
			}
					
			// Files are recognised by the "ImanFile" type.
			return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)object, "ImanFile");
			
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}
	
	/**
	 * Checks if the model object is a part.
	 * @param session the PDM system session.
	 * @param object the model object.
	 * @return whether object is a part or not.
	 * @throws PdmException
	 */
	public boolean isPartType(IPdmSession session, IPdmModelObject object) throws PdmException {
		
		String methodName = "TcUSystem.isPartType";
		Tasklogger.startFunction(methodName);
		
		try
		{
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " +Session.class.getCanonicalName());
			}
			if (!(isInstanceOfModelObjectProxy(object)))
			{
				throw new PdmException("Internal Error: model object is not instance of " +ModelObjectProxy.class.getCanonicalName());
			}			
			
			// Parts are recognised by the "Item" type, and revisions by "ItemRevision" in
			// isRevisionType. Both checks are delegated to the same utility method.
			return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)object, "Item");
	
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}	
	}
	
	/**
	 * Checks if the model object is an occurrence.
	 * @param session the PDM system session.
	 * @param object the model object.
	 * @return whether object is an occurrence or not.
	 * @throws PdmException
	 */
	public boolean isOccurrenceType(IPdmSession session, IPdmModelObject object) throws PdmException {
		
		String methodName = "TcUSystem.isOccurrenceType";
		Tasklogger.startFunction(methodName);

		try
		{
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " +Session.class.getCanonicalName());
			}
			if (!(isInstanceOfModelObjectProxy(object)))
			{
				throw new PdmException("Internal Error: model object is not instance of " +ModelObjectProxy.class.getCanonicalName());
			}
					
			// Occurrences are recognised by the "PSOccurrence" type.
			return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)object, "PSOccurrence");
			
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}	
	}
	
	/**
	 * Checks if the model object is owned by the current user.
	 * @param session the PDM system session.
	 * @param object the model object.
	 * @return whether object is owned by the current user or not.
	 * @throws PdmException
	 */
	public boolean isOwnedBySessionUser(IPdmSession session, IPdmModelObject object) throws PdmException {
		
		String methodName = "TcUSystem.isOwnedBySessionUser";

		Tasklogger.startFunction(methodName);
		
		try
		{
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " +Session.class.getCanonicalName());
			}
			if (!(isInstanceOfModelObjectProxy(object)))
			{
				throw new PdmException("Internal Error: model object is not instance of " +ModelObjectProxy.class.getCanonicalName());
			}
					
			return TcUUtil.isOwnedBySessionUser((Session)session, (ModelObjectProxy)object);
			
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}	
	}
	
	/**
	 * Checks if the model object is a revision.
	 * @param session the PDM system session.
	 * @param object the model object.
	 * @return whether object is a revision or not.
	 * @throws PdmException
	 */
	public boolean isRevisionType(IPdmSession session, IPdmModelObject object) throws PdmException {		
	
		String methodName = "TcUSystem.isRevisionType";
		Tasklogger.startFunction(methodName);
		
		try
		{
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " +Session.class.getCanonicalName());
			}
			if (!(isInstanceOfModelObjectProxy(object)))
			{
				throw new PdmException("Internal Error: model object is not instance of " +ModelObjectProxy.class.getCanonicalName());
			}			
		
			return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)object, "ItemRevision");
			
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}
	
	/**
	 * Checks if the model object is a folder.
	 * @param session the PDM system session.
	 * @param object the model object.
	 * @return whether object is a folder or not.
	 * @throws PdmException
	 */
	public boolean isFolderType(IPdmSession session, IPdmModelObject object) throws PdmException {	
	
		String methodName = "TcUSystem.isFolderType";
		Tasklogger.startFunction(methodName);
		
		try
		{
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " +Session.class.getCanonicalName());
			}
			if (!(isInstanceOfModelObjectProxy(object)))
			{
				throw new PdmException("Internal Error: model object is not instance of " +ModelObjectProxy.class.getCanonicalName());
			}			
		
			return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)object, "Folder");
						
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}	
	}
	
	/**
	 * Checks if the model object is a TcU variant rule.
	 * @param session the PDM system session.
	 * @param object the model object.
	 * @return whether object is a TcU variant rule or not.
	 * @throws PdmException
	 */
	public boolean isConfigurationType(IPdmSession session, IPdmModelObject object) throws PdmException {	
		
		String methodName = "TcUSystem.isConfigurationType";
		Tasklogger.startFunction(methodName);
		
		try
		{
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " +Session.class.getCanonicalName());
			}
			if (!(isInstanceOfModelObjectProxy(object)))
			{
				throw new PdmException("Internal Error: model object is not instance of " +ModelObjectProxy.class.getCanonicalName());
			}
		
			// Configurations are recognised by the "VariantRule" type.
			return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)object, "VariantRule");
						
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}	
	}

	/**
	 * Provides the PDM specific implementation of the structure resolution service.
	 * @param session the PDM session.
	 * @return the PDM specific implementation of the structure resolution service.
	 * @throws PdmException
	 */
	public PdmStructureResolutionService getStructureResolutionService(IPdmSession session) throws PdmException {
		// A new service instance is created on every call, and the session is passed on without
		// the type check used elsewhere in this class.
		return new TcUStructureResolutionService(session);
	}
	
	/**
	 * Provides the PDM specific implementation of the creation service.
	 * @param session the PDM session.
	 * @return the PDM specific implementation of the creation service.
	 * @throws PdmException
	 */
	public PdmCreationService getCreationService(IPdmSession session) throws PdmException {
		// A new instance is created on every call, and the session is not checked for type here.
		return new TcUCreationService(session);
	}
	
	/**
	 * Provides the PDM specific implementation of the project management service.
	 * @param session the PDM session.
	 * @return the PDM specific implementation of the project management service.
	 * @throws PdmException
	 */
	public PdmProjectManagementService getProjectManagementService(IPdmSession session) throws PdmException {
		// A new instance is created on every call, and the session is not checked for type here.
		return new TcUProjectManagementService(session);
	}
	
	/**
	 * Provides the PDM specific implementation of the lifecycle service.
	 * @param session the PDM session.
	 * @return the PDM specific implementation of the lifecycle service.
	 * @throws PdmException
	 */
	public PdmLifecycleService getLifecycleService(IPdmSession session) throws PdmException {
		// A new instance is created on every call, and the session is not checked for type here.
		return new TcULifecycleService(session);
	}
	
	/**
	 * Checks if the status with the specified name is attached to the model object in the lifecycle.
	 * Adapted to Teamcenter lifecycle mechanism.
	 * @param session the PDM session.
	 * @param object the object to check.
	 * @param statusName the status name.
	 * @return whether the status with the specified name is attached to the object in the lifecycle or not.
	 * @throws PdmException
	 */
	public boolean isStatusAttachedToObject(IPdmSession session, IPdmModelObject object, String statusName) throws PdmException {
		
		String methodName = "TcUSystem.isStatusAttachedToObject";
		Tasklogger.startFunction(methodName);
				
		try
		{
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " +Session.class.getCanonicalName());
			}
			if (!(isInstanceOfModelObjectProxy(object)))
			{
				throw new PdmException("Internal Error: model object is not instance of " +ModelObjectProxy.class.getCanonicalName());
			}			
		
			// The status name is passed on as given, and this method does not check it for null or
			// empty.
			return TcUWorkflowUtil.isStatusAttachedToObject((Session)session, (ModelObjectProxy)object, statusName);
			
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}	
	} 
	
	/**
	 * Checks if the model object is a of the specified type.
	 * @param session the PDM session.
	 * @param object the model object.
	 * @param typeName the type name.
	 * @return whether object is a of the specified type or not.
	 * @throws PdmException
	 */
	public boolean isTypeOf(IPdmSession session, IPdmModelObject object, String typeName) throws PdmException {
		
		String methodName = "TcUSystem.isTypeOf";
		Tasklogger.startFunction(methodName);
			
		try
		{
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " +Session.class.getCanonicalName());
			}
			if (!(isInstanceOfModelObjectProxy(object)))
			{
				throw new PdmException("Internal Error: model object is not instance of " +ModelObjectProxy.class.getCanonicalName());
			}	
	
			// The type name is passed through unchanged. The fixed-type checks above are the same
			// call with a literal name.
			return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)object, typeName);
			
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}	
	}

	
	/**
	 * Logs the PDM environment settings.
	 * @param logger the logger.
	 * @throws PdmException
	 */
	public void printEnvironmentInfo(Logger logger) throws PdmException {
		String methodName = "TcUSystem.printEnvironmentInfo";
		Tasklogger.startFunction(methodName);
		
		try
		{
			// PDM specific environment settings.
			if (logger != null) 
			{
				// System.getenv returns null for an unset variable, so an unset FMS_HOME is logged
				// as "FMS_HOME: null" rather than raising an error.
				logger.debug("FMS_HOME: " + System.getenv("FMS_HOME"));
			}
		}
		catch(Exception e)
		{
			// Only the generic handler is present here, so any failure is wrapped with the method
			// name as a prefix.
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}	
	}

	/**
	 * Creates a new revision of the model objects and adds the specified sequence id to the new
	 * revision. 
	 * @param session the PDM session.
	 * @param object the model object to revise (typed as IPdmModelObject).
	 * @param seqId the new sequence id.
	 * @return the new revision.
	 * @throws PdmException
	 */
	public IPdmModelObject revise(IPdmSession session, IPdmModelObject object, String seqId) throws PdmException {
		String methodName = "TcUSystem.revise";
		Tasklogger.startFunction(methodName);
		
		try
		{
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " +Session.class.getCanonicalName());
			}
			if (!(isInstanceOfModelObjectProxy(object)))
			{
				throw new PdmException("Internal Error: model object is not instance of " +ModelObjectProxy.class.getCanonicalName());
			}
		
			// The sequence id is handed to the utility unchanged, and this method does not
			// validate it.
			return TcUItemUtil.revise((Session)session, (ModelObjectProxy)object, seqId);
			
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}	
	} 

	/**
	 * Sends a report via mail.
	 * @param context the transaction context.
	 * @param session the PDM session.
	 * @param title the title of the report.
	 * @param mailText the mail message.
	 * @param mailAttachment the file attachment.
	 * @param reportType the type of the report.
	 * @param modifyReportName determines whether the title is added to the attachment name or not.
	 * @throws PdmException
	 */
	public void sendEnvelope(TransactionContext context, IPdmSession session, String title, String mailText, File mailAttachment, String reportType, boolean modifyReportName)
			throws PdmException {
		
		String methodName = "TcUSystem.sendEnvelope";
		Tasklogger.startFunction(methodName);
		
		try
		{
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " +Session.class.getCanonicalName());
			}

			// Report name and named ref comes from the settings.
			Teamcenter teamcenter = Settings.admin().getTeamcenter();
			// Both report values are read before the receivers are checked, so a missing
			// Teamcenter settings block fails here even when mailing is disabled. A resulting
			// NullPointerException would be wrapped by the generic handler.
			String reportName = teamcenter.getReportDatasetType();
			String namedRef = teamcenter.getReportDatasetNamedRef();

			// The list of receivers comes from the settings.
			Pdm.ReportReceiverList reportReceiverList;
			// A missing Pdm settings block leads to no mail being sent, not to an error.
			if (Settings.admin().getPdm() != null) {
				reportReceiverList = Settings.admin().getPdm().getReportReceiverList();
			}
			else {
				reportReceiverList = null;
			}
			
			// When the receiver list is absent or disabled, the method returns without sending and
			// without reporting anything.
			if (reportReceiverList != null && reportReceiverList.isEnabled()) 
			{
				List<String> receiver = reportReceiverList.getReceiver();
				// Send the mail only if receivers are configured.
				if (receiver != null && !receiver.isEmpty()) 
					{
						// The transaction context and the attachment are passed on without any
						// null check in this method.
						TcUUtil.sendEnvelope(context, (Session)session, title, mailText, receiver, mailAttachment, reportType, reportName, namedRef, modifyReportName);
					}
			}
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}	
	}

	/**
	 * Sets multiple property values of the model object.
	 * @param session the PDM session.
	 * @param object the model object.
	 * @param propertyNames property names.
	 * @param propertyValues property values. First dimension is index for propertyNames.
	 * @throws PdmException
	 */
	public void setProperties(IPdmSession session, IPdmModelObject object, String propertyNames[], String propertyValues[][]) 
			throws PdmException {
				
		String methodName = "TcUSystem.setProperties";
		Tasklogger.startFunction(methodName);
		
		try
		{
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " +Session.class.getCanonicalName());
			}
			if (!(isInstanceOfModelObjectProxy(object)))
			{
				throw new PdmException("Internal Error: model object is not instance of " +ModelObjectProxy.class.getCanonicalName());
			}
			
			// Each propertyValues[i] holds the values for propertyNames[i]. This method does not
			// check that the two arrays have the same length.
			TcUPropertyUtil.setProperties((Session)session, (ModelObjectProxy)object, propertyNames, propertyValues);
	
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}	

	}
	
	/**
	 * Updates a data object with the specified form values.
	 * @param session the PDM session.
	 * @param object the model object.
	 * @param formValues the form values. The key is the reference name, the value is an array of
	 * values. 
	 * @return the model object after the update.
	 * @throws PdmException
	 */
	public IPdmModelObject updateDataObject(IPdmSession session, IPdmModelObject object, Map<String, String[]> formValues) throws PdmException {

		String methodName = "TcUSystem.updateDataObject";
		Tasklogger.startFunction(methodName);
		
		try
		{
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " +Session.class.getCanonicalName());
			}
			if (!(isInstanceOfModelObjectProxy(object)))
			{
				throw new PdmException("Internal Error: model object is not instance of " +ModelObjectProxy.class.getCanonicalName());
			}
		
			// The result is whatever the form update returns, which callers should use as the
			// updated object.
			return TcUFormUtil.updateForm((Session)session, (ModelObjectProxy)object, formValues);
			
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}	
	}

	/**
	 * Uploads file with a file reference.
	 * @param session the PDM session.
	 * @param object model object.
	 * @param referenceType the reference type of the file.
	 * @param file file to upload.
	 * @param overwrite determines whether the upload file is allowed to overwrite existing files or not.
	 * @param createNewDataset determines whether the upload file should be in a new dataset or not.
	 * @param forceUpload determines whether the upload is forced or not.
	 * @throws PdmException
	 */
	public void upload(IPdmSession session, IPdmModelObject object, String referenceType, File file, boolean overwrite, boolean createNewDataset, boolean forceUpload) 
			throws PdmException 
	{
		
		String methodName = "TcUSystem.upload";
		Tasklogger.startFunction(methodName);
		
		try
		{
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " +Session.class.getCanonicalName());
			}
			if (!(isInstanceOfModelObjectProxy(object)))
			{
				throw new PdmException("Internal Error: model object is not instance of " +ModelObjectProxy.class.getCanonicalName());
			}
			
			// The three flags are forwarded unchanged. Their combined meaning is decided by the
			// upload utility.
			TcUFileTransferUtil.upload((Session)session, (ModelObjectProxy)object, referenceType, file, overwrite, createNewDataset, forceUpload);
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}	
	}

	/**
	 * Uploads a list of files.
	 * @param session the PDM session.
	 * @param uploadInfoList list of UploadInfo objects.
	 * @param maxDatasetsPerWriteChunk max number of datasets per write chunk.
	 * @throws PdmException
	 */
	public void uploadBulkData(IPdmSession session, List<UploadInfo> uploadInfoList, int maxDatasetsPerWriteChunk) 
			throws PdmException 
	{
		
		String methodName = "TcUSystem.uploadBulkData";
		Tasklogger.startFunction(methodName);
		
		try
		{
			// Only the session is checked here because the objects to upload travel inside the
			// UploadInfo entries. The list and the chunk size are passed on without validation.
			if (!(session instanceof Session))
			{
				throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
			}
			
			TcUFileTransferUtil.uploadBulkData((Session)session, uploadInfoList, maxDatasetsPerWriteChunk);
		}
		catch (PdmException e) {
			throw e;
		}
		catch(Exception e)
		{
			throw new PdmException(methodName + " failed: " + e.getMessage(), e);
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}	
	}	
	
}
