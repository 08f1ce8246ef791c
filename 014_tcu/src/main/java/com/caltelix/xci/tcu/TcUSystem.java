/*
 * Implements IPdmSystem by checking that the generic session and model objects handed in are the
 * concrete Session and ModelObjectProxy types, then passing each operation to a static helper in
 * the reservation, workflow, structure, form, item, file-transfer or general utility classes.
 * Every operation except getType has the same shape: it opens a Tasklogger function scope, checks
 * and narrows its arguments, calls one helper and returns its result, and closes the scope in a
 * finally block, so start and end calls stay paired even when an exception escapes. Arrays pass
 * through getMopsFromPmos and single objects through isInstanceOfModelObjectProxy, so nulls travel
 * on to the helpers. Foreign object types are rejected with a PdmException before any helper runs,
 * except in createDispatcherRequests, which drops them. Failures surface only as PdmException:
 * ones raised here or by helpers are rethrown unchanged, and any other exception is wrapped with
 * the method name prefixed to its message.
 */
package com.caltelix.xci.tcu;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.pdm.CreateDataObjectsOutput;
import com.caltelix.xci.pdm.DataObjectInfo;
import com.caltelix.xci.pdm.ExpandOutput;
import com.caltelix.xci.pdm.RelationData;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.IPdmSystem;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.util.TcUFileTransferUtil;
import com.caltelix.xci.tcu.util.TcUFormUtil;
import com.caltelix.xci.tcu.util.TcUItemUtil;
import com.caltelix.xci.tcu.util.TcUReservationUtil;
import com.caltelix.xci.tcu.util.TcUStructureUtil;
import com.caltelix.xci.tcu.util.TcUUtil;
import com.caltelix.xci.tcu.util.TcUWorkflowUtil;
import com.caltelix.xci.xpdmxml.Product;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps no per-call state in fields; all context for a call comes from the session argument passed
 * to it.
 */
public class TcUSystem implements IPdmSystem {

    private static final Logger LOG = LogManager.getLogger(TcUSystem.class);

    /**
     * Returns true for null as well as for any ModelObjectProxy, so callers that cast after this
     * check hand a null on to the helper instead of failing here. Only a non-null object of
     * another IPdmModelObject type yields false.
     */
    private boolean isInstanceOfModelObjectProxy(IPdmModelObject pdmObject) {
        if (pdmObject instanceof ModelObjectProxy || pdmObject == null) {
            return true;
        }
        return false;
    }

    /**
     * Builds a ModelObjectProxy array of the same length by casting each element at its own index,
     * so positions stay aligned with the input. A null input array yields null, and a null element
     * stays null at its index: [proxyA, null, proxyB] becomes [proxyA, null, proxyB]. The first
     * non-null element of another type throws a PdmException naming its class, and the partly
     * filled array is dropped. For example, [proxyA, otherObj] fails at index 1 and returns
     * nothing.
     */
    private ModelObjectProxy[] getMopsFromPmos(IPdmModelObject[] pdmObjects) throws PdmException {
        if (pdmObjects != null) {
            ModelObjectProxy[] mops = new ModelObjectProxy[pdmObjects.length];
            for (int i = 0; i < pdmObjects.length; i++) {
                if (pdmObjects[i] instanceof ModelObjectProxy) {
                    mops[i] = (ModelObjectProxy) pdmObjects[i];
                } else {
                    // Null elements fail the instanceof test above and land here, so they are kept
                    // in place rather than reported as a wrong type.
                    if (pdmObjects[i] == null) {
                        mops[i] = null;
                    } else {
                        throw new PdmException(
                                "Internal Error: " + pdmObjects[i].getClass().getCanonicalName() + " object is not instance of " + IPdmModelObject.class.getCanonicalName());
                    }
                }
            }
            return mops;
        }
        return null;
    }

    /**
     * Always reports the TEAMCENTER system type, whatever session or state exists.
     */
    @Override
    public ISystemImplementation.SystemType getType() {
        return ISystemImplementation.SystemType.TEAMCENTER;
    }

