/*
 * Adapts the generic PDM interface to a Teamcenter SOA backend. Constant methods hand out the
 * backend's type names and default display property lists. The lookup, property and structure
 * methods check that the generic session and model objects are this backend's Session and
 * ModelObjectProxy, cast them, and delegate to TcUQueryUtil, TcUPropertyUtil or TcUStructureUtil.
 * Sessions are opened through the shared SessionManager.INSTANCE using the admin settings from
 * Settings. Each method brackets its work with Tasklogger.startFunction and a finally-block
 * endTcFunction, and the delegating methods pass an existing PdmException through while wrapping
 * any other exception in one named after the method.
 */
package com.caltelix.xci.tcu;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.pdm.WhereUsedOutput;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.IPdmSystem;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.client.SessionManager;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;
import com.caltelix.xci.tcu.util.TcUQueryUtil;
import com.caltelix.xci.tcu.util.TcUStructureUtil;
import java.util.Calendar;
import java.util.List;

public class TcUSystem implements IPdmSystem
{	
	/**
	 * Builds a new array on every call, so a caller may reorder or overwrite entries without
	 * affecting later callers. It holds the eight part properties plus item_revision_id in second
	 * place, nine names in all.
	 */
	public String[] getDefaultRevisionDisplayProperties()
	{
		String methodName = "TcUSystem.getDefaultRevisionDisplayProperties";
		// Logged before the try, so the finally below always has a matching start entry to close,
		// even if building the result throws.
		Tasklogger.startFunction(methodName);
		try
		{
			return new String[] {
					"item_id", "item_revision_id", "object_name", "object_desc", "object_type", 
					"creation_date", "last_mod_date", "owning_user", "owning_group"			
			};
		}
		finally
		{
			// Runs after the return value has been computed, so the end entry is written for
			// constant results too.
			Tasklogger.endTcFunction(methodName);
		}
	}
	
