/*
 * Implements the PDM system interface on top of a TcU session by reading and writing named
 * properties on model objects through the TcU utility classes. Most methods follow one pattern:
 * bracket the work with Tasklogger.startFunction and endTcFunction, check the session is a Session
 * and the object passes isInstanceOfModelObjectProxy, then delegate to a utility call.
 * PdmExceptions pass through unchanged, and any other exception is wrapped with the method's
 * function name. The two update-attribute methods never touch the backend; they only append
 * entries to three index-aligned lists the caller supplies. The product-configuration lookups
 * follow item, revision and variant-context links to reach a context object.
 */
package com.caltelix.xci.tcu;

import com.caltelix.xci.commons.FastenerDefinition;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.IPdmSystem;
import com.caltelix.xci.settings.general.CustomAttributeDataType;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.TcUSession;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;
import com.caltelix.xci.tcu.commons.util.TcUTypeUtil;
import com.caltelix.xci.tcu.util.TcUInfoUtil;
import com.caltelix.xci.tcu.util.TcUManufacturingUtil;
import com.caltelix.xci.tcu.util.TcUProductConfigurationUtil;
import com.caltelix.xci.tcu.util.TcUStructureUtil;
import com.caltelix.xci.tcu.util.TcUUtil;
import com.caltelix.xci.tcu.versionwrapper.TcUVersionWrapperFactory;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each method casts its generic session and model-object arguments to the TcU types only after
 * checking them, so the utility calls always receive Session and ModelObjectProxy instances.
 */
public class TcUSystem implements IPdmSystem
{
    /**
     * Only the file-name lookup in getDocumentFileName writes to this logger, and it builds its
     * debug message only when debug output is enabled.
     */
    private static final Logger LOG = LogManager.getLogger(TcUSystem.class);

    /**
     * Returns the object's last_mod_date property as a Calendar, read through
     * TcUPropertyUtil.getPropertyDateValue.
     */
    @Override
    public Calendar getLastModDateObject(final IPdmSession session, final IPdmModelObject object) throws PdmException
    {
        // The same string names the Tasklogger section and prefixes any wrapped error message, so
        // start and end entries match and failures can be traced to this method.
        final String functionName = "TcUSystem.getLastModDateObject";
        Tasklogger.startFunction(functionName);

        try
        {
            // The session is checked before the object, so a call where both have the wrong type
            // reports the session error.
            if (session instanceof Session)
            {
                if (isInstanceOfModelObjectProxy(object))
                {
                    return TcUPropertyUtil.getPropertyDateValue((Session)session, (ModelObjectProxy)object, "last_mod_date");
                }

                // Reached only when the session check passed but the object did not.
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }

            throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
        }
        catch (final PdmException ex)
        {
            // Rethrown as is so the Internal Error exceptions raised above, and PdmExceptions from
            // the utility call, are not wrapped a second time by the generic handler below.
            throw ex;
        }
        catch (final Exception ex)
        {
            // Any other exception becomes a PdmException whose message starts with the function
            // name and which keeps the original as its cause.
            throw new PdmException(functionName + " failed: " + ex.getMessage(), ex);
        }
        finally
        {
            // The finally block runs on every return and throw, so each startFunction is paired
            // with an endTcFunction even when the lookup fails.
            Tasklogger.endTcFunction(functionName);
        }
    }

