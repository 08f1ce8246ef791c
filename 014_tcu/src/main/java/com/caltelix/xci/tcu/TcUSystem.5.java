/*
 * Adapts a generic PDM interface to a TcU backend by turning each interface call into a property
 * read, type check or helper call against a TcU session. Every public method follows the same
 * sequence: open a Tasklogger scope, verify that the session is a TcU Session and that the object
 * is a ModelObjectProxy, delegate to TcUPropertyUtil, TcUStructureUtil, TcUMatrixUtil or
 * PdmSystem, then close the scope in a finally block. Errors reach callers only as PdmException:
 * existing ones pass through untouched, anything else is wrapped with the method name as a prefix.
 * The class keeps no fields, so calls share no state beyond the session they are given.
 */
package com.caltelix.xci.tcu;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.IPdmSystem;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;
import com.caltelix.xci.tcu.commons.util.TcUTypeUtil;
import com.caltelix.xci.tcu.util.TcUMatrixUtil;
import com.caltelix.xci.tcu.util.TcUStructureUtil;

/**
 * Implements IPdmSystem without instance state, so each method depends only on its arguments and
 * the helpers it calls, and calls need no particular order.
 */
public class TcUSystem implements IPdmSystem {

    /**
     * Returns instance names for a batch of objects in one helper call. The input array is
     * converted as a whole first, so no per-element ModelObjectProxy check is made here, unlike
     * the single-object methods below.
     */
    public String[] getInstanceNames(IPdmSession session, IPdmModelObject[] objects) throws PdmException {
        // Used both as the Tasklogger scope name and as the prefix of wrapped error messages, so
        // the two stay in step.
        String FUNCTION_NAME = "TcUSystem.getInstanceNames";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            // instanceof is false for null, so a null session also ends here with the Internal
            // Error message rather than a NullPointerException.
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            // The generic interface objects are turned into TcU proxies before TcUStructureUtil is
            // called, since that helper takes ModelObjectProxy values and not IPdmModelObject
            // values.
            ModelObjectProxy[] mops = getMopsFromPmos(objects);
            return TcUStructureUtil.getInstanceNames((Session) session, mops);
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            // Any other exception becomes a PdmException that keeps the original as its cause; for
            // example a runtime error with message "x" surfaces as "TcUSystem.getInstanceNames
            // failed: x".
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            // Runs on every exit path, including normal returns, the Internal Error throws and
            // wrapped failures, so each startFunction call is matched by exactly one end call.
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * Reads the item_id property as the part identifier, in the displayable form that
     * TcUPropertyUtil produces.
     */
    public String getPartIdValue(IPdmSession session, IPdmModelObject object) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.getPartIdValue";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            // The object check runs after the session check, so a call where both arguments are
            // wrong reports the session problem first.
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            // Both casts are safe at this point because of the two checks above; a failure inside
            // the helper that is not a PdmException is wrapped by the general catch.
            return TcUPropertyUtil.getPropertyDisplayableValue((Session) session, (ModelObjectProxy) object, "item_id");
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * Reads object_name, the same property that getObjectNameValue reads, so both methods return
     * the same text for a given object.
     */
    public String getDocumentIdValue(IPdmSession session, IPdmModelObject object) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.getDocumentIdValue";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            return TcUPropertyUtil.getPropertyDisplayableValue((Session) session, (ModelObjectProxy) object, "object_name");
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * Returns the displayable object_name of the object, using the same validation and error
     * wrapping as the other single-property getters.
     */
    public String getObjectNameValue(IPdmSession session, IPdmModelObject object) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.getObjectNameValue";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            return TcUPropertyUtil.getPropertyDisplayableValue((Session) session, (ModelObjectProxy) object, "object_name");
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * Reads object_string, the object's composite display string, through the displayable-value
     * helper.
     */
    public String getObjectStringValue(IPdmSession session, IPdmModelObject object) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.getObjectStringValue";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            return TcUPropertyUtil.getPropertyDisplayableValue((Session) session, (ModelObjectProxy) object, "object_string");
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * Returns the displayable form of the object_desc property.
     */
    public String getObjectDescValue(IPdmSession session, IPdmModelObject object) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.getObjectDescValue";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            return TcUPropertyUtil.getPropertyDisplayableValue((Session) session, (ModelObjectProxy) object, "object_desc");
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * Returns the object type name.
     */
    public String getObjectTypeValue(IPdmSession session, IPdmModelObject object) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.getObjectTypeValue";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            // getPropertyStringValue is used here instead of the displayable-value variant that
            // the neighbouring getters use, so the raw stored string of object_type is returned.
            return TcUPropertyUtil.getPropertyStringValue((Session) session, (ModelObjectProxy) object, "object_type");
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * Reads item_revision_id in displayable form; it makes no check that the object is a revision
     * before reading.
     */
    public String getRevisionIdValue(IPdmSession session, IPdmModelObject object) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.getRevisionIdValue";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            return TcUPropertyUtil.getPropertyDisplayableValue((Session) session, (ModelObjectProxy) object, "item_revision_id");
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * Returns creation_date already formatted for display.
     */
    public String getCreationDateValue(IPdmSession session, IPdmModelObject object) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.getCreationDateValue";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            // Dates go through getPropertyDateDisplayableValue instead of the plain
            // displayable-value helper, so date formatting is handled in one place.
            return TcUPropertyUtil.getPropertyDateDisplayableValue((Session) session, (ModelObjectProxy) object, "creation_date");
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * Returns last_mod_date formatted in the same way as the creation date.
     */
    public String getLastModDateValue(IPdmSession session, IPdmModelObject object) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.getLastModDateValue";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            // Shares the date helper with getCreationDateValue, so both dates come back in the
            // same format.
            return TcUPropertyUtil.getPropertyDateDisplayableValue((Session) session, (ModelObjectProxy) object, "last_mod_date");
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * Returns the displayable value of the owning_user reference itself, not the user_id of that
     * user; getOwningUserId performs that second lookup.
     */
    public String getOwningUserValue(IPdmSession session, IPdmModelObject object) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.getOwningUserValue";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            return TcUPropertyUtil.getPropertyDisplayableValue((Session) session, (ModelObjectProxy) object, "owning_user");
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * Resolves the owner in two steps: it first fetches the owning user object, then reads that
     * object's user_id property.
     */
    public String getOwningUserId(IPdmSession session, IPdmModelObject object) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.getOwningUserId";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            // The owner lookup receives the already validated session and object, so any failure
            // it raises is either passed on or wrapped like the method's own errors.
            IPdmModelObject user = getOwningUser(session, object);
            // The user returned above is cast to ModelObjectProxy without a check; if the cast
            // fails, the ClassCastException is wrapped by the general catch as
            // "TcUSystem.getOwningUserId failed: ...".
            return TcUPropertyUtil.getPropertyDisplayableValue((Session) session, (ModelObjectProxy) user, "user_id");
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * Returns the displayable value of the owning_group reference on the object.
     */
    public String getOwningGroupValue(IPdmSession session, IPdmModelObject object) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.getOwningGroupValue";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            return TcUPropertyUtil.getPropertyDisplayableValue((Session) session, (ModelObjectProxy) object, "owning_group");
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * Reads a single project_id property directly on the object; getProjectList instead collects
     * ids from every entry of project_list.
     */
    public String getProjectIdValue(IPdmSession session, IPdmModelObject object) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.getProjectIdValue";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            return TcUPropertyUtil.getPropertyDisplayableValue((Session) session, (ModelObjectProxy) object, "project_id");
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * Returns original_file_name in displayable form, with the same validation and error wrapping
     * as the other getters.
     */
    public String getOriginalFileNameValue(IPdmSession session, IPdmModelObject object) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.getOriginalFileNameValue";
        Tasklogger.startFunction(FUNCTION_NAME);
        try
        {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            return TcUPropertyUtil.getPropertyDisplayableValue((Session)session, (ModelObjectProxy)object, "original_file_name");
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * The byte size comes back as displayable text and is not converted to a number, so callers
     * that need arithmetic must parse it themselves.
     */
    public String getByteSizeValue(IPdmSession session, IPdmModelObject object) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.getByteSizeValue";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            return TcUPropertyUtil.getPropertyDisplayableValue((Session) session, (ModelObjectProxy) object, "byte_size");
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * Converts the object's project_list references into their project_id strings, keeping the
     * order of the list.
     */
    public String[] getProjectList(IPdmSession session, IPdmModelObject object) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.getProjectList";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            // Only the references are fetched in this step; each project's id is read separately
            // in the loop below, so a list of n projects costs n further property reads.
            ModelObjectProxy[] projectObjects = TcUPropertyUtil.getPropertyModelObjectArrayValue((Session) session, (ModelObjectProxy) object, "project_list");
            // A null reference array gives an empty result array rather than null, so callers can
            // always iterate over the return value.
            String[] projectNames = new String[projectObjects != null ? projectObjects.length : 0];
            // Example: a list of three project objects yields a String array of length three,
            // where element i holds the project_id of project i.
            if (projectObjects != null && projectObjects.length > 0)
                for (int i = 0; i < projectObjects.length; i++)
                    projectNames[i] = TcUPropertyUtil.getPropertyStringValue((Session) session, projectObjects[i], "project_id");
            // Any failure on a single project aborts the whole call; no partial array is returned.
            return projectNames;
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * Converts the object's release_status_list references into their object_name strings,
     * following the same pattern as getProjectList.
     */
    public String[] getReleaseStatusList(IPdmSession session, IPdmModelObject object) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.getReleaseStatusList";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            // Fetches the status objects attached to the object; a null result is treated the same
            // as an empty list.
            ModelObjectProxy[] stsaObjects = TcUPropertyUtil.getPropertyModelObjectArrayValue((Session) session, (ModelObjectProxy) object, "release_status_list");
            // The result length matches the number of status objects, or is zero when none exist,
            // so the result is never null.
            String[] releaseStatusNames = new String[stsaObjects != null ? stsaObjects.length : 0];
            if (stsaObjects != null && stsaObjects.length > 0)
                for (int i = 0; i < stsaObjects.length; i++)
                    releaseStatusNames[i] = TcUPropertyUtil.getPropertyStringValue((Session) session, stsaObjects[i], "object_name");
            return releaseStatusNames;
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * Returns the matrix strings that TcUMatrixUtil builds from the occurrence object.
     */
    public String[] getMatrix(IPdmSession session, IPdmModelObject object, boolean showAsBuilt) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.getMatrix";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            // showAsBuilt is passed through unchanged, so the choice between views is made
            // entirely inside TcUMatrixUtil.
            return TcUMatrixUtil.getMatrixFromOccurence((Session) session, (ModelObjectProxy) object, showAsBuilt);
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * Returns the objects referenced by the revision_list property.
     */
    public IPdmModelObject[] getRevisionObjects(IPdmSession session, IPdmModelObject object) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.getRevisionObjects";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            // The ModelObjectProxy array from the helper is returned directly as IPdmModelObject[]
            // without copying or filtering.
            return TcUPropertyUtil.getPropertyModelObjectArrayValue((Session) session, (ModelObjectProxy) object, "revision_list");
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

    /**
     * Reports whether the object may be modified, answering false at once for any type outside
     * WorkspaceObject.
     */
    public boolean isModifiable(IPdmSession session, IPdmModelObject object) throws PdmException {
        String FUNCTION_NAME = "TcUSystem.isModifiable";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            if (!(session instanceof Session))
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            if (!isInstanceOfModelObjectProxy(object))
                throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
            // only workspace objects carry the is_modifiable property
            if (!TcUTypeUtil.isTypeOf((Session) session, (ModelObjectProxy) object, "WorkspaceObject"))
                return false;
            // The type check above must come first: only after it passes is is_modifiable read,
            // and that read goes through the PdmSystem singleton instead of TcUPropertyUtil.
            return PdmSystem.getInstance().getPropertyBooleanValue((Session) session, (ModelObjectProxy) object, "is_modifiable");
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new PdmException(FUNCTION_NAME + " failed: " + e.getMessage(), e);
        } finally {
            Tasklogger.endTcFunction(FUNCTION_NAME);
        }
    }

}