	/**
	 * Eight names; unlike the folder and configuration lists it starts with item_id.
	 */
	public String[] getDefaultPartDisplayProperties()
	{
		String methodName = "TcUSystem.getDefaultPartDisplayProperties";
		Tasklogger.startFunction(methodName);
		try
		{
			return new String[] {
					"item_id", "object_name", "object_desc", "object_type", 
					"creation_date", "last_mod_date", "owning_user", "owning_group"			
			};
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}
	
	/**
	 * Seven names: the part list without item_id.
	 */
	public String[] getDefaultFolderDisplayProperties()
	{
		String methodName = "TcUSystem.getDefaultFolderDisplayProperties";
		Tasklogger.startFunction(methodName);
		try
		{
			return new String[] {
					"object_name", "object_desc", "object_type", 
					"creation_date", "last_mod_date", "owning_user", "owning_group"			
			};
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}

	/**
	 * Same seven names as the folder list. Each method builds its own array, so changing one list
	 * leaves the other untouched.
	 */
	public String[] getDefaultConfigurationDisplayProperties()
	{
		String methodName = "TcUSystem.getDefaultConfigurationDisplayProperties";
		Tasklogger.startFunction(methodName);
		try
		{
			return new String[] {
					"object_name", "object_desc", "object_type", 
					"creation_date", "last_mod_date", "owning_user", "owning_group"
			};
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}

	/**
	 * Constant backend type name, given to generic callers through IPdmSystem so they need not
	 * hard-code it.
	 */
	public String getDocumentType()
	{
		String methodName = "TcUSystem.getDocumentType";
		Tasklogger.startFunction(methodName);
		try
		{
			return "Dataset";
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}
	
	/**
	 * Constant backend type name for file objects.
	 */
	public String getFileType()
	{
		String methodName = "TcUSystem.getFileType";
		Tasklogger.startFunction(methodName);
		try
		{
			return "ImanFile";
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}

	/**
	 * Only validates, logs and forwards; what a missing or ambiguous group name yields is decided
	 * by TcUQueryUtil.getGroupByName.
	 */
	public IPdmModelObject getGroupByName(IPdmSession session, String groupName) throws PdmException
	{
		String methodName = "TcUSystem.getGroupByName";
		Tasklogger.startFunction(methodName);
		try 
		{
			// Checked before the cast on the next line. A null session also fails instanceof, so
			// it is rejected here with a PdmException instead of failing later inside the query.
			if (!(session instanceof Session)) throw new PdmException("Internal Error: session object is not instance of "+Session.class.getCanonicalName());
			return TcUQueryUtil.getGroupByName((Session)session, groupName);
		} 
		catch ( PdmException e )
		{
			// Rethrown unchanged, so a PdmException from the query is not wrapped a second time by
			// the generic catch below.
			throw e;
		}
		catch ( Exception e )
		{
			// Any other failure is wrapped, including runtime exceptions from the client layer,
			// with the method name as prefix and the original kept as cause. Example: an
			// IllegalStateException with message "x" becomes a PdmException with message
			// "TcUSystem.getGroupByName failed: x".
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}

	/**
	 * userId reaches TcUQueryUtil.getUserById unchanged; this method adds only the session type
	 * check, logging and exception wrapping.
	 */
	public IPdmModelObject getUserByUserId(IPdmSession session, String userId) throws PdmException
	{
		String methodName = "TcUSystem.getUserByUserId";
		Tasklogger.startFunction(methodName);
		
		try 
		{
			if (!(session instanceof Session)) throw new PdmException("Internal Error: session object is not instance of "+Session.class.getCanonicalName());
			return TcUQueryUtil.getUserById((Session)session, userId);
		} 
		catch ( PdmException e )
		{
			throw e;
		}
		catch ( Exception e )
		{
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}
	
	/**
	 * Reads the revision's items_tag reference and returns it as the part. Nothing is loaded
	 * first, whereas getPartFromRevision requests the property before reading it.
	 */
	public IPdmModelObject getPartForRevision(IPdmSession session, IPdmModelObject revision) throws PdmException
	{
		String methodName = "TcUSystem.getPartForRevision";
		Tasklogger.startFunction(methodName);
		try 
		{
			if (!(session instanceof Session)) throw new PdmException("Internal Error: session object is not instance of "+Session.class.getCanonicalName());
			// The revision is checked after the session, so when both arguments are wrong the
			// session message is the one reported.
			if (!isInstanceOfModelObjectProxy(revision)) throw new PdmException("Internal Error: model object is not instance of "+ModelObjectProxy.class.getCanonicalName());
			return TcUPropertyUtil.getPropertyModelObjectValue((Session)session, (ModelObjectProxy)revision, "items_tag");
		} 
		catch ( PdmException e )
		{
			throw e;
		}
		catch ( Exception e )
		{
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}
	
	public IPdmModelObject getPartFromRevision(IPdmSession session, IPdmModelObject revision)
			throws PdmException {
		String methodName = "TcUSystem.getPartFromRevision";
		Tasklogger.startFunction(methodName);
		try
		{
			if (!(session instanceof Session)) throw new PdmException("Internal Error: session object is not instance of "+Session.class.getCanonicalName());
			if (!isInstanceOfModelObjectProxy(revision)) throw new PdmException("Internal Error: model object is not instance of "+ModelObjectProxy.class.getCanonicalName());
			// Requests items_tag explicitly before the read on the next line; this extra step is
			// the only difference from getPartForRevision.
			TcUPropertyUtil.loadProperties((Session)session, (ModelObjectProxy) revision, new String[] {"items_tag"});
			return TcUPropertyUtil.getPropertyModelObjectValue((Session)session, (ModelObjectProxy) revision, "items_tag");
		}
		catch (PdmException e)
		{
			throw e;
		}
		catch ( Exception e )
		{
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}
	
	/**
	 * Constant backend type name for parts.
	 */
	public String getPartType()
	{
		String methodName = "TcUSystem.getPartType";
		Tasklogger.startFunction(methodName);
		try
		{
			return "Item";
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}

	/**
	 * Constant backend type name for folders.
	 */
	public String getFolderType()
	{
		String methodName = "TcUSystem.getFolderType";
		Tasklogger.startFunction(methodName);
		try
		{
			return "Folder";
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}
	
	/**
	 * All connection parameters come from Settings.admin(); the caller supplies only the
	 * keep-alive service list, which is passed through unchanged.
	 */
	public IPdmLogoutSession getNewSession(final List<String> keepAliveServices) throws PdmException 
	{
		String methodName = "TcUSystem.getNewSession";
		Tasklogger.startFunction(methodName);
		try 
		{
			return SessionManager.INSTANCE.getNewSession(Settings.admin(), keepAliveServices);
		} 
		catch ( PdmException e )
		{
			// A PdmException raised by SessionManager reaches the caller unwrapped.
			throw e;
		}
		catch ( Exception e )
		{
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}
	
	/**
	 * Connects with the caller's user name, password, group, role and locale, but the server URL
	 * is still taken from the admin settings.
	 */
	public IPdmLogoutSession getNewSession(final String username, final String password,
			final String currentGroupName, final String currentRoleName, final String currentLocaleName,
			final String currentApplicationName, final List<String> keepAliveServices) throws PdmException {
		// Logged as getNewSession2, so log entries can tell this overload apart from the one
		// above.
		String methodName = "TcUSystem.getNewSession2";
		Tasklogger.startFunction(methodName);
		try 
		{
			// If getTeamcenter() or getServer() returns null, the resulting NullPointerException
			// is caught below and wrapped in a PdmException named after this method.
			final String servername = Settings.admin().getTeamcenter().getServer().getUrl();
			return SessionManager.INSTANCE
					.getNewSession(servername, username, password, currentGroupName, currentRoleName, 
							currentLocaleName, keepAliveServices);
		} 
		catch ( PdmException e )
		{
			throw e;
		}
		catch ( Exception e )
		{
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}

	/**
	 * Constant backend type name for occurrences.
	 */
	public String getOccurrenceType()
	{
		String methodName = "TcUSystem.getOccurrenceType";
		Tasklogger.startFunction(methodName);
		try
		{
			return "PSOccurrence";
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}

	/**
	 * All property getters share one shape: check the session, check the object, cast both, then
	 * call the TcUPropertyUtil method of the same name with propertyName unchanged. Unknown
	 * property names and property loading are handled by TcUPropertyUtil.
	 */
	@Override
	public boolean getPropertyBooleanValue(IPdmSession session, IPdmModelObject object, String propertyName)
			throws PdmException
	{
		String methodName = "TcUSystem.getPropertyBooleanValue";
		Tasklogger.startFunction(methodName);
		try
		{
			if (!(session instanceof Session)) throw new PdmException("Internal Error: session object is not instance of "+Session.class.getCanonicalName());
			if (!isInstanceOfModelObjectProxy(object)) throw new PdmException("Internal Error: model object is not instance of "+ModelObjectProxy.class.getCanonicalName());
			return TcUPropertyUtil.getPropertyBooleanValue((Session)session, (ModelObjectProxy) object, propertyName);
		}
		catch (PdmException e)
		{
			throw e;
		}
		catch ( Exception e )
		{
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}
	
	/**
	 * Returns the backend's displayable text for a date property, whereas getPropertyDateValue
	 * returns the same property as a Calendar.
	 */
	public String getPropertyDateDisplayableValue(IPdmSession session, IPdmModelObject object, String propertyName)
			throws PdmException
	{
		String methodName = "TcUSystem.getPropertyDateDisplayableValue";
		Tasklogger.startFunction(methodName);
		try
		{
			if (!(session instanceof Session)) throw new PdmException("Internal Error: session object is not instance of "+Session.class.getCanonicalName());
			if (!isInstanceOfModelObjectProxy(object)) throw new PdmException("Internal Error: model object is not instance of "+ModelObjectProxy.class.getCanonicalName());
			return TcUPropertyUtil.getPropertyDateDisplayableValue((Session)session, (ModelObjectProxy) object, propertyName);
		}
		catch (PdmException e)
		{
			throw e;
		}
		catch ( Exception e )
		{
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}

	/**
	 * Calendar form of a date property. Only a PdmException can leave this method: anything else
	 * thrown by the util is wrapped below.
	 */
	public Calendar getPropertyDateValue(IPdmSession session, IPdmModelObject object, String propertyName)
			throws PdmException
	{
		String methodName = "TcUSystem.getPropertyDateValue";
		Tasklogger.startFunction(methodName);
		try
		{
			if (!(session instanceof Session)) throw new PdmException("Internal Error: session object is not instance of "+Session.class.getCanonicalName());
			if (!isInstanceOfModelObjectProxy(object)) throw new PdmException("Internal Error: model object is not instance of "+ModelObjectProxy.class.getCanonicalName());
			return TcUPropertyUtil.getPropertyDateValue((Session)session, (ModelObjectProxy) object, propertyName);
		}
		catch (PdmException e)
		{
			throw e;
		}
		catch ( Exception e )
		{
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}

	/**
	 * Returns the property's display name, not its value.
	 */
	public String getPropertyDisplayableName(IPdmSession session, IPdmModelObject object, String propertyName)
			throws PdmException
	{
		String methodName = "TcUSystem.getPropertyDisplayableName";
		Tasklogger.startFunction(methodName);
		try
		{
			if (!(session instanceof Session)) throw new PdmException("Internal Error: session object is not instance of "+Session.class.getCanonicalName());
			if (!isInstanceOfModelObjectProxy(object)) throw new PdmException("Internal Error: model object is not instance of "+ModelObjectProxy.class.getCanonicalName());
			return TcUPropertyUtil.getPropertyDisplayableName((Session)session, (ModelObjectProxy) object, propertyName);
		}
		catch (PdmException e)
		{
			throw e;
		}
		catch ( Exception e )
		{
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}
	
	/**
	 * Single displayable value; multi-valued properties have a list form in
	 * getPropertyDisplayableValues.
	 */
	public String getPropertyDisplayableValue(IPdmSession session, IPdmModelObject object, String propertyName)
			throws PdmException
	{
		String methodName = "TcUSystem.getPropertyDisplayableValue";
		Tasklogger.startFunction(methodName);
		try
		{
			if (!(session instanceof Session)) throw new PdmException("Internal Error: session object is not instance of "+Session.class.getCanonicalName());
			if (!isInstanceOfModelObjectProxy(object)) throw new PdmException("Internal Error: model object is not instance of "+ModelObjectProxy.class.getCanonicalName());
			return TcUPropertyUtil.getPropertyDisplayableValue((Session)session, (ModelObjectProxy) object, propertyName);
		}
		catch (PdmException e)
		{
			throw e;
		}
		catch ( Exception e )
		{
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}

	/**
	 * List form for multi-valued properties, returned exactly as TcUPropertyUtil produces it.
	 */
	public List<String> getPropertyDisplayableValues(IPdmSession session, IPdmModelObject object, String propertyName)
			throws PdmException
	{
		String methodName = "TcUSystem.getPropertyDisplayableValues";
		Tasklogger.startFunction(methodName);
		try
		{
			if (!(session instanceof Session)) throw new PdmException("Internal Error: session object is not instance of "+Session.class.getCanonicalName());
			if (!isInstanceOfModelObjectProxy(object)) throw new PdmException("Internal Error: model object is not instance of "+ModelObjectProxy.class.getCanonicalName());
			return TcUPropertyUtil.getPropertyDisplayableValues((Session)session, (ModelObjectProxy) object, propertyName);
		}
		catch (PdmException e)
		{
			throw e;
		}
		catch ( Exception e )
		{
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}

	/**
	 * With an int result, a lookup either returns a number or throws; no null can signal a missing
	 * value.
	 */
	public int getPropertyIntValue(IPdmSession session, IPdmModelObject object, String propertyName)
			throws PdmException
	{
		String methodName = "TcUSystem.getPropertyIntValue";
		Tasklogger.startFunction(methodName);
		try
		{
			if (!(session instanceof Session)) throw new PdmException("Internal Error: session object is not instance of "+Session.class.getCanonicalName());
			if (!isInstanceOfModelObjectProxy(object)) throw new PdmException("Internal Error: model object is not instance of "+ModelObjectProxy.class.getCanonicalName());
			return TcUPropertyUtil.getPropertyIntValue((Session)session, (ModelObjectProxy) object, propertyName);
		}
		catch (PdmException e)
		{
			throw e;
		}
		catch ( Exception e )
		{
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}

	/**
	 * Array form for reference properties that hold several objects; getPropertyModelObjectValue
	 * is the single-reference variant.
	 */
	public IPdmModelObject[] getPropertyModelObjectArrayValue(IPdmSession session, IPdmModelObject object,
			String propertyName) throws PdmException
	{
		String methodName = "TcUSystem.getPropertyModelObjectArrayValue";
		Tasklogger.startFunction(methodName);
		try
		{
			if (!(session instanceof Session)) throw new PdmException("Internal Error: session object is not instance of "+Session.class.getCanonicalName());
			if (!isInstanceOfModelObjectProxy(object)) throw new PdmException("Internal Error: model object is not instance of "+ModelObjectProxy.class.getCanonicalName());
			return TcUPropertyUtil.getPropertyModelObjectArrayValue((Session)session, (ModelObjectProxy) object, propertyName);
		}
		catch (PdmException e)
		{
			throw e;
		}
		catch ( Exception e )
		{
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}
	
	/**
	 * Single reference, the same call getPartForRevision makes with the fixed name items_tag.
	 */
	public IPdmModelObject getPropertyModelObjectValue(IPdmSession session, IPdmModelObject object, String propertyName)
			throws PdmException
	{
		String methodName = "TcUSystem.getPropertyModelObjectValue";
		Tasklogger.startFunction(methodName);
		try
		{
			if (!(session instanceof Session)) throw new PdmException("Internal Error: session object is not instance of "+Session.class.getCanonicalName());
			if (!isInstanceOfModelObjectProxy(object)) throw new PdmException("Internal Error: model object is not instance of "+ModelObjectProxy.class.getCanonicalName());
			return TcUPropertyUtil.getPropertyModelObjectValue((Session)session, (ModelObjectProxy) object, propertyName);
		}
		catch (PdmException e)
		{
			throw e;
		}
		catch ( Exception e )
		{
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}

	/**
	 * String-array form. It follows the same check, cast and delegate steps as the other property
	 * getters.
	 */
	@Override
	public String[] getPropertyStringArrayValue(IPdmSession session, IPdmModelObject object, String propertyName)
			throws PdmException
	{
		String methodName = "TcUSystem.getPropertyStringArrayValue";
		Tasklogger.startFunction(methodName);
		try
		{
			if (!(session instanceof Session)) throw new PdmException("Internal Error: session object is not instance of "+Session.class.getCanonicalName());
			if (!isInstanceOfModelObjectProxy(object)) throw new PdmException("Internal Error: model object is not instance of "+ModelObjectProxy.class.getCanonicalName());
			return TcUPropertyUtil.getPropertyStringArrayValue((Session)session, (ModelObjectProxy) object, propertyName);
		}
		catch (PdmException e)
		{
			throw e;
		}
		catch ( Exception e )
		{
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}

	/**
	 * Constant backend type name for revisions; the revision display list above is meant for
	 * objects of this type.
	 */
	public String getRevisionType()
	{
		String methodName = "TcUSystem.getRevisionType";
		Tasklogger.startFunction(methodName);
		try
		{
			return "ItemRevision";
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}

	/**
	 * Returns every object TcUStructureUtil.getReferencedObjects finds for the revision; no
	 * relation filter is applied here.
	 */
	public IPdmModelObject[] getReferencedObjects(IPdmSession session, IPdmModelObject revision) throws PdmException {
		String methodName = "TcUSystem.getReferencedObjects";
		Tasklogger.startFunction(methodName);
		try 
		{
			if (!(session instanceof Session)) throw new PdmException("Internal Error: session object is not instance of "+Session.class.getCanonicalName());
			if (!isInstanceOfModelObjectProxy(revision)) throw new PdmException("Internal Error: model object is not instance of "+ModelObjectProxy.class.getCanonicalName());
			return TcUStructureUtil.getReferencedObjects((Session)session, (ModelObjectProxy)revision);
		} 
		catch ( PdmException e )
		{
			throw e;
		}
		catch ( Exception e )
		{
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}

	public IPdmModelObject[] getReferencedObjectsByRelationName(IPdmSession session, IPdmModelObject revision,
			String parentRelationName, String childRelationName) throws PdmException {
		String methodName = "TcUSystem.getReferencedObjectsByRelationName";
		Tasklogger.startFunction(methodName);
		try 
		{
			if (!(session instanceof Session)) throw new PdmException("Internal Error: session object is not instance of "+Session.class.getCanonicalName());
			if (!isInstanceOfModelObjectProxy(revision)) throw new PdmException("Internal Error: model object is not instance of "+ModelObjectProxy.class.getCanonicalName());
			// Both relation names are forwarded as given; how null or empty names are treated is
			// left to TcUStructureUtil.
			return TcUStructureUtil.getReferencedObjectsByRelationName((Session)session, (ModelObjectProxy)revision, parentRelationName, childRelationName);
		} 
		catch ( PdmException e )
		{
			throw e;
		}
		catch ( Exception e )
		{
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}

	/**
	 * Pulls the server-side message lines out of a Teamcenter SOA ServiceException, so callers can
	 * report more than getMessage() alone. Any other Throwable yields an empty array, and so does
	 * a null ex, because instanceof is false for null.
	 */
	public String[] getAdditionalExceptionMessages(final Throwable ex) throws PdmException
	{
		String methodName = "TcUSystem.getAdditionalExceptionMessages";
		Tasklogger.startFunction(methodName);
		try
		{
			if (ex instanceof ServiceException)
			{
				ServiceException serviceException = (ServiceException) ex;
				return serviceException.getMessages();
			}
			// An empty array rather than null, so callers can loop over the result without a null
			// check.
			return new String[0];
		}
		catch ( Exception e )
		{
			// Only the cast and getMessages run inside the try, so this wrap is the one path by
			// which a PdmException can leave this method.
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}
	
	/**
	 * Where-used lookup for several revisions at once; revisionRule and onBom go to
	 * TcUStructureUtil.getUsedObjects unchanged.
	 */
	public WhereUsedOutput[] getUsedObjects(IPdmSession session, IPdmModelObject[] revisions, int revisionRule,
			boolean onBom, IPdmModelObject traceToObject) throws PdmException
	{
		String methodName = "TcUSystem.getUsedObjects";
		Tasklogger.startFunction(methodName);
		try 
		{
			if (!(session instanceof Session)) throw new PdmException("Internal Error: session object is not instance of "+Session.class.getCanonicalName());
			// The revision array is converted before traceToObject is checked, so a problem in the
			// array is reported ahead of one in traceToObject.
			ModelObjectProxy[] realRevisions = getMopsFromPmos(revisions);
			// traceToObject passes the same check as every other single model-object argument in
			// this class before it is cast.
			if (!isInstanceOfModelObjectProxy(traceToObject)) throw new PdmException("Internal Error: model object is not instance of "+ModelObjectProxy.class.getCanonicalName());
			return TcUStructureUtil.getUsedObjects((Session)session, realRevisions, revisionRule, onBom, (ModelObjectProxy)traceToObject);
		} 
		catch ( PdmException e )
		{
			throw e;
		}
		catch ( Exception e )
		{
			throw new PdmException( methodName + " failed: " + e.getMessage(), e );
		}
		finally
		{
			Tasklogger.endTcFunction(methodName);
		}
	}

}