    /**
     * Appends one entry per property to three parallel lists: the name, its data type string and a
     * values array, all at the same index. The caller must pass mutable lists and keep them
     * aligned. For example, itemName "Bracket" and itemDescription "Steel" add object_name and
     * object_desc, two STRING types and the arrays {"Bracket"} and {"Steel"}.
     */
    @Override
    public void setRevisionUpdateAttributes(final List<String> propertyNames, final
            List<String> propertyTypes, final List<String[]> propertyValues, final String itemName, final String itemDescription,
                                            final Product product, final String revisionId) throws PdmException
    {
        final String functionName = "TcUSystem.setRevisionUpdateAttributes";
        Tasklogger.startFunction(functionName);

        try
        {
            // A null or empty itemName leaves object_name out of the update, so an existing name
            // on the revision is not overwritten with an empty value.
            if (itemName != null && itemName.length() != 0)
            {
                propertyNames.add("object_name");
                propertyTypes.add(CustomAttributeDataType.STRING.value());
                propertyValues.add(new String[]{itemName});

                // The description is added even when it is null, as a one-element array holding
                // null.
                propertyNames.add("object_desc");
                propertyTypes.add(CustomAttributeDataType.STRING.value());
                propertyValues.add(new String[]{itemDescription});
            }
            else
            {
                // Both branches append object_desc, so the description is part of the update
                // whether or not a name was given.
                propertyNames.add("object_desc");
                propertyTypes.add(CustomAttributeDataType.STRING.value());
                propertyValues.add(new String[]{itemDescription});
            }
        }
        catch (final Exception ex)
        {
            // No separate PdmException clause is needed because the list operations cannot throw
            // one; a failure such as UnsupportedOperationException from an unmodifiable list is
            // wrapped here.
            throw new PdmException(functionName + " failed: " + ex.getMessage(), ex);
        }
        finally
        {
            Tasklogger.endTcFunction(functionName);
        }
    }

    /**
     * Appends a single object_desc entry holding docDesc to the three parallel lists, using the
     * same index alignment as setRevisionUpdateAttributes.
     */
    @Override
    public void setDocumentUpdateAttributes(final List<String> propertyNames, final List<String> propertyTypes, final List<String[]> propertyValues,
                                            final String docName, final String docDesc, final String docType,
                                            final String docRevision, final String filePath, final XpdmFileObject fo)
            throws PdmException
    {
        final String functionName = "TcUSystem.setDocumentUpdateAttributes";
        Tasklogger.startFunction(functionName);

        try
        {
            // Name, type and value are added in sequence so the three lists grow by exactly one
            // entry each and stay aligned.
            propertyNames.add("object_desc");
            propertyTypes.add(CustomAttributeDataType.STRING.value());
            propertyValues.add(new String[]{docDesc});
        }
        catch (final Exception ex)
        {
            throw new PdmException(functionName + " failed: " + ex.getMessage(), ex);
        }
        finally
        {
            Tasklogger.endTcFunction(functionName);
        }
    }

    /**
     * Returns the model object referenced by the structure element's occ_thread property, read
     * through TcUPropertyUtil.getPropertyModelObjectValue.
     */
    @Override
    public IPdmModelObject getOccThreadObject(IPdmSession session, IPdmModelObject structureElement) throws PdmException
    {
        final String functionName = "TcUSystem.getOccThreadObject";
        Tasklogger.startFunction(functionName);

        try
        {
            if (session instanceof Session)
            {
                if (isInstanceOfModelObjectProxy(structureElement))
                {
                    return TcUPropertyUtil.getPropertyModelObjectValue((Session)session, (ModelObjectProxy)structureElement, "occ_thread");
                }

                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }

            throw new PdmException("Internal Error: session object is not instance of "
            + Session.class.getCanonicalName());
        }
        catch (final PdmException ex)
        {
            throw ex;
        }
        catch (final Exception ex)
        {
            throw new PdmException(functionName + " failed: " + ex.getMessage(), ex);
        }
        finally
        {
            Tasklogger.endTcFunction(functionName);
        }
    }