    @Override
    public void addStatusToModelObject(IPdmSession pdmSession, IPdmModelObject[] mos, String status) throws PdmException {

        // The same string labels the Tasklogger scope and prefixes the message of wrapped
        // exceptions, so it must name this method for log entries and error texts to point at the
        // right place.
        String methodName = "TcUSystem.addStatusToModelObject";
        Tasklogger.startFunction(methodName);
        try {
            // A null session also fails this instanceof test. It therefore ends in the
            // internal-error PdmException below rather than in a NullPointerException from a cast
            // or a helper.
            if (pdmSession instanceof Session) {
                // Conversion runs before the workflow helper is called, so a wrong element type
                // aborts before any status is added, while a null array reaches the helper as
                // null.
                ModelObjectProxy[] myMos = getMopsFromPmos(mos);
                TcUWorkflowUtil.addStatusToModelObject((Session) pdmSession, myMos, status);
            } else {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException pdmEx) {
            throw pdmEx;
        } catch (Exception ex) {
            // Any other exception, runtime ones included, becomes a PdmException carrying the
            // method name and the original message, with the original kept as the cause.
            throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
        } finally {
            // Runs on normal return and on every exception path, closing the scope opened by
            // startFunction above.
            Tasklogger.endTcFunction(methodName);
        }
    }

    @Override
    public ModelObjectProxy[] cancelCheckout(IPdmSession pdmSession, IPdmModelObject[] pdmModelObjects) throws PdmException {

        String methodName = "TcUSystem.cancelCheckout";
        Tasklogger.startFunction(methodName);
        try {
            if (pdmSession instanceof Session) {
                ModelObjectProxy[] myMos = getMopsFromPmos(pdmModelObjects);
                // The helper's array is returned unchanged, with no null or length check here.
                return TcUReservationUtil.cancelCheckout((Session) pdmSession, myMos);
            } else {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException pdmEx) {
            throw pdmEx;
        } catch (Exception ex) {
            throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endTcFunction(methodName);
        }
    }

    @Override
    public void changeOwnership(IPdmSession pdmSession, IPdmModelObject sourceUser, IPdmModelObject targetUser, IPdmModelObject[] mos)
            throws PdmException {

        String methodName = "TcUSystem.changeOwnership";
        Tasklogger.startFunction(methodName);
        try {
            if (pdmSession instanceof Session) {
                ModelObjectProxy[] myMos = getMopsFromPmos(mos);
                // This check runs after the objects array is converted, so a wrong element type in
                // mos is reported before a wrong user type. Null users pass the check and reach
                // the helper as null, since casting null is allowed.
                if (isInstanceOfModelObjectProxy(sourceUser) && isInstanceOfModelObjectProxy(targetUser)) {
                    TcUUtil.changeOwnership((Session) pdmSession, (ModelObjectProxy) sourceUser, (ModelObjectProxy) targetUser, myMos);
                } else {
                    throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
                }
            } else {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException pdmEx) {
            throw pdmEx;
        } catch (Exception ex) {
            throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endTcFunction(methodName);
        }
    }

    @Override
    public ModelObjectProxy[] checkin(IPdmSession pdmSession, IPdmModelObject[] pdmModelObjects) throws PdmException {

        String methodName = "TcUSystem.checkin";
        Tasklogger.startFunction(methodName);
        try {
            if (pdmSession instanceof Session) {
                // Objects are converted before the reservation helper is called, so one element of
                // a foreign type means the helper is never reached.
                ModelObjectProxy[] myMos = getMopsFromPmos(pdmModelObjects);
                return TcUReservationUtil.checkin((Session) pdmSession, myMos);
            } else {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException pdmEx) {
            throw pdmEx;
        } catch (Exception ex) {
            throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endTcFunction(methodName);
        }
    }

    @Override
    public ModelObjectProxy[] checkout(IPdmSession pdmSession, String string, String string1, IPdmModelObject[] pdmModelObjects) throws PdmException {

        String methodName = "TcUSystem.checkout";
        Tasklogger.startFunction(methodName);
        try {
            if (pdmSession instanceof Session) {
                ModelObjectProxy[] myMos = getMopsFromPmos(pdmModelObjects);
                // The two unnamed string arguments are forwarded in the order given. This class
                // attaches no meaning to them and does not check them.
                return TcUReservationUtil.checkout((Session) pdmSession, string, string1, myMos);
            } else {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException pdmEx) {
            throw pdmEx;
        } catch (Exception ex) {
            throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endTcFunction(methodName);
        }
    }

    @Override
    public int createDispatcherRequests(IPdmSession pdmSession, List<IPdmModelObject> ipdmModelObjects, List<IPdmModelObject> ipdmModelObjects1, String string,
            String string1, String string2, int i, String string3) throws PdmException {

        String methodName = "TcUSystem.createDispatcherRequests";
        Tasklogger.startFunction(methodName);
        try {
            if (pdmSession instanceof Session) {
                // Unlike getMopsFromPmos, this loop filters instead of failing. Proxies and nulls
                // are copied, while any other IPdmModelObject is left out, so the helper may
                // receive a shorter list than the caller passed. For example, [proxyA, null,
                // otherObj] becomes [proxyA, null].
                List<ModelObjectProxy> ipdmModelObjectsList = new ArrayList<ModelObjectProxy>();
                // A null list makes this for-each throw a NullPointerException, which the generic
                // catch wraps into a PdmException with this method's name.
                for (IPdmModelObject modelObject : ipdmModelObjects) {
                    if (isInstanceOfModelObjectProxy(modelObject)) {
                        ipdmModelObjectsList.add((ModelObjectProxy) modelObject);
                    }
                }
                // The second list is filtered by the same rule but on its own, so the two lists
                // can shrink by different amounts and their positions no longer need to match.
                List<ModelObjectProxy> ipdmModelObjectsList1 = new ArrayList<ModelObjectProxy>();
                for (IPdmModelObject modelObject : ipdmModelObjects1) {
                    if (isInstanceOfModelObjectProxy(modelObject)) {
                        ipdmModelObjectsList1.add((ModelObjectProxy) modelObject);
                    }
                }
                return TcUUtil.createDispatcherRequests((Session) pdmSession, ipdmModelObjectsList, ipdmModelObjectsList1, string1, string2, i, string3);
            } else {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException pdmEx) {
            throw pdmEx;
        } catch (Exception ex) {
            throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endTcFunction(methodName);
        }
    }

    @Override
    public IPdmModelObject createDocument(IPdmSession pdmSession, String typeName, String number, String name, String description, String string4, String string5,
            String dynamic) throws PdmException {

        String methodName = "TcUSystem.createDocument";
        Tasklogger.startFunction(methodName);
        try {
            if (pdmSession instanceof Session) {
                // Passes typeName, number and description to the dataset helper in that order, and
                // returns the created object typed as the generic IPdmModelObject.
                return TcUUtil.createDataset((Session) pdmSession, typeName, number, description);
            } else {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException pdmEx) {
            throw pdmEx;
        } catch (Exception ex) {
            throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endTcFunction(methodName);
        }
    }

    @Override
    public IPdmModelObject createEmptyStructureElement(IPdmSession pdmSession, IPdmModelObject pdmModelObject, String string) throws PdmException {

        String methodName = "TcUSystem.createEmptyStructureElement";
        Tasklogger.startFunction(methodName);
        try {
            if (pdmSession instanceof Session) {
                if (isInstanceOfModelObjectProxy(pdmModelObject)) {
                    // A null parent passes the proxy check and is handed to the helper as null,
                    // together with the string argument unchanged.
                    return TcUStructureUtil.createEmptyBVR((Session) pdmSession, (ModelObjectProxy) pdmModelObject, string);
                } else {
                    throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
                }
            } else {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException pdmEx) {
            throw pdmEx;
        } catch (Exception ex) {
            throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endTcFunction(methodName);
        }

    }

    /**
     * Creates a form for an existing object through the form helper. The object must be a
     * ModelObjectProxy or null, and the form type, id, attribute map and specific type name are
     * forwarded unchanged. It shares its methodName string with the overload below, so Tasklogger
     * entries and wrapped error messages do not tell the two apart.
     */
    @Override
    public void createDataObject(IPdmSession pdmSession, IPdmModelObject pdmModelObject, String formType, String id,
            Map<String, String[]> attributeMap, String specificTypeName) throws PdmException {

        String methodName = "TcUSystem.createDataObject";
        Tasklogger.startFunction(methodName);
        try {
            if (pdmSession instanceof Session) {
                if (isInstanceOfModelObjectProxy(pdmModelObject)) {
                    TcUFormUtil.createForm((Session) pdmSession, (ModelObjectProxy) pdmModelObject, formType, id, attributeMap, specificTypeName);
                } else {
                    throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
                }
            } else {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException pdmEx) {
            throw pdmEx;
        } catch (Exception ex) {
            throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endTcFunction(methodName);
        }
    }

    /**
     * Creates a form with no owning object and returns it. Because no model object is taken, only
     * the session type is checked before the form helper runs.
     */
    @Override
    public IPdmModelObject createDataObject(IPdmSession pdmSession, String formType, String id, Map<String, String[]> attributeMap) throws PdmException {

        String methodName = "TcUSystem.createDataObject";
        Tasklogger.startFunction(methodName);
        try {
            if (pdmSession instanceof Session) {
                // The cast is safe at this point because the instanceof test above has just
                // passed.
                Session session = (Session) pdmSession;
                return TcUFormUtil.createForm(session, formType, id, attributeMap);
            } else {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException pdmEx) {
            throw pdmEx;
        } catch (Exception ex) {
            throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endTcFunction(methodName);
        }
    }

    @Override
    public IPdmModelObject createPart(IPdmSession pdmSession, String typeName, String itemId, String string2, String string3, String description,
            Product product, String[] propertyNames, String[][] propertyValues) throws PdmException {

        String methodName = "TcUSystem.createPart";
        Tasklogger.startFunction(methodName);
        try {
            if (pdmSession instanceof Session) {
                // The property name and value arrays go to the item helper as given. No length or
                // pairing check between them is made here.
                return TcUItemUtil.createItem((Session) pdmSession, typeName, itemId, string2, string3, description, propertyNames, propertyValues);
            } else {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException pdmEx) {
            throw pdmEx;
        } catch (Exception ex) {
            throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endTcFunction(methodName);
        }
    }

    @Override
    public void createNewDocumentVersion(IPdmSession pdmSession, IPdmModelObject pdmModelObject) throws PdmException {

        String methodName = "TcUSystem.createNewDocumentVersion";
        Tasklogger.startFunction(methodName);
        try {
            if (pdmSession instanceof Session) {
                if (isInstanceOfModelObjectProxy(pdmModelObject)) {
                    // A null object passes the check above and reaches the file-transfer helper as
                    // null.
                    TcUFileTransferUtil.createNewVersion((Session) pdmSession, (ModelObjectProxy) pdmModelObject);
                } else {
                    throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
                }
            } else {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException pdmEx) {
            throw pdmEx;
        } catch (Exception ex) {
            throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endTcFunction(methodName);
        }
    }

    @Override
    public CreateDataObjectsOutput[] createOrUpdateDataObjects(IPdmSession pdmSession, DataObjectInfo[] datas) throws PdmException {

        String methodName = "TcUSystem.createOrUpdateDataObjects";
        Tasklogger.startFunction(methodName);
        try {
            if (pdmSession instanceof Session) {
                // The DataObjectInfo array goes to the helper without any per-element check here,
                // and the helper's outputs are returned as they are.
                return TcUFormUtil.createOrUpdateForms2((Session) pdmSession, datas);
            } else {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException pdmEx) {
            throw pdmEx;
        } catch (Exception ex) {
            throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endTcFunction(methodName);
        }
    }

    @Override
    public IPdmModelObject createRelation(IPdmSession pdmSession, IPdmModelObject pdmModelObject, IPdmModelObject pdmModelObject1, String string)
            throws PdmException {

        String methodName = "TcUSystem.createRelation";
        Tasklogger.startFunction(methodName);
        try {
            if (pdmSession instanceof Session) {
                // Both ends must be proxies or null. If either one is another type, the same
                // internal-error message is thrown, without saying which end failed.
                if (isInstanceOfModelObjectProxy(pdmModelObject) && isInstanceOfModelObjectProxy(pdmModelObject1)) {
                    return TcUStructureUtil.createGRMRelation((Session) pdmSession, (ModelObjectProxy) pdmModelObject, (ModelObjectProxy) pdmModelObject1, string);
                } else {
                    throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
                }
            } else {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException pdmEx) {
            throw pdmEx;
        } catch (Exception ex) {
            throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endTcFunction(methodName);
        }
    }

    @Override
    public void deleteChildren(IPdmSession pdmSession, IPdmModelObject pdmModelObject, String string, IPdmModelObject[] pdmModelObjects) throws PdmException {

        String methodName = "TcUSystem.deleteChildren";
        Tasklogger.startFunction(methodName);
        try {
            if (pdmSession instanceof Session) {
                // The parent is checked before the children array is converted, so a wrong parent
                // type is reported first, and the children are converted only once the parent
                // passes.
                if (isInstanceOfModelObjectProxy(pdmModelObject)) {
                    ModelObjectProxy[] myMos = getMopsFromPmos(pdmModelObjects);
                    TcUStructureUtil.deleteChildren((Session) pdmSession, (ModelObjectProxy) pdmModelObject, string, myMos);
                } else {
                    throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
                }
            } else {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException pdmEx) {
            throw pdmEx;
        } catch (Exception ex) {
            throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endTcFunction(methodName);
        }
    }

    @Override
    public ModelObjectProxy[] deleteObjects(IPdmSession pdmSession, IPdmModelObject[] pdmModelObjects) throws PdmException {

        String methodName = "TcUSystem.deleteObjects";
        Tasklogger.startFunction(methodName);
        try {
            if (pdmSession instanceof Session) {
                ModelObjectProxy[] myMos = getMopsFromPmos(pdmModelObjects);
                // The converted array keeps null entries at their positions, so the helper sees
                // the same length and order as the caller's array.
                return TcUUtil.deleteObjects((Session) pdmSession, myMos);
            } else {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException pdmEx) {
            throw pdmEx;
        } catch (Exception ex) {
            throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endTcFunction(methodName);
        }
    }

    @Override
    public RelationData[] deleteRelation(IPdmSession pdmSession, RelationData[] datas) throws PdmException {

        String methodName = "TcUSystem.deleteRelation";
        Tasklogger.startFunction(methodName);
        try {
            if (pdmSession instanceof Session) {
                // The relation data goes to the helper as the third argument, with null in the
                // second position. No model objects are converted in this method.
                return TcUStructureUtil.deleteGRMRelation((Session) pdmSession, null, datas);
            } else {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException pdmEx) {
            throw pdmEx;
        } catch (Exception ex) {
            throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endTcFunction(methodName);
        }
    }

    @Override
    public File[] downloadFiles(IPdmSession pdmSession, String string, int i, String[] instances) throws PdmException {

        String methodName = "TcUSystem.downloadFiles";
        Tasklogger.startFunction(methodName);
        try {
            if (pdmSession instanceof Session) {
                // The string, int and instance names are forwarded unchanged, and the helper's
                // File array is returned as is. The session type is the only thing checked here.
                return TcUFileTransferUtil.downloadFiles((Session) pdmSession, string, i, instances);
            } else {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException pdmEx) {
            throw pdmEx;
        } catch (Exception ex) {
            throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endTcFunction(methodName);
        }
    }

    @Override
    public ExpandOutput[] expandLevel(IPdmSession pdmSession, IPdmModelObject pdmModelObject, String sortFields, String filters, String string2, int parentLevel, int levels)
            throws PdmException {

        String methodName = "TcUSystem.expandLevel";
        Tasklogger.startFunction(methodName);
        try {
            if (pdmSession instanceof Session) {
                if (isInstanceOfModelObjectProxy(pdmModelObject)) {
                    // parentLevel and levels are passed on without range checks, as are the sort,
                    // filter and unnamed string arguments. The only type checked here is that of
                    // the root object.
                    return TcUStructureUtil.expandLevel((Session) pdmSession, (ModelObjectProxy) pdmModelObject, sortFields, filters, string2, parentLevel, levels);
                } else {
                    throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
                }
            } else {
                throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
            }
        } catch (PdmException pdmEx) {
            throw pdmEx;
        } catch (Exception ex) {
            throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
        } finally {
            Tasklogger.endTcFunction(methodName);
        }
    }

 
}