    /**
     * Finds the file name of a document's named reference by walking its ref_list entries and
     * pairing each with the ref_names entry at the same index. For example, ref_list [fileA
     * "a.step", fileB "b.pdf"] with ref_names ["STEP", "PDF"] and referenceName "PDF" skips index
     * 0 and returns "b.pdf" at index 1. It returns null when nothing matches.
     */
    @Override
    public String getDocumentFileName(final IPdmSession session, final IPdmModelObject document,
                                      final String referenceName, final String referenceType) throws PdmException
    {
        final String functionName = "TcUSystem.getDocumentFileName";
        Tasklogger.startFunction(functionName);

        try
        {
            if (session instanceof Session)
            {
                if (isInstanceOfModelObjectProxy(document))
                {
                    // A null referenceName skips the search and yields null, which also keeps the
                    // equals call below from running on a null receiver.
                    if (referenceName != null)
                    {
                        final ModelObjectProxy[] itemArray = TcUPropertyUtil.getPropertyModelObjectArrayValue((Session)session,
                                (ModelObjectProxy)document, "ref_list");

                        // A null or empty ref_list ends the search with null, and ref_names is
                        // then not read at all.
                        if (!(itemArray == null || itemArray.length <= 0))
                        {
                            // ref_names is read through the shared PdmSystem instance and is
                            // treated as parallel to ref_list: entry i names the reference type of
                            // item i.
                            final String[] refTypeArray = PdmSystem.getInstance().getPropertyStringArrayValue((Session)session,
                                    (ModelObjectProxy)document, "ref_names");

                            // The index is used for both arrays, so skipped entries still keep
                            // their position in the pairing.
                            for (int i = 0; i < itemArray.length; i++)
                            {
                                // Entries that are not of type ImanFile are passed over, whatever
                                // their reference name.
                                if (TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)itemArray[i], "ImanFile"))
                                {
                                    final String itemFileName = TcUPropertyUtil.getPropertyDisplayableValue((Session)session,
                                            (ModelObjectProxy)itemArray[i], "original_file_name");

                                    // An ImanFile with a null or empty original_file_name is
                                    // skipped even if its reference name matches, and the loop
                                    // carries on to later entries.
                                    if (itemFileName != null && itemFileName.length() > 0)
                                    {
                                        // String.equals compares case-sensitively, so "pdf" does
                                        // not match a reference named "PDF".
                                        if (referenceName.equals(refTypeArray[i]))
                                        {
                                            // The guard keeps String.format from running when
                                            // debug output is off.
                                            if (LOG.isDebugEnabled())
                                            {
                                                LOG.debug(String.format("found existing file '%s' with reference type '%s'", itemFileName, refTypeArray[i]));
                                            }

                                            // The first matching entry wins; later entries with
                                            // the same reference name are never examined.
                                            return itemFileName;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Returning null rather than throwing lets callers tell "no such file" apart
                    // from a failed lookup.
                    return null;
                }

                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }

            throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
        }
        catch (final PdmException ex)
        {
            throw ex;
        }
        catch (final Exception ex)
        {
            throw new PdmException(functionName + " failed: " + ex.getMessage(), ex);
        }
        finally
        {
            Tasklogger.endTcFunction(functionName);
        }
    }

    /**
     * Returns the displayable value of the user object's user_name property.
     */
    @Override
    public String getUserNameValue(final IPdmSession session, final IPdmModelObject user) throws PdmException
    {
        final String functionName = "TcUSystem.getUserNameValue";
        Tasklogger.startFunction(functionName);

        try
        {
            if (session instanceof Session)
            {
                if (isInstanceOfModelObjectProxy(user))
                {
                    // The displayable form is read, as returned by getPropertyDisplayableValue,
                    // rather than a raw typed value.
                    return TcUPropertyUtil.getPropertyDisplayableValue((Session)session, (ModelObjectProxy)user, "user_name");
                }

                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }

            throw new PdmException("Internal Error: session object is not instance of "
            + Session.class.getCanonicalName());
        }
        catch (final PdmException ex)
        {
            throw ex;
        }
        catch (final Exception ex)
        {
            throw new PdmException(functionName + " failed: " + ex.getMessage(), ex);
        }
        finally
        {
            Tasklogger.endTcFunction(functionName);
        }
    }

    /**
     * Returns the displayable value of the group object's name property, following the same
     * check-then-delegate steps as getUserNameValue.
     */
    @Override
    public String getGroupNameValue(final IPdmSession session, final IPdmModelObject group) throws PdmException
    {
        final String functionName = "TcUSystem.getGroupNameValue";
        Tasklogger.startFunction(functionName);

        try
        {
            if (session instanceof Session)
            {
                if (isInstanceOfModelObjectProxy(group))
                {
                    return TcUPropertyUtil.getPropertyDisplayableValue((Session)session, (ModelObjectProxy)group, "name");
                }

                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }

            throw new PdmException("Internal Error: session object is not instance of "
            + Session.class.getCanonicalName());
        }
        catch (final PdmException ex)
        {
            throw ex;
        }
        catch (final Exception ex)
        {
            throw new PdmException(functionName + " failed: " + ex.getMessage(), ex);
        }
        finally
        {
            Tasklogger.endTcFunction(functionName);
        }
    }

    /**
     * Writes desc into the object's object_desc property on the backend, unlike
     * setDocumentUpdateAttributes, which only queues the change in lists.
     */
    @Override
    public void setDescription(final IPdmSession session, final IPdmModelObject smel, final String desc)
                               throws PdmException
    {
        final String functionName = "TcUSystem.setDescription";
        Tasklogger.startFunction(functionName);

        try
        {
            if (session instanceof Session)
            {
                if (isInstanceOfModelObjectProxy(smel))
                {
                    // setProperties takes parallel name and value arrays; here each holds one
                    // element, so index 0 pairs object_desc with desc.
                    TcUPropertyUtil.setProperties((Session)session, (ModelObjectProxy)smel,
                            new String[] { "object_desc" }, new String[] { desc });
                }
                else
                {
                    // With no value to return, explicit else branches carry the type errors
                    // instead of the fall-through throws used by the getters.
                    throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
                }
            }
            else
            {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        }
        catch (final PdmException ex)
        {
            throw ex;
        }
        catch (final Exception ex)
        {
            throw new PdmException(functionName + " failed: " + ex.getMessage(), ex);
        }
        finally
        {
            Tasklogger.endTcFunction(functionName);
        }
    }

    /**
     * Returns the object's object_string property through getPropertyDisplayableName.
     */
    @Override
    public String getObjectStringName(final IPdmSession session, final IPdmModelObject object) throws PdmException
    {
        final String functionName = "TcUSystem.getObjectStringName";
        Tasklogger.startFunction(functionName);

        try
        {
            if (session instanceof Session)
            {
                if (isInstanceOfModelObjectProxy(object))
                {
                    return TcUPropertyUtil.getPropertyDisplayableName((Session)session, (ModelObjectProxy)object, "object_string");
                }

                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }

            throw new PdmException("Internal Error: session object is not instance of "
            + Session.class.getCanonicalName());
        }
        catch (final PdmException ex)
        {
            throw ex;
        }
        catch (final Exception ex)
        {
            throw new PdmException(functionName + " failed: " + ex.getMessage(), ex);
        }
        finally
        {
            Tasklogger.endTcFunction(functionName);
        }
    }

    /**
     * Returns the name of the object type of the ModelObject
     *
     * @param session The current PdmSession
     * @param object  The model object instance
     *
     * @return The name of the object type
     *
     * @throws PdmException In case something went wrong
     */
    @Override
    public String getObjectTypeName(final IPdmSession session, final IPdmModelObject object) throws PdmException
    {
        final String functionName = "TcUSystem.getObjectTypeName";
        Tasklogger.startFunction(functionName);

        try
        {
            if (session instanceof Session)
            {
                if (isInstanceOfModelObjectProxy(object))
                {
                    // Reads object_type through getPropertyDisplayableName, the same accessor
                    // getObjectStringName uses.
                    return TcUPropertyUtil.getPropertyDisplayableName((Session)session, (ModelObjectProxy)object, "object_type");
                }

                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }

            throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
        }
        catch (final PdmException ex)
        {
            throw ex;
        }
        catch (final Exception ex)
        {
            throw new PdmException(functionName + " failed: " + ex.getMessage(), ex);
        }
        finally
        {
            Tasklogger.endTcFunction(functionName);
        }
    }

    /**
     * Removes named references from the dataset by passing the association argument to
     * TcUStructureUtil.removeNamedReferenceFromDataset.
     */
    @Override
    public void removeAllFilesFromDocument(final IPdmSession session, final IPdmModelObject object, final String association, final String referenceName) throws PdmException
    {
        final String functionName = "TcUSystem.removeAllFilesFromDocument";
        Tasklogger.startFunction(functionName);

        try
        {
            if (session instanceof Session)
            {
                if (isInstanceOfModelObjectProxy(object))
                {
                    // The removal is done by the utility in a single call; this method adds only
                    // the type checks and error wrapping around it.
                    TcUStructureUtil.removeNamedReferenceFromDataset((Session)session, (ModelObjectProxy)object, association);
                }
                else
                    throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }
            else
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
        }
        catch (final PdmException ex)
        {
            throw ex;
        }
        catch (final Exception ex)
        {
            throw new PdmException(functionName + " failed: " + ex.getMessage(), ex);
        }
        finally
        {
            Tasklogger.endTcFunction(functionName);
        }
    }

    /**
     * Returns the last save date (lsd) property from the object.
     *
     * @param psm    The current PdmSession
     * @param object The model object instance
     *
     * @return The last save date
     *
     * @throws PdmException In case something went wrong
     */
    @Override
    public String getLastSaveDate(final IPdmSession psm, final IPdmModelObject object) throws PdmException
    {
        final String functionName = "TcUSystem.getLsd";
        Tasklogger.startFunction(functionName);

        try
        {
            if (psm instanceof Session)
            {
                if (isInstanceOfModelObjectProxy(object))
                {
                    // Reads lsd through getPropertyDateDisplayableValue, so the date comes back as
                    // a display string, while getLastModDateObject returns a Calendar.
                    return TcUPropertyUtil.getPropertyDateDisplayableValue((Session)psm, (ModelObjectProxy)object, "lsd");
                }

                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }

            throw new PdmException(
                    "Internal Error: session object is not instance of " + Session.class.getCanonicalName());
        }
        catch (final PdmException ex)
        {
            throw ex;
        }
        catch (final Exception ex)
        {
            throw new PdmException(functionName + " failed: " + ex.getMessage(), ex);
        }
        finally
        {
            Tasklogger.endTcFunction(functionName);
        }
    }

    /**
     * Hands the fastener definitions for a revision to
     * TcUManufacturingUtil.storeManufacturingInfo, passing the list on exactly as given.
     */
    @Override
    public void storeManufacturingInfo(final IPdmSession session, final IPdmModelObject itemRevision,
                                       final List<FastenerDefinition> fastenerDefinitions) throws PdmException
    {
        final String functionName = "TcUSystem.storeManufacturingInfo";
        Tasklogger.startFunction(functionName);

        try
        {
            if (session instanceof Session)
            {
                if (isInstanceOfModelObjectProxy(itemRevision))
                {
                    // A null or empty fastener list is not checked here; how it is handled is left
                    // to the utility.
                    TcUManufacturingUtil.storeManufacturingInfo((Session)session, (ModelObjectProxy)itemRevision, fastenerDefinitions);
                }
                else
                    throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }
            else
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
        }
        catch (final PdmException ex)
        {
            throw ex;
        }
        catch (final Exception ex)
        {
            throw new PdmException(functionName + " failed: " + ex.getMessage(), ex);
        }
        finally
        {
            Tasklogger.endTcFunction(functionName);
        }
    }

    /**
     * Reports the version from TcUVersionWrapperFactory and needs no session, so it can be called
     * before a connection exists.
     */
    @Override
    public String getAdapterVersion() throws PdmException
    {
        final String functionName = "TcUSystem.getAdapterVersion";
        Tasklogger.startFunction(functionName);
        try
        {
            // With no PdmException pass-through clause in this method, any exception from the
            // factory, including a PdmException, is wrapped with this function's name.
            return TcUVersionWrapperFactory.get().getVersion();
        }
        catch (final Exception ex)
        {
            throw new PdmException(functionName + " failed: " + ex.getMessage(), ex);
        }
        finally
        {
            Tasklogger.endTcFunction(functionName);
        }
    }

    /**
     * Only the session type is checked, because the version is read from the session through
     * TcUInfoUtil.getVersion and no model object is involved.
     */
    @Override
    public String getVersion(final IPdmSession session) throws PdmException
    {
        final String functionName = "TcUSystem.getVersion";
        Tasklogger.startFunction(functionName);

        try
        {
            if (session instanceof Session)
            {
                return TcUInfoUtil.getVersion(((Session)session));
            }

            throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
        }
        catch (final PdmException ex)
        {
            throw ex;
        }
        catch (final Exception ex)
        {
            throw new PdmException(functionName + " failed: " + ex.getMessage(), ex);
        }
        finally
        {
            Tasklogger.endTcFunction(functionName);
        }
    }

    /**
     * Returns the version details as a string map built by TcUInfoUtil.getVersionInfo, after the
     * same session check getVersion performs.
     */
    @Override
    public Map<String, String> getVersionInfo(final IPdmSession session) throws PdmException
    {
        final String functionName = "TcUSystem.getVersionInfo";
        Tasklogger.startFunction(functionName);

        try
        {
            if (session instanceof Session)
            {
                return TcUInfoUtil.getVersionInfo(((Session)session));
            }

            throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
        }
        catch (final PdmException ex)
        {
            throw ex;
        }
        catch (final Exception ex)
        {
            throw new PdmException(functionName + " failed: " + ex.getMessage(), ex);
        }
        finally
        {
            Tasklogger.endTcFunction(functionName);
        }
    }

    /**
     * Get owning user model object from an object.
     *
     * @param session - The current PdmSession
     * @param object - The objest
     *
     * @return The owning user
     *
     * @throws PdmException The PDM exception
     */
    @Override
    public IPdmModelObject getOwningUser(final IPdmSession session, final IPdmModelObject object) throws PdmException
    {
        // Follows the object's owning_user reference and returns the referenced model object.
        final String functionName = "TcUSystem.getOwningUser";
        Tasklogger.startFunction(functionName);

        try
        {
            if (session instanceof Session)
            {
                if (isInstanceOfModelObjectProxy(object))
                {
                    return TcUPropertyUtil.getPropertyModelObjectValue((Session)session, (ModelObjectProxy)object, "owning_user");
                }

                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }

            throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
        }
        catch (final PdmException ex)
        {
            throw ex;
        }
        catch (final Exception ex)
        {
            throw new PdmException(functionName + " failed: " + ex.getMessage(), ex);
        }
        finally
        {
            Tasklogger.endTcFunction(functionName);
        }
    }

    /**
     * Get owning group from object.
     *
     * @param session The current PdmSession
     * @param object The object
     *
     * @return The Group object
     *
     * @throws PdmException The PDM exception
     */
    @Override
    public IPdmModelObject getOwningGroup(final IPdmSession session, final IPdmModelObject object)
            throws PdmException
    {
        // Follows the object's owning_group reference, mirroring getOwningUser.
        final String functionName = "TcUSystem.getOwningGroup";
        Tasklogger.startFunction(functionName);

        try
        {
            if (session instanceof Session)
            {
                if (isInstanceOfModelObjectProxy(object))
                {
                    return TcUPropertyUtil.getPropertyModelObjectValue((Session)session, (ModelObjectProxy)object, "owning_group");
                }

                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }

            throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
        }
        catch (final PdmException ex)
        {
            throw ex;
        }
        catch (final Exception ex)
        {
            throw new PdmException(functionName + " failed: " + ex.getMessage(), ex);
        }
        finally
        {
            Tasklogger.endTcFunction(functionName);
        }
    }

    /**
     * Validates the variant expression of the specified object against its variant rule.
     * <p><em>It is only relevant when the product configurator is used.</em></p>
     * <p>Without the product configurator no validation is made and <code>true</code> is returned.</p>
     * <p>With the product configurator the validation is delegated to the product configuration utilities.</p>
     *
     * @param session The current PdmSession
     * @param productRevision The model object instance of the ProductRevision
     *
     * @return <code>true</code> if the validation succeeds or no product configurator is used, else <code>false</code>
     *
     * @throws PdmException In case something went wrong
     */
    @Override
    public boolean validateVariantExpressionOnVariantRule(final IPdmSession session, final IPdmModelObject productRevision)
        throws PdmException
    {
        final String functionName = "TcUSystem.validateVariantExpressionOnVariantRule";
        Tasklogger.startFunction(functionName);
        try
        {
            if (session instanceof Session)
            {
                if (isInstanceOfModelObjectProxy(productRevision))
                {
                    // The configurator test comes after the type checks, so arguments of the wrong
                    // type throw even when no validation would run.
                    if (TcUUtil.isProductConfiguratorUsed())
                    {
                        return TcUProductConfigurationUtil.validateVariantExpressionOnVariantRule((Session) session, (ModelObjectProxy) productRevision);
                    }
                    // With the product configurator off, no backend call is made and validation
                    // always counts as passed.
                    return true;
                }

                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            }

            throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
        }
        catch (final PdmException ex)
        {
            throw ex;
        }
        catch (final Exception ex)
        {
            throw new PdmException(functionName + " failed: " + ex.getMessage());
        }
        finally
        {
            Tasklogger.endTcFunction(functionName);
        }
    }

    /**
     * Method returns Id of attached Product Configuration Context object.
     *
     * @param session The current PdmSession
     * @param returnObject The model object instance
     * @return the item_id from cfgContext attached to adapted
     * Item, ItemRevision or ConfigurableItem
     * @throws PdmException The PDM exception
     */
    @Override
    public String getAttachedProductConfigurationContextObjectId(final IPdmSession session, final IPdmModelObject returnObject)
            throws PdmException
    {
        // Has no Tasklogger bracket or try block of its own; any failure comes from the context
        // lookup or the item_id read and propagates as raised.
        final IPdmModelObject cfgContext = getAttachedProductConfigurationContextObject(session, returnObject);

        String cfgContextId = null;

        // A null context, for example when the product configurator is not used or no context is
        // linked, gives a null id.
        if (cfgContext != null)
        {
            cfgContextId = TcUPropertyUtil.getPropertyStringValue((TcUSession)session, (ModelObjectProxy)cfgContext, "item_id");
        }

        return cfgContextId;
    }

    /**
     * Method returns the attached Product Configuration Context object.
     *
     * @param session The current Session
     * @param returnObject The model object instance
     * @return the IPdmModelObject from cfgContext attached to adapted
     * Item, ItemRevision or ConfigurableItem
     * @throws PdmException The PDM exception
     */
    @Override
    public IPdmModelObject getAttachedProductConfigurationContextObject(final IPdmSession session, final IPdmModelObject returnObject)
            throws PdmException
    {
        // Resolves a configuration context from the given object by type: a context is returned as
        // is, a context revision gives its item, and an Item or ItemRevision gives the first
        // object in the item's Smc0HasVariantConfigContext list. For example, a revision whose
        // item links contexts [C1, C2] returns C1.
        IPdmModelObject cfgContext = null;

        // With the product configurator off, no property is read and the result is null.
        if (TcUUtil.isProductConfiguratorUsed())
        {
            final Session tcsession = (Session) session;
            final ModelObjectProxy foundKMO = (ModelObjectProxy) returnObject;

            // The type tests run in this order and the first match decides, so an object matching
            // several types is handled by the earliest branch.
            if (TcUTypeUtil.isTypeOf(tcsession, foundKMO, "Cfg0ConfContext"))
            {
                cfgContext = foundKMO;
            }
            else if (TcUTypeUtil.isTypeOf(tcsession, foundKMO, "Cfg0ConfContextRevision"))
            {
                // A context revision is mapped to its context item through items_tag.
                cfgContext = TcUPropertyUtil.getPropertyModelObjectValue(tcsession, foundKMO, "items_tag");
            }
            else if (TcUTypeUtil.isTypeOf(tcsession, foundKMO, "Item"))
            {
                // An Item is looked up directly on its variant-context relation.
                final ModelObjectProxy[] linked = TcUPropertyUtil.getPropertyModelObjectArrayValue(tcsession, foundKMO, "Smc0HasVariantConfigContext");

                if (linked != null && linked.length > 0)
                {
                    // Only the first linked context is used; any further entries are ignored.
                    cfgContext = linked[0];
                }
            }
            else if (TcUTypeUtil.isTypeOf(tcsession, foundKMO, "ItemRevision"))
            {
                // A revision is first mapped to its item, so an Item and any of its revisions
                // resolve to the same context.
                final ModelObjectProxy item = TcUPropertyUtil.getPropertyModelObjectValue(tcsession, foundKMO, "items_tag");

                final ModelObjectProxy[] linked = TcUPropertyUtil.getPropertyModelObjectArrayValue(tcsession, item, "Smc0HasVariantConfigContext");

                if (linked != null && linked.length > 0)
                {
                    cfgContext = linked[0];
                }
            }
        }

        // Null is returned when the configurator is off, no type branch matches, or the linked
        // list is null or empty.
        return cfgContext;
    }
}
