/*
 * Adapts the generic IPdmSystem contract to the Teamcenter client layer. Most operations check
 * that the session is a client Session and that model objects are ModelObjectProxy instances or
 * null, cast them, and delegate to a static TcU*Util helper. Most are bracketed by
 * Tasklogger.startFunction and endTcFunction; they rethrow PdmException unchanged and reduce other
 * exceptions to a prefixed PdmException message. The class holds no per-call state: objects,
 * caches and login live in the Session, which getNewSession supplies before any session-bound
 * call. Some methods return fixed type names, and the configuration methods branch between
 * product-configurator and legacy variant-rule helpers.
 */
package com.caltelix.xci.tcu;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.FastenerDefinition;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.configuration.CMIRIICompatibilityInfo;
import com.caltelix.xci.configuration.CustomAttributeDataType;
import com.caltelix.xci.configuration.Pdm;
import com.caltelix.xci.configuration.Teamcenter;
import com.caltelix.xci.configurationdata.Configuration;
import com.caltelix.xci.configurationdata.EffectivityExpressionData;
import com.caltelix.xci.configurationdata.PdmCfgValues;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.exceptions.NotImplementedException;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.pdm.CreateDataObjectsOutput;
import com.caltelix.xci.pdm.DataObjectInfo;
import com.caltelix.xci.pdm.ExpandOutput;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.RelationData;
import com.caltelix.xci.pdm.UploadInfo;
import com.caltelix.xci.pdm.WhereUsedOutput;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmImporter;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.IPdmSystem;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.pdm.service.PdmCreationService;
import com.caltelix.xci.pdm.service.PdmLifecycleService;
import com.caltelix.xci.pdm.service.PdmProjectManagementService;
import com.caltelix.xci.pdm.service.PdmQueryService;
import com.caltelix.xci.pdm.service.PdmStructureResolutionService;
import com.caltelix.xci.pdm.service.file.PdmFileDownloadInput;
import com.caltelix.xci.pdmdata.PdmDocument;
import com.caltelix.xci.pdmdata.PdmPartRevision;
import com.caltelix.xci.service.TcUCreationService;
import com.caltelix.xci.service.TcULifecycleService;
import com.caltelix.xci.service.TcUProjectManagementService;
import com.caltelix.xci.service.TcUQueryService;
import com.caltelix.xci.service.TcUStructureResolutionService;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.client.SessionManager;
import com.caltelix.xci.tcu.commons.TcException;
import com.caltelix.xci.tcu.util.TcUConfigurationUtil;
import com.caltelix.xci.tcu.util.TcUFileTransferUtil;
import com.caltelix.xci.tcu.util.TcUFormUtil;
import com.caltelix.xci.tcu.util.TcUInfoUtil;
import com.caltelix.xci.tcu.util.TcUItemUtil;
import com.caltelix.xci.tcu.util.TcUManufacturingUtil;
import com.caltelix.xci.tcu.util.TcUMatrixUtil;
import com.caltelix.xci.tcu.util.TcUProductConfigurationUtil;
import com.caltelix.xci.tcu.util.TcUPropertyUtil;
import com.caltelix.xci.tcu.util.TcUQueryUtil;
import com.caltelix.xci.tcu.util.TcUReservationUtil;
import com.caltelix.xci.tcu.util.TcUStructureUtil;
import com.caltelix.xci.tcu.util.TcUTypeUtil;
import com.caltelix.xci.tcu.util.TcUUtil;
import com.caltelix.xci.tcu.util.TcUWorkflowUtil;
import com.caltelix.xci.tcu.util.VariantConditionFormulaParser;
import com.caltelix.xci.tcu.versionwrapper.TcUVersionWrapperFactory;
import com.caltelix.xci.xpdmxml.EvolutionDateCondition;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only the static logger, so one instance can be used with any number of sessions. Every
 * session-bound method receives its Session as an argument and keeps nothing between calls.
 */
public class TcUSystem implements IPdmSystem {
    
/**
 * Class-wide log4j logger. It carries the retry diagnostics of expandRelation, the result count of
 * the released-revision query, and the debug traces of the lookup methods.
 */
private static final Logger log = LogManager.getLogger(TcUSystem.class);
	
    /**
     * Narrows an interface array to the proxy type the util layer needs, keeping the length and
     * positions: for example [proxyA, null, proxyB] becomes a ModelObjectProxy array with the same
     * three slots. A single foreign element aborts the whole conversion.
     */
    private ModelObjectProxy[] toProxies(IPdmModelObject[] in) throws PdmException {
        if (in != null) {
            ModelObjectProxy[] out = new ModelObjectProxy[in.length];
            for (int i=0; i<in.length; i++) {
                if (in[i] instanceof ModelObjectProxy) {
                    out[i] = (ModelObjectProxy)in[i];
                } else if (in[i] != null) {
                    // Any non-null object of another IPdmModelObject implementation is rejected,
                    // with its runtime class name in the message, so no foreign object reaches a
                    // cast in the util layer.
                    throw new PdmException("Internal Error: " + 
                        in[i].getClass().getCanonicalName() + " object is not instance of " + 
                        IPdmModelObject.class.getCanonicalName());
                } else {
                	// A null element stays null at the same index, so positions in the output
                	// still match the caller's array.
                	out[i] = null;
                }
            }
            return out;
        }
        // A null input array is returned as null, not as an empty array, and each caller hands
        // that null straight on to its util method.
        return null;
    }
    
    /**
     * Gate used before most single-object casts. Null counts as acceptable, so a missing object is
     * passed on to the util layer as null; only a non-null object of another class is refused.
     */
    private boolean isProxyOrNull(IPdmModelObject obj) {
    	if (obj instanceof ModelObjectProxy || obj == null) {
    		return true;
    	}
    	return false;
    }

	/**
	 * Reports the backend kind as a constant; no session or server call is involved.
	 */
	@Override
	public ISystemImplementation.SystemType getType() {
		return ISystemImplementation.SystemType.TEAMCENTER;
	}

	/**
	 * Passes the objects and the status name to TcUWorkflowUtil.addStatusToModelObject. The body
	 * shows the wrapper pattern that nearly all session-bound methods here repeat: open a
	 * Tasklogger frame, check the session type, convert or check the objects, delegate, translate
	 * exceptions, and close the frame.
	 */
	@Override
	public void addStatusToModelObject(IPdmSession session, IPdmModelObject[] modelObjects, String name)
			throws PdmException {
		// The constant is used both as the Tasklogger frame name and as the prefix of any wrapped
		// error message.
		final String functionName = "TcUSystem.addStatusToModelObject";
		// startFunction runs before the try, so the finally block only ever closes a frame that
		// was actually opened.
		Tasklogger.startFunction(functionName);
		try {
			// The instanceof test also fails for a null session, so a null or foreign IPdmSession
			// is rejected here, before the cast below could throw ClassCastException.
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			// A foreign element makes toProxies throw a PdmException, which then passes through
			// the first catch unchanged.
			ModelObjectProxy[] objects = toProxies(modelObjects);
			TcUWorkflowUtil.addStatusToModelObject((Session)session, objects, name);
		} catch (PdmException tce) {
			// PdmException is rethrown as is, so messages from deeper layers are not wrapped a
			// second time with this function's prefix.
			throw tce;
		} catch(Exception e) {
			// Any other exception keeps only its message; the original exception is not attached
			// as a cause. For example, a RuntimeException with message x becomes a PdmException
			// with message "TcUSystem.addStatusToModelObject failed: x".
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			// Runs on success and on every exit by exception, closing the frame opened above.
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Cancels checkout of the given objects and returns whatever proxies
	 * TcUReservationUtil.cancelCheckout returns. A null array is passed on as null.
	 */
	@Override
	public ModelObjectProxy[] cancelCheckout(IPdmSession session, IPdmModelObject[] modelObjects) throws PdmException {
		final String functionName = "TcUSystem.cancelCheckout";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			ModelObjectProxy[] objects = toProxies(modelObjects);
			return TcUReservationUtil.cancelCheckout((Session)session, objects);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Transfers ownership of the objects to the given user and group. Either target may be null.
	 * Both targets are checked before either is cast, so one foreign target fails the call before
	 * the util is reached.
	 */
	@Override
	public void changeOwnership(IPdmSession session, IPdmModelObject targetUser, IPdmModelObject targetGroup,
			IPdmModelObject[] objectsToTransfer) throws PdmException {
		final String functionName = "TcUSystem.changeOwnership";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			ModelObjectProxy[] objects = toProxies(objectsToTransfer);
			if (isProxyOrNull(targetUser) && isProxyOrNull(targetGroup)) {
				TcUUtil.changeOwnership((Session)session, (ModelObjectProxy)targetUser, (ModelObjectProxy)targetGroup, objects);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Checks the objects back in through TcUReservationUtil and returns its result. The wrapper
	 * adds nothing beyond conversion and exception handling.
	 */
	@Override
	public ModelObjectProxy[] checkin(IPdmSession session, IPdmModelObject[] objects) throws PdmException {
		final String functionName = "TcUSystem.checkin";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			ModelObjectProxy[] pmos = toProxies(objects);
			return TcUReservationUtil.checkin((Session)session, pmos);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Checks the objects out. The user and group strings are passed through untouched and are not
	 * checked here.
	 */
	@Override
	public ModelObjectProxy[] checkout(IPdmSession session, String user, String group, IPdmModelObject[] objects)
			throws PdmException {
		final String functionName = "TcUSystem.checkout";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			ModelObjectProxy[] pmos = toProxies(objects);
			return TcUReservationUtil.checkout((Session)session, user, group, pmos);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Builds dispatcher requests for the datasets against the targets and returns the int from
	 * TcUUtil.createDispatcherRequests. The name argument is not passed on.
	 */
	@Override
	public int createDispatcherRequests(IPdmSession session, List<IPdmModelObject> datasets,
			List<IPdmModelObject> targetModelObjects, String name, String type, String description, int requestIndex,
			String tool) throws PdmException {
		final String functionName = "TcUSystem.createDispatcherRequests";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			// Unlike toProxies, this filter is lenient: elements that are neither proxies nor null
			// are silently dropped, while null elements are kept. A null list fails in the loop
			// and leaves as a wrapped PdmException.
			List<ModelObjectProxy> pmos = new ArrayList<>();
			for (IPdmModelObject obj : datasets) {
				if (isProxyOrNull(obj)) {
					pmos.add((ModelObjectProxy)obj);
				}
			}
			
			// Targets are filtered the same way, so the two lists passed on may be shorter than
			// the caller's lists and need not stay index-aligned with them.
			List<ModelObjectProxy> targets = new ArrayList<>();
			for (IPdmModelObject obj : targetModelObjects) {
				if (isProxyOrNull(obj)) {
					targets.add((ModelObjectProxy)obj);
				}
			}
			
			return TcUUtil.createDispatcherRequests((Session)session, pmos, targets, type, description, requestIndex, tool);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Creates a dataset through TcUUtil.createDataset using only id, itemRevision and
	 * documentType. fileType, name, revisionId and description are accepted for the interface but
	 * not passed on. getDocumentForFormat below depends on this positional mapping.
	 */
	@Override
	public IPdmModelObject createDocument(IPdmSession session, String id, String itemRevision, String fileType,
			String documentType, String name, String revisionId, String description) throws PdmException {
		final String functionName = "TcUSystem.createDocument";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			return TcUUtil.createDataset((Session)session, id, itemRevision, documentType);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Creates an empty structure element under the parent through TcUStructureUtil.createEmptyBVR.
	 * A null parent is passed on as null.
	 */
	@Override
	public IPdmModelObject createEmptyStructureElement(IPdmSession session, IPdmModelObject parentRevision, String name)
			throws PdmException {
		final String functionName = "TcUSystem.createEmptyStructureElement";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(parentRevision)) {
				return TcUStructureUtil.createEmptyBVR((Session)session, (ModelObjectProxy)parentRevision, name);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Creates a form of dataObjectType related to primary by relationName, with the given values
	 * and external id, through TcUFormUtil.createForm. Unlike the overload below, nothing is
	 * returned.
	 */
	@Override
	public void createDataObject(IPdmSession session, IPdmModelObject primary, String relationName,
			String dataObjectType, Map<String, String[]> values, String externalId) throws PdmException {
		final String functionName = "TcUSystem.createDataObject";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(primary)) {
				TcUFormUtil.createForm((Session)session, (ModelObjectProxy)primary, relationName, dataObjectType, values, externalId);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Standalone variant: creates a form by name and type without relating it to anything, and
	 * returns the created proxy.
	 */
	@Override
	public IPdmModelObject createDataObject(IPdmSession session, String name, String type, Map<String, String[]> values)
			throws PdmException {
		final String functionName = "TcUSystem.createDataObject";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			return TcUFormUtil.createForm((Session)session, name, type, values);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	@Override
	public IPdmModelObject createPart(IPdmSession session, String type, String id, String name, String description,
			String revisionId, Product product, String[] propertyNames, String[][] propertyValues) throws PdmException {
		final String functionName = "TcUSystem.createPart";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			// product is not passed on. Only the item fields and the given properties are used.
			return TcUItemUtil.createItem((Session)session, type, id, name, description, revisionId, propertyNames, propertyValues);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Creates a new version of a document through TcUFileTransferUtil.createNewVersion. A foreign
	 * document is rejected before the call.
	 */
	@Override
	public void createNewDocumentVersion(IPdmSession session, IPdmModelObject document) throws PdmException {
		final String functionName = "TcUSystem.createNewDocumentVersion";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(document)) {
				TcUFileTransferUtil.createNewVersion((Session)session, (ModelObjectProxy)document);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
			
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	public void createOrUpdateChildParts(IPdmSession session, IPdmModelObject parent, IPdmModelObject[] children,
			String[] positions, double[][] quantities, String changeRequestId, Boolean[] isIgnore,
			IPdmModelObject[] substitutes, String[] relationNamesAndTypes) throws PdmException {
		final String functionName = "TcUSystem.createOrUpdateChildParts";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(parent)) {
				ModelObjectProxy[] childObjects = toProxies(children);
				TcUStructureUtil.createOrUpdateChildItems((Session)session, (ModelObjectProxy)parent, childObjects, 
						positions, quantities, changeRequestId, isIgnore, substitutes, relationNamesAndTypes);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Delegates the whole batch to TcUFormUtil.createOrUpdateForms2 and returns its per-object
	 * outputs. No proxy check happens here, since the input is DataObjectInfo rather than model
	 * objects.
	 */
	@Override
	public CreateDataObjectsOutput[] createOrUpdateDataObjects(IPdmSession session, DataObjectInfo[] objects)
			throws PdmException {
		final String functionName = "TcUSystem.createOrUpdateDataObjects";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			return TcUFormUtil.createOrUpdateForms2((Session)session, objects);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Creates a relation named relationName from parentRevision to document through
	 * TcUStructureUtil.createGRMRelation and returns the relation object.
	 * createOrUpdateAuxRelation calls this only after checking for an existing link.
	 */
	@Override
	public IPdmModelObject createRelation(IPdmSession session, IPdmModelObject parentRevision, IPdmModelObject document,
			String relationName) throws PdmException {
		final String functionName = "TcUSystem.createRelation";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(parentRevision) && isProxyOrNull(document)) {
				return TcUStructureUtil.createGRMRelation((Session)session, (ModelObjectProxy)parentRevision, (ModelObjectProxy)document, relationName);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Removes children from a structure element at positionNumber. relatedObjects go through
	 * toProxies, which keeps null entries and rejects foreign ones.
	 */
	@Override
	public void deleteChildren(IPdmSession session, IPdmModelObject bomViewRevObject, String positionNumber,
			IPdmModelObject[] relatedObjects) throws PdmException {
		final String functionName = "TcUSystem.deleteChildren";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(bomViewRevObject)) {
				ModelObjectProxy[] objects = toProxies(relatedObjects);
				TcUStructureUtil.deleteChildren((Session)session, (ModelObjectProxy)bomViewRevObject, positionNumber, objects);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Deletes the objects and returns the proxies reported back by TcUUtil.deleteObjects.
	 */
	@Override
	public ModelObjectProxy[] deleteObjects(IPdmSession session, IPdmModelObject[] modelObjects) throws PdmException {
		final String functionName = "TcUSystem.deleteObjects";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			ModelObjectProxy[] objects = toProxies(modelObjects);
			return TcUUtil.deleteObjects((Session)session, objects);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Deletes the relations described by gRMData and returns the RelationData array from the util.
	 * From this entry point, the second argument of deleteGRMRelation is always null.
	 */
	@Override
	public RelationData[] deleteRelation(IPdmSession session, RelationData[] gRMData) throws PdmException {
		final String functionName = "TcUSystem.deleteRelation";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			return TcUStructureUtil.deleteGRMRelation((Session)session, null, gRMData);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Downloads files into exportDir in batches of batchSize. The File array from
	 * TcUFileTransferUtil is returned as is.
	 */
	@Override
	public File[] downloadFiles(IPdmSession session, String exportDir, int batchSize,
			PdmFileDownloadInput[] downloadInputs) throws PdmException {
		final String functionName = "TcUSystem.downloadFiles";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			return TcUFileTransferUtil.downloadFiles((Session)session, exportDir, batchSize, downloadInputs);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Expands one level of the structure below targetRevisionObject. Every filter, depth and level
	 * argument is forwarded unchanged to TcUStructureUtil.expandLevel.
	 */
	@Override
	public ExpandOutput[] expandLevel(IPdmSession session, IPdmModelObject targetRevisionObject, String metaFilter,
			String relationNames, String metaFilterValue, int ebomDepth, int ebomLevel) throws PdmException {
		final String functionName = "TcUSystem.expandLevel";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(targetRevisionObject)) {
				return TcUStructureUtil.expandLevel((Session)session, (ModelObjectProxy)targetRevisionObject, 
						metaFilter, relationNames, metaFilterValue, ebomDepth, ebomLevel);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Expands relations for all primary objects in one call. If that batch call fails, each object
	 * is retried alone, then relation by relation, only to collect diagnostics: the method still
	 * throws, with one combined message listing what failed.
	 */
	@Override
	public IPdmModelObject[][] expandRelation(IPdmSession session, IPdmModelObject[] primaryObjects,
			String[] relationTypeNames, String[] secondaryTypeNames) throws PdmException {
		final String functionName = "TcUSystem.expandRelation";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			// The conversion sits outside the inner try, so a foreign object fails immediately
			// without entering the retry path.
			ModelObjectProxy[] pmos = toProxies(primaryObjects);
			try {
				// Fast path: one batched expansion for all objects, whose result is returned
				// directly when it succeeds.
				return TcUStructureUtil.expandGRMRelation((Session)session, pmos, relationTypeNames, secondaryTypeNames);
			} catch (Exception e1) {
				// The batch failure is logged with its stack trace here, because only its message
				// goes into the final exception.
				log.error(e1.getMessage(), e1);
				List<String> errors = new ArrayList<String>();
				// Retries run once per object to find which inputs fail. A null entry in pmos is
				// retried as well.
				for (ModelObjectProxy object : pmos) {
					// Placeholder used in messages when the object string cannot be read.
					String objStr = "unknown";
					try {
						// getObjectStringValue opens its own Tasklogger frame and reads
						// object_string. If it fails, an error line is recorded and the retry
						// still runs.
						objStr = getObjectStringValue(session, object);
		            	} catch (Exception e2) {
		            		errors.add("Failed to get Object String for " + object + ": " + e2.getMessage());
		            	}
					try {
						log.debug("retrying expandGRMRelation for [" + objStr + "]");
						// The retry result is discarded, and a success adds no line to errors.
						// Objects missing from the final message are therefore the ones that
						// expanded on their own.
						TcUStructureUtil.expandGRMRelation((Session)session, new ModelObjectProxy[] { object }, relationTypeNames, secondaryTypeNames);
					} catch (Exception e2) {
						log.error(e2.getMessage(), e2);
						// With two or more relation names, the object is retried once per name to
						// isolate the failing relation. With one name or none, a single error line
						// is recorded.
						if (relationTypeNames != null && relationTypeNames.length > 1) {
							errors.add("retry for " + objStr + " - " + object + " failed: " + e2.getMessage() + " retrying with relation names");
							for (String relName : relationTypeNames) {
								// A null or empty name is not retried; a note is recorded instead.
								if (StringUtil.isNullOrEmpty(relName)) {
									errors.add("Found empty relation name skipping the retry");
								} else {
									try {
										log.debug("retrying expandGRMRelation for [" + objStr + "] and [" + relName + "]");
										// Each single-relation retry keeps the secondary type
										// filter of the original call.
										TcUStructureUtil.expandGRMRelation((Session)session, new ModelObjectProxy[] { object }, new String[] { relName }, secondaryTypeNames);
									} catch (Exception e3) {
										log.error(e3.getMessage(), e3);
										errors.add("retry for " + objStr + " - " + object + " and " + relName + " failed: " + e3.getMessage());
									}
								}
							}
						} else {
							errors.add("retry for " + objStr + " - " + object + " failed: " + e2.getMessage());
						}
					}
				}
				// Message layout: the prefix and the first failure, a colon and newline, then one
				// line per error. Example: two objects where only obj2 fails, with relations R1
				// and R2, and only R2 fails alone. This yields two lines: the "retrying with
				// relation names" note for obj2, then the obj2 and R2 failure.
				String errorMsg = functionName + " failed: " + e1.getMessage() + ":\n";
				for (String err : errors) {
					errorMsg += err + "\n";
				}
				// Thrown even if every retry succeeded, because no batched result exists to
				// return.
				throw new PdmException(errorMsg);
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Searches datasets by id and name, limited to maxRows; type, description and fileExtension
	 * are not used. A null search result is returned as null, not as an empty list.
	 */
	@Override
	public List<IPdmModelObject> findDocumentByNameAndType(IPdmSession session, String id, String name,
			String type, String description, String fileExtension, int maxRows) throws PdmException {
		final String functionName = "TcUSystem.findDocumentByNameAndType";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			List<ModelObjectProxy> proxies = TcUQueryUtil.findDatasetByNameAndType((Session)session, id, name, maxRows);
			if (proxies == null) {
				return null;
			}
			// Copied into a new list because a List<ModelObjectProxy> cannot be returned as
			// List<IPdmModelObject>: Java generics are invariant, even though each element is an
			// IPdmModelObject.
			List<IPdmModelObject> result = new ArrayList<>();
			for (ModelObjectProxy p : proxies) {
				result.add(p);
			}
			return result;
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Looks up an item by id through TcUQueryUtil.findItemById; only a string is passed, so no
	 * proxy check is needed. getLatestRevisionForId starts with the same lookup.
	 */
	@Override
	public IPdmModelObject findPartById(IPdmSession session, String id) throws PdmException {
		final String functionName = "TcUSystem.findPartById";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			return TcUQueryUtil.findItemById((Session)session, id);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Queries items of the given type by attribute names, operators and values, returning at most
	 * maxRows. The three lists go to TcUQueryUtil unchanged.
	 */
	@Override
	public IPdmModelObject[] findPartByAttributes(IPdmSession session, String type, List<String> names,
			List<String> operators, List<String> values, int maxRows) throws PdmException {
		final String functionName = "TcUSystem.findPartByAttributes";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			return TcUQueryUtil.findItemByAttributes((Session)session, type, names, operators, values, maxRows);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Same as findPartByAttributes, but the query targets item revisions.
	 */
	@Override
	public IPdmModelObject[] findPartRevisionByAttributes(IPdmSession session, String type, List<String> names,
			List<String> operators, List<String> values, int maxRows) throws PdmException {
		final String functionName = "TcUSystem.findPartRevisionByAttributes";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			return TcUQueryUtil.findItemRevByAttributes((Session)session, type, names, operators, values, maxRows);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Finds released item revisions by building a temporary saved query, running it with only the
	 * criteria that were supplied, and deleting it afterwards. The params keys are objectType,
	 * objectName, itemId, statusList and projectId. projectIds and hierarchyOption are not used.
	 */
	@Override
	public IPdmModelObject[] findReleasedPartRevision(IPdmSession session, Map<String, String> params,
			Calendar dateFrom, Calendar dateTo, List<String> projectIds, int hierarchyOption) throws PdmException {
		final String functionName = "TcUSystem.findPartRevisionByAttributes";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			Session tcSession = (Session)session;
			String type = params.get("objectType");
			String name = params.get("objectName");
			String id = params.get("itemId");
			String status = params.get("statusList");
			String project = params.get("projectId");
			
			DateUtil dateUtil = new DateUtil();
			// DateUtil formats the two optional bounds with this pattern. The fixed English US
			// locale keeps month abbreviations in English whatever the JVM's default locale is.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", new Locale("en", "US"));
			
			// A release status is mandatory. Without it the query is never created, so nothing
			// needs cleaning up.
			if (StringUtil.isNullOrEmpty(status)) {
				throw new PdmException("No release status provided for findReleasedPartRevision!");
			}
			// The query gets a random UUID as its name, so two calls never create queries with the
			// same name. Each clause compares one attribute with a named ${...} entry; only the
			// entries listed in qrSearch below receive values.
			ModelObjectProxy queryProxy = TcUQueryUtil.createQuery(tcSession, 
					UUID.randomUUID().toString(),
					"TCI temporary query for findReleasedPartRevision", "ItemRevision", 
					"SELECT qid FROM ItemRevision WHERE \"items_tag.item_id\" = \"${TCI_ItemID = }\"" + 
					" AND \"active_seq\" != \"0\"" + 
					" AND \"object_type\" = \"${TCI_Type = }\"" + 
					" AND \"object_name\" = \"${TCI_Name = }\"" + 
					" AND \"release_status_list.name\" = \"${TCI_ReleaseStatus = }\"" +
					" AND \"release_status_list.date_released\" >= \"${TCI_ReleasedAfter = }\"" +
					" AND \"release_status_list.date_released\" <= \"${TCI_ReleasedBefore = }\"" +
					" AND \"project_list.project_id\" = \"${TCI_ProjectID = }\"");
			
			// qrSearch and qrEntry are parallel: index i holds an entry name and its value, so
			// both must be appended together. With only type and status given, they become
			// [TCI_Type, TCI_ReleaseStatus] and [type, status].
			List<String> qrSearch = new ArrayList<String>();
			List<String> qrEntry = new ArrayList<String>();
			if (!StringUtil.isNullOrEmpty(type)) {
				qrSearch.add("TCI_Type");
				qrEntry.add(type);
			}
			if (!StringUtil.isNullOrEmpty(name)) {
				qrSearch.add("TCI_Name");
				qrEntry.add(name);
			}
			if (!StringUtil.isNullOrEmpty(id)) {
				qrSearch.add("TCI_ItemID");
				qrEntry.add(id);
			}
			if (!StringUtil.isNullOrEmpty(status)) {
				qrSearch.add("TCI_ReleaseStatus");
				qrEntry.add(status);
			}
			// Each date bound is added only when given, and is rendered with sdf before being sent
			// as the entry value.
			if (dateFrom != null) {
				qrSearch.add("TCI_ReleasedAfter");
				qrEntry.add(dateUtil.getDateString(dateFrom, sdf));
			}
			if (dateTo != null) {
				qrSearch.add("TCI_ReleasedBefore");
				qrEntry.add(dateUtil.getDateString(dateTo, sdf));
			}
			if (!StringUtil.isNullOrEmpty(project)) {
				qrSearch.add("TCI_ProjectID");
				qrEntry.add(project);
			}
			
			// Both lists are converted to arrays in the same order, keeping names and values
			// aligned.
			ModelObjectProxy[] result = TcUQueryUtil.runQuery(tcSession, queryProxy, 
					qrSearch.toArray(new String[qrSearch.size()]), qrEntry.toArray(new String[qrEntry.size()]), 
					true, 0);
			// The count is null-safe: a null result logs 0.
			log.debug("found " + (result==null?0:result.length) + " released results.");
			// The temporary query is deleted right after the run, before the result is returned.
			TcUUtil.deleteObjects(tcSession, queryProxy);
			
			// The raw result is returned; as the log line allows, it may be null.
			return result;
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Looks up a single item revision by item id and revision id.
	 */
	@Override
	public IPdmModelObject findPartRevisionById(IPdmSession session, String id, String revisionId) throws PdmException {
		final String functionName = "TcUSystem.findPartRevisionById";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			return TcUQueryUtil.findItemRevById((Session)session, id, revisionId);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Searches datasets related to primaryObject by id, name and type; revisionId, description and
	 * extension are not passed on. A null search result gives null; otherwise the proxies are
	 * copied into an interface-typed list.
	 */
	@Override
	public List<IPdmModelObject> findRelatedDocumentByNameAndType(IPdmSession session, IPdmModelObject primaryObject,
			String id, String name, String type, String revisionId, String description, String extension)
			throws PdmException {
		final String functionName = "TcUSystem.findRelatedDocumentByNameAndType";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(primaryObject)) {
				List<ModelObjectProxy> proxies = TcUQueryUtil.findRelatedDatasetByNameAndType((Session)session, 
					(ModelObjectProxy)primaryObject, id, name, type);
				if (proxies == null) {
					return null;
				}
				List<IPdmModelObject> result = new ArrayList<>();
				for (ModelObjectProxy p : proxies) {
					result.add(p);
				}
				return result;
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Asks TcUItemUtil for a revision id for itemRevision in the given mode and returns it as a
	 * string.
	 */
	@Override
	public String generateRevisionId(IPdmSession session, IPdmModelObject itemRevision, String mode)
			throws PdmException {
		final String functionName = "TcUSystem.generateRevisionId";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(itemRevision)) {
				return TcUItemUtil.generateRevisionId((Session)session, (ModelObjectProxy)itemRevision, mode);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns the property names that TcUPropertyUtil reports for the object.
	 */
	@Override
	public String[] getAllPropertyNames(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getAllPropertyNames";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getAllPropertyNames((Session)session, (ModelObjectProxy)object);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns the structure elements of the revision for the given change request id, through
	 * TcUStructureUtil.getBomViewRevisions.
	 */
	@Override
	public IPdmModelObject[] getStructureElements(IPdmSession session, IPdmModelObject itemRevision,
			String changeRequestId) throws PdmException {
		final String functionName = "TcUSystem.getStructureElements";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(itemRevision)) {
				return TcUStructureUtil.getBomViewRevisions((Session)session, (ModelObjectProxy)itemRevision, changeRequestId);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Session variant: the type name comes from TcUStructureUtil.getBvrType, unlike the
	 * no-argument overload below, which returns a constant.
	 */
	@Override
	public String getStructureElementType(IPdmSession session) throws PdmException {
		final String functionName = "TcUSystem.getStructureElementType";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			return TcUStructureUtil.getBvrType((Session)session);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	/**
	 * Constant type name, the same string isStructureElementType tests against. No session or
	 * server call is made, but a Tasklogger frame is still opened and closed.
	 */
	@Override
	public String getStructureElementType() {
		final String functionName = "TcUSystem.getStructureElementType";
		Tasklogger.startFunction(functionName);
		String retval = "BOMView Revision";
		Tasklogger.endTcFunction(functionName);
		return retval;
	}

	/**
	 * Returns the children of a structure element as a map from proxy to proxy, in the shape
	 * produced by TcUStructureUtil.getChildren.
	 */
	@Override
	public Map<IPdmModelObject, IPdmModelObject> getChildren(IPdmSession session, IPdmModelObject bomViewRevObject,
			String changeRequestId) throws PdmException {
		final String functionName = "TcUSystem.getChildren";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(bomViewRevObject)) {
				Map<ModelObjectProxy, ModelObjectProxy> input = 
						TcUStructureUtil.getChildren((Session)session, (ModelObjectProxy)bomViewRevObject, changeRequestId);
				// A new HashMap is built because a Map<ModelObjectProxy, ModelObjectProxy> cannot
				// be returned as Map<IPdmModelObject, IPdmModelObject>. The iteration order of the
				// copy is unspecified. A null map from the util fails here and is wrapped as a
				// PdmException.
				Map<IPdmModelObject, IPdmModelObject> output = new HashMap<>();
				for (ModelObjectProxy key : input.keySet()) {
					output.put(key, input.get(key));
				}
				return output;
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns the form related to primaryObject by relationName with type dataObjectType, as found
	 * by TcUFormUtil.getForm.
	 */
	@Override
	public IPdmModelObject getDataObject(IPdmSession session, IPdmModelObject primaryObject, String relationName,
			String dataObjectType) throws PdmException {
		final String functionName = "TcUSystem.getDataObject";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(primaryObject)) {
				return TcUFormUtil.getForm((Session)session, (ModelObjectProxy)primaryObject, relationName, dataObjectType);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Wraps the single document in a one-element array, because
	 * TcUFileTransferUtil.getDatasetFiles works on arrays, and returns the files under
	 * referenceName.
	 */
	@Override
	public IPdmModelObject[] getDocumentFiles(IPdmSession session, IPdmModelObject document, String referenceName)
			throws PdmException {
		final String functionName = "TcUSystem.getDocumentFiles";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(document)) {
				return TcUFileTransferUtil.getDatasetFiles((Session)session, new ModelObjectProxy[] { (ModelObjectProxy)document }, referenceName);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Removes one file, under referenceName, from a document. Both document and file must be
	 * proxies or null, and a single message covers either one failing.
	 */
	@Override
	public void removeFileFromDocument(IPdmSession session, IPdmModelObject document, IPdmModelObject file,
			String referenceName) throws PdmException {
		final String functionName = "TcUSystem.removeFileFromDocument";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(document) && isProxyOrNull(file)) {
				TcUFileTransferUtil.removeNamedRefFromDataset((Session)session, (ModelObjectProxy)document, (ModelObjectProxy)file, referenceName);
			} else {
				throw new PdmException("Internal Error: one model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
			
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Each call builds a new array, so a caller may modify the returned names without affecting
	 * later calls. The try/finally only pairs the Tasklogger calls.
	 */
	@Override
	public String[] getDefaultDokumentDisplayProperties() {
		final String functionName = "TcUSystem.getDefaultDokumentDisplayProperties";
		Tasklogger.startFunction(functionName);
		try {
			return new String[] { "object_name", "object_type", "object_desc", "creation_date", "last_mod_date",
					"owning_user", "owning_group" };
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Revision columns add item_id and item_revision_id in front of the shared name, description,
	 * type, date and owner columns.
	 */
	@Override
	public String[] getDefaultRevisionDisplayProperties() {
		final String functionName = "TcUSystem.getDefaultRevisionDisplayProperties";
		Tasklogger.startFunction(functionName);
		try {
			return new String[] { "item_id", "item_revision_id", "object_name", "object_desc", "object_type",
					"creation_date", "last_mod_date", "owning_user", "owning_group" };
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Part columns differ from the revision list only by leaving out item_revision_id.
	 */
	@Override
	public String[] getDefaultPartDisplayProperties() {
		final String functionName = "TcUSystem.getDefaultPartDisplayProperties";
		Tasklogger.startFunction(functionName);
		try {
			return new String[] { "item_id", "object_name", "object_desc", "object_type", "creation_date", "last_mod_date",
					"owning_user", "owning_group" };
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Same names as the document list, but with object_desc placed before object_type.
	 */
	@Override
	public String[] getDefaultFolderDisplayProperties() {
		final String functionName = "TcUSystem.getDefaultFolderDisplayProperties";
		Tasklogger.startFunction(functionName);
		try {
			return new String[] { "object_name", "object_desc", "object_type", "creation_date", "last_mod_date",
					"owning_user", "owning_group" };
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	/**
	 * Identical contents and order to the folder list, returned as a fresh array.
	 */
	@Override
	public String[] getDefaultConfigurationDisplayProperties() {
		final String functionName = "TcUSystem.getDefaultConfigurationDisplayProperties";
		Tasklogger.startFunction(functionName);
		try {
			return new String[] { "object_name", "object_desc", "object_type", "creation_date", "last_mod_date",
					"owning_user", "owning_group" };
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Constant document type name; isDocumentType tests objects against the same string.
	 */
	@Override
	public String getDocumentType() {
		final String functionName = "TcUSystem.getDocumentType";
		Tasklogger.startFunction(functionName);
		String retval = "Dataset";
		Tasklogger.endTcFunction(functionName);
		return retval;
	}

	/**
	 * Constant file type name, also used by isFileType and by getDocumentFileName when scanning
	 * ref_list.
	 */
	@Override
	public String getFileType() {
		final String functionName = "TcUSystem.getFileType";
		Tasklogger.startFunction(functionName);
		String retval = "ImanFile";
		Tasklogger.endTcFunction(functionName);
		return retval;
	}

	/**
	 * Resolves a group by name through TcUQueryUtil. No model object is involved, so only the
	 * session is checked.
	 */
	@Override
	public IPdmModelObject getGroupByName(IPdmSession session, String groupName) throws PdmException {
		final String functionName = "TcUSystem.getGroupByName";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			return TcUQueryUtil.getGroupByName((Session)session, groupName);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Resolves a user by user id. sendNotification uses the same lookup to decide whether to send
	 * anything.
	 */
	@Override
	public IPdmModelObject getUserByUserId(IPdmSession session, String userId) throws PdmException {
		final String functionName = "TcUSystem.getUserByUserId";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			return TcUQueryUtil.getUserById((Session)session, userId);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns the object in the revision's items_tag property without loading that property first.
	 * Compare getPartFromRevision, which loads it before reading.
	 */
	@Override
	public IPdmModelObject getPartForRevision(IPdmSession session, IPdmModelObject itemRevision) throws PdmException {
		final String functionName = "TcUSystem.getPartForRevision";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(itemRevision)) {
				return TcUPropertyUtil.getPropertyModelObjectValue((Session)session, (ModelObjectProxy)itemRevision, "items_tag");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	@Override
	public IPdmModelObject getPartFromRevision(IPdmSession session, IPdmModelObject itemRevision) throws PdmException {
		final String functionName = "TcUSystem.getPartFromRevision";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(itemRevision)) {
				// items_tag is loaded explicitly before the read; apart from the frame name, this
				// is the only difference from getPartForRevision.
				TcUPropertyUtil.loadProperties((Session)session, (ModelObjectProxy)itemRevision, "items_tag");
				return TcUPropertyUtil.getPropertyModelObjectValue((Session)session, (ModelObjectProxy)itemRevision, "items_tag");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Constant part type name, matched by isPartType.
	 */
	@Override
	public String getPartType() {
		final String functionName = "TcUSystem.getPartType";
		Tasklogger.startFunction(functionName);
		String retval = "Item";
		Tasklogger.endTcFunction(functionName);
		return retval;
	}

	/**
	 * Constant folder type name, matched by isFolderType.
	 */
	@Override
	public String getFolderType() {
		final String functionName = "TcUSystem.getFolderType";
		Tasklogger.startFunction(functionName);
		String retval = "Folder";
		Tasklogger.endTcFunction(functionName);
		return retval;
	}

	/**
	 * Opens a session with the admin settings from Settings.admin() and the auxiliary system
	 * names, through the shared SessionManager.INSTANCE.
	 */
	@Override
	public IPdmLogoutSession getNewSession(List<String> auxSystems) throws PdmException {
		final String functionName = "TcUSystem.getNewSession";
		Tasklogger.startFunction(functionName);
		try {
			return SessionManager.INSTANCE.getNewSession(Settings.admin(), auxSystems);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Opens a session for explicit credentials against the server URL taken from the admin
	 * settings. osUserJava is accepted but not passed on. The Tasklogger frame of this overload is
	 * named getNewSession2.
	 */
	@Override
	public IPdmLogoutSession getNewSession(String username, String passwd, String userNameJava, String hostNameJava,
			String userDomainJava, String osUserJava, List<String> auxSystems) throws PdmException {
		final String functionName = "TcUSystem.getNewSession2";
		Tasklogger.startFunction(functionName);
		try {
			String url = Settings.admin().getTeamcenter().getServer().getUrl();
			return SessionManager.INSTANCE.getNewSession(url, username, passwd, userNameJava, hostNameJava, userDomainJava, auxSystems);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Constant occurrence type name, matched by isOccurrenceType.
	 */
	@Override
	public String getOccurrenceType() {
		final String functionName = "TcUSystem.getOccurrenceType";
		Tasklogger.startFunction(functionName);
		String retval = "PSOccurrence";
		Tasklogger.endTcFunction(functionName);
		return retval;
	}

	/**
	 * Reads a boolean property by name. The legacy path of hasConfigurationData reads has_variants
	 * through the same util call.
	 */
	@Override
	public boolean getPropertyBooleanValue(IPdmSession session, IPdmModelObject object, String name)
			throws PdmException {
		final String functionName = "TcUSystem.getPropertyBooleanValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyBooleanValue((Session)session, (ModelObjectProxy)object, name);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns a date property in display form, as formatted by TcUPropertyUtil.
	 * getCreationDateValue, getLastModDateValue and getLastSaveDate make the same call with fixed
	 * names.
	 */
	@Override
	public String getPropertyDateDisplayableValue(IPdmSession session, IPdmModelObject object, String name)
			throws PdmException {
		final String functionName = "TcUSystem.getPropertyDateDisplayableValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDateDisplayableValue((Session)session, (ModelObjectProxy)object, name);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns a date property as a Calendar. getLastModDateObject is this call with last_mod_date.
	 */
	@Override
	public Calendar getPropertyDateValue(IPdmSession session, IPdmModelObject object, String name)
			throws PdmException {
		final String functionName = "TcUSystem.getPropertyDateValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDateValue((Session)session, (ModelObjectProxy)object, name);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns the displayable name of the property itself, not its value.
	 */
	@Override
	public String getPropertyDisplayableName(IPdmSession session, IPdmModelObject object, String name)
			throws PdmException {
		final String functionName = "TcUSystem.getPropertyDisplayableName";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDisplayableName((Session)session, (ModelObjectProxy)object, name);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns the displayable value of one property. Many fixed-name getters below, such as
	 * getPartIdValue and getOwningUserValue, are this call with a set property name.
	 */
	@Override
	public String getPropertyDisplayableValue(IPdmSession session, IPdmModelObject object, String name)
			throws PdmException {
		final String functionName = "TcUSystem.getPropertyDisplayableValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDisplayableValue((Session)session, (ModelObjectProxy)object, name);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns all displayable values of a multi-valued property as a list.
	 */
	@Override
	public List<String> getPropertyDisplayableValues(IPdmSession session, IPdmModelObject object, String name)
			throws PdmException {
		final String functionName = "TcUSystem.getPropertyDisplayableValues";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDisplayableValues((Session)session, (ModelObjectProxy)object, name);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns an int property; isActiveSequence builds on this method.
	 */
	@Override
	public int getPropertyIntValue(IPdmSession session, IPdmModelObject object, String name) throws PdmException {
		final String functionName = "TcUSystem.getPropertyIntValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyIntValue((Session)session, (ModelObjectProxy)object, name);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns a reference-array property as proxies; getFolderContent calls this with contents.
	 */
	@Override
	public IPdmModelObject[] getPropertyModelObjectArrayValue(IPdmSession session, IPdmModelObject object, String name)
			throws PdmException {
		final String functionName = "TcUSystem.getPropertyModelObjectArrayValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyModelObjectArrayValue((Session)session, (ModelObjectProxy)object, name);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns a single reference property. getOwningUser, getOwningGroup, getOccThreadObject and
	 * getPartForRevision use the same util call with fixed names.
	 */
	@Override
	public IPdmModelObject getPropertyModelObjectValue(IPdmSession session, IPdmModelObject object, String name)
			throws PdmException {
		final String functionName = "TcUSystem.getPropertyModelObjectValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyModelObjectValue((Session)session, (ModelObjectProxy)object, name);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns a string-array property as TcUPropertyUtil gives it.
	 */
	@Override
	public String[] getPropertyStringArrayValue(IPdmSession session, IPdmModelObject object, String name)
			throws PdmException {
		final String functionName = "TcUSystem.getPropertyStringArrayValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyStringArrayValue((Session)session, (ModelObjectProxy)object, name);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns the objects referenced by the document, through
	 * TcUStructureUtil.getReferencedObjects.
	 */
	@Override
	public IPdmModelObject[] getReferencedObjects(IPdmSession session, IPdmModelObject document) throws PdmException {
		final String functionName = "TcUSystem.getReferencedObjects";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(document)) {
				return TcUStructureUtil.getReferencedObjects((Session)session, (ModelObjectProxy)document);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns the objects reached from the document by relationName, filtered by targetType,
	 * through TcUStructureUtil.
	 */
	@Override
	public IPdmModelObject[] getReferencedObjectsByRelationName(IPdmSession session, IPdmModelObject document,
			String relationName, String targetType) throws PdmException {
		final String functionName = "TcUSystem.getReferencedObjectsByRelationName";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(document)) {
				return TcUStructureUtil.getReferencedObjectsByRelationName((Session)session, (ModelObjectProxy)document,
						relationName, targetType);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Constant revision type name, matched by isRevisionType.
	 */
	@Override
	public String getRevisionType() {
		final String functionName = "TcUSystem.getRevisionType";
		Tasklogger.startFunction(functionName);
		String retval = "ItemRevision";
		Tasklogger.endTcFunction(functionName);
		return retval;
	}

	/**
	 * Extracts the server's message list when e is a ServiceException. Any other throwable,
	 * including null, gives an empty array, and no session is needed.
	 */
	@Override
	public String[] getAdditionalExceptionMessages(Throwable e) throws PdmException {
		final String functionName = "TcUSystem.getAdditionalExceptionMessages";
		Tasklogger.startFunction(functionName);
		try {
			if (e instanceof ServiceException) {
				ServiceException serviceEx = (ServiceException)e;
				return serviceEx.getMessages();
			}
		} catch(Exception ex) {
			throw new PdmException(functionName + " failed: " + ex.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
		// Reached for non-ServiceException input, after the finally block has closed the frame.
		return new String[0];
	}

	/**
	 * Runs TcUStructureUtil.getUsedObjects for the targets with the level count, the expand-all
	 * flag and the entryPoint. The targets go through toProxies, and entryPoint may be null.
	 */
	@Override
	public WhereUsedOutput[] getUsedObjects(IPdmSession session, IPdmModelObject[] target,
			final int ebomNumberOfLevels, final boolean ebomExpandAll, final IPdmModelObject entryPoint) throws PdmException {
		final String functionName = "TcUSystem.getUsedObjects";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			ModelObjectProxy[] entryPoints = toProxies(target);
			if (isProxyOrNull(entryPoint)) {
				return TcUStructureUtil.getUsedObjects((Session)session, entryPoints, ebomNumberOfLevels, ebomExpandAll, 
					(ModelObjectProxy)entryPoint);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * True when active_seq is non-zero, so 0 gives false and 1 or 2 give true. The session and
	 * proxy checks happen inside getPropertyIntValue, which opens a nested Tasklogger frame.
	 */
	@Override
	public boolean isActiveSequence(IPdmSession session, IPdmModelObject occurrence) throws PdmException {
		final String functionName = "TcUSystem.isActiveSequence";
		Tasklogger.startFunction(functionName);
		try {
			return (getPropertyIntValue(session, occurrence, "active_seq") != 0);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Tests against the structure element type name, the same constant returned by
	 * getStructureElementType().
	 */
	@Override
	public boolean isStructureElementType(IPdmSession session, IPdmModelObject modelObject) throws PdmException {
		final String functionName = "TcUSystem.isStructureElementType";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(modelObject)) {
				return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)modelObject, "BOMView Revision");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Asks TcUReservationUtil whether the object is checked out; isCheckedOutBySessionUser below
	 * narrows this to the session's own user.
	 */
	@Override
	public boolean isCheckedOut(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.isCheckedOut";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUReservationUtil.isCheckedOut((Session)session, (ModelObjectProxy)object);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	@Override
	public boolean isCheckedOutBySessionUser(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.isCheckedOutBySessionUser";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUReservationUtil.isCheckedOutBySessionUser((Session)session, (ModelObjectProxy)object);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Data objects here are forms: the type test uses the Form type name.
	 */
	@Override
	public boolean isDataObjectType(IPdmSession session, IPdmModelObject modelObject) throws PdmException {
		final String functionName = "TcUSystem.isDataObjectType";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(modelObject)) {
				return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)modelObject, "Form");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Type test against Dataset, the name getDocumentType returns.
	 */
	@Override
	public boolean isDocumentType(IPdmSession session, IPdmModelObject modelObject) throws PdmException {
		final String functionName = "TcUSystem.isDocumentType";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(modelObject)) {
				return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)modelObject, "Dataset");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Type test against ImanFile, the name getFileType returns.
	 */
	@Override
	public boolean isFileType(IPdmSession session, IPdmModelObject modelObject) throws PdmException {
		final String functionName = "TcUSystem.isFileType";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(modelObject)) {
				return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)modelObject, "ImanFile");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Type test against Item, the name getPartType returns.
	 */
	@Override
	public boolean isPartType(IPdmSession session, IPdmModelObject modelObject) throws PdmException {
		final String functionName = "TcUSystem.isPartType";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(modelObject)) {
				return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)modelObject, "Item");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Type test against PSOccurrence, the name getOccurrenceType returns.
	 */
	@Override
	public boolean isOccurrenceType(IPdmSession session, IPdmModelObject modelObject) throws PdmException {
		final String functionName = "TcUSystem.isOccurrenceType";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(modelObject)) {
				return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)modelObject, "PSOccurrence");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Ownership test against the session's user, done by TcUUtil.isOwnedBySessionUser.
	 */
	@Override
	public boolean isOwnedBySessionUser(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.isOwnedBySessionUser";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUUtil.isOwnedBySessionUser((Session)session, (ModelObjectProxy)object);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Type test against ItemRevision, the name getRevisionType returns.
	 */
	@Override
	public boolean isRevisionType(IPdmSession session, IPdmModelObject modelObject) throws PdmException {
		final String functionName = "TcUSystem.isRevisionType";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(modelObject)) {
				return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)modelObject, "ItemRevision");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Type test against Folder, the name getFolderType returns.
	 */
	@Override
	public boolean isFolderType(IPdmSession session, IPdmModelObject modelObject) throws PdmException {
		final String functionName = "TcUSystem.isFolderType";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(modelObject)) {
				return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)modelObject, "Folder");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	/**
	 * Tests against VariantRule in either configuration mode. getConfigurationType, by contrast,
	 * can return the product configurator's rule type.
	 */
	@Override
	public boolean isConfigurationType(IPdmSession session, IPdmModelObject modelObject) throws PdmException {
		final String functionName = "TcUSystem.isConfigurationType";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(modelObject)) {
				return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)modelObject, "VariantRule");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Checks through TcUWorkflowUtil whether a status with the given name is attached. It is the
	 * read counterpart of addStatusToModelObject.
	 */
	@Override
	public boolean isStatusAttachedToObject(IPdmSession session, IPdmModelObject object, String name)
			throws PdmException {
		final String functionName = "TcUSystem.isStatusAttachedToObject";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUWorkflowUtil.isStatusAttachedToObject((Session)session, (ModelObjectProxy)object, name);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Generic type test with a caller-supplied type name; the fixed-type tests above are this call
	 * with constant names.
	 */
	@Override
	public boolean isTypeOf(IPdmSession session, IPdmModelObject modelObject, String type) throws PdmException {
		final String functionName = "TcUSystem.isTypeOf";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(modelObject)) {
				return TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)modelObject, type);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Logs the FMS_HOME environment variable at debug level. An unset variable logs as null, and a
	 * null logger skips logging without error.
	 */
	@Override
	public void printEnvironmentInfo(Logger logger) throws PdmException {
		final String functionName = "TcUSystem.printEnvironmentInfo";
		Tasklogger.startFunction(functionName);
		try {
			if (logger != null) {
				logger.debug("FMS_HOME: " + System.getenv("FMS_HOME"));
			}
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Passes the revision and the additionalAttributes string to TcUItemUtil.revise and returns
	 * the object it gives back.
	 */
	@Override
	public IPdmModelObject revise(IPdmSession session, IPdmModelObject revision, String additionalAttributes)
			throws PdmException {
		final String functionName = "TcUSystem.revise";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(revision)) {
				return TcUItemUtil.revise((Session)session, (ModelObjectProxy)revision, additionalAttributes);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Sends a report envelope only when the report receiver list is configured, enabled and
	 * non-empty; otherwise it returns silently. The dataset type and named reference come from the
	 * Teamcenter settings.
	 */
	@Override
	public void sendEnvelope(TransactionContext trxContext, IPdmSession session, String subject, String additionalAttributes, File file,
			String reportName, boolean overwrite) throws PdmException {
		final String functionName = "TcUSystem.sendEnvelope";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			// Reads Settings.get(), not Settings.admin() as getNewSession does, for both the PDM
			// and the Teamcenter sections.
			Pdm pdm = Settings.get().getPdm();
			Teamcenter teamcenterSettings = Settings.get().getTeamcenter();
            String datasetName = teamcenterSettings.getReportDatasetType();
            String envName = teamcenterSettings.getReportDatasetNamedRef();
            Pdm.ReportReceiverList rrl = pdm.getReportReceiverList();
            if (rrl != null && rrl.isEnabled()) {
            	List<String> toReceiver = rrl.getReceiver();
            	// An enabled list with no receivers is treated like a disabled one; no error is
            	// raised.
            	if (toReceiver != null && !toReceiver.isEmpty()) {
            		TcUUtil.sendEnvelope(trxContext, (Session)session, subject, additionalAttributes, 
            				toReceiver, file, reportName, datasetName, envName, overwrite);
            	}
            }
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Sets several properties in one call. values is a String[][], so each property can carry
	 * several values.
	 */
	@Override
	public void setProperties(IPdmSession session, IPdmModelObject object, String[] propertyNames, String[][] values)
			throws PdmException {
		final String functionName = "TcUSystem.setProperties";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				TcUPropertyUtil.setProperties((Session)session, (ModelObjectProxy)object, propertyNames, values);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
			
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Writes the name-to-values map into the form and returns the proxy that
	 * TcUFormUtil.updateForm gives back.
	 */
	@Override
	public IPdmModelObject updateDataObject(IPdmSession session, IPdmModelObject object, Map<String, String[]> values)
			throws PdmException {
		final String functionName = "TcUSystem.updateDataObject";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUFormUtil.updateForm((Session)session, (ModelObjectProxy)object, values);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Uploads file into the document under referenceName. The overwrite, createNewVersion and
	 * deleteLocal flags go straight to TcUFileTransferUtil.upload.
	 */
	@Override
	public void upload(IPdmSession session, IPdmModelObject document, String referenceName, File file,
			boolean overwrite, boolean createNewVersion, boolean deleteLocal) throws PdmException {
		final String functionName = "TcUSystem.upload";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(document)) {
				TcUFileTransferUtil.upload((Session)session, (ModelObjectProxy)document, referenceName, file, overwrite, createNewVersion, deleteLocal);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Uploads a list of prepared UploadInfo entries, passing numberOfThreads on to
	 * TcUFileTransferUtil.
	 */
	@Override
	public void uploadBulkData(IPdmSession session, List<UploadInfo> uploads, int numberOfThreads) throws PdmException {
		final String functionName = "TcUSystem.uploadBulkData";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			TcUFileTransferUtil.uploadBulkData((Session)session, uploads, numberOfThreads);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns instance names for the objects through TcUStructureUtil.getInstanceNames; the
	 * objects go through toProxies first.
	 */
	@Override
	public String[] getInstanceNames(IPdmSession session, IPdmModelObject[] objects) throws PdmException {
		final String functionName = "TcUSystem.getInstanceNames";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			ModelObjectProxy[] proxies = toProxies(objects);
			return TcUStructureUtil.getInstanceNames((Session)session, proxies);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	/**
	 * Returns the displayable item_id of the object.
	 */
	@Override
	public String getPartIdValue(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getPartIdValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDisplayableValue((Session)session, (ModelObjectProxy)object, "item_id");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * The document id is read from object_name, the same property getObjectNameValue reads.
	 * getDocumentForFormat compares it with the wanted document id.
	 */
	@Override
	public String getDocumentIdValue(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getDocumentIdValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDisplayableValue((Session)session, (ModelObjectProxy)object, "object_name");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	@Override
	public String getObjectNameValue(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getObjectNameValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDisplayableValue((Session)session, (ModelObjectProxy)object, "object_name");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	/**
	 * Reads object_string; expandRelation uses this to label objects in its retry messages.
	 */
	@Override
	public String getObjectStringValue(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getObjectStringValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDisplayableValue((Session)session, (ModelObjectProxy)object, "object_string");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	@Override
	public String getObjectDescValue(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getObjectDescValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDisplayableValue((Session)session, (ModelObjectProxy)object, "object_desc");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Unlike the neighbouring getters, reads object_type through getPropertyStringValue rather
	 * than in displayable form.
	 */
	@Override
	public String getObjectTypeValue(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getObjectTypeValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyStringValue((Session)session, (ModelObjectProxy)object, "object_type");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	@Override
	public String getRevisionIdValue(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getRevisionIdValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDisplayableValue((Session)session, (ModelObjectProxy)object, "item_revision_id");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Creation date in display form, through the date-specific displayable getter rather than the
	 * plain one.
	 */
	@Override
	public String getCreationDateValue(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getCreationDateValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDateDisplayableValue((Session)session, (ModelObjectProxy)object, "creation_date");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	@Override
	public String getLastModDateValue(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getLastModDateValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDateDisplayableValue((Session)session, (ModelObjectProxy)object, "last_mod_date");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Displayable value of owning_user; getOwningUser returns the user object instead.
	 */
	@Override
	public String getOwningUserValue(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getOwningUserValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDisplayableValue((Session)session, (ModelObjectProxy)object, "owning_user");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	/**
	 * Displayable value of owning_group; getOwningGroup returns the group object instead.
	 */
	@Override
	public String getOwningGroupValue(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getOwningGroupValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDisplayableValue((Session)session, (ModelObjectProxy)object, "owning_group");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	/**
	 * Reads project_id directly off the object. getProjectList instead follows project_list and
	 * reads project_id from each linked project.
	 */
	@Override
	public String getProjectIdValue(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getProjectIdValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDisplayableValue((Session)session, (ModelObjectProxy)object, "project_id");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	/**
	 * getDocumentFileName reads the same property from each file in ref_list.
	 */
	@Override
	public String getOriginalFileNameValue(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getOriginalFileNameValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDisplayableValue((Session)session, (ModelObjectProxy)object, "original_file_name");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	/**
	 * The size comes back as a display string, not as a number.
	 */
	@Override
	public String getByteSizeValue(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getByteSizeValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDisplayableValue((Session)session, (ModelObjectProxy)object, "byte_size");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	/**
	 * Follows project_list and collects each project's project_id in list order. A null list gives
	 * an empty array; two linked projects give a two-element array.
	 */
	@Override
	public String[] getProjectList(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getProjectList";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				ModelObjectProxy[] list = TcUPropertyUtil.getPropertyModelObjectArrayValue((Session)session, (ModelObjectProxy)object, "project_list");
				// Sized from the list up front. When there are no entries, the guard below skips
				// the loop and leaves a zero-length array.
				String[] result = new String[(list != null)?list.length:0];
				if (list != null && list.length > 0) {
					for (int i=0; i<list.length; i++) {
						result[i] = TcUPropertyUtil.getPropertyStringValue((Session)session, list[i], "project_id");
					}
				}
				return result;
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	/**
	 * Same walk over release_status_list, collecting the object_name of each status object.
	 */
	@Override
	public String[] getReleaseStatusList(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getReleaseStatusList";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				ModelObjectProxy[] list = TcUPropertyUtil.getPropertyModelObjectArrayValue((Session)session, (ModelObjectProxy)object, "release_status_list");
				String[] result = new String[(list != null)?list.length:0];
				if (list != null && list.length > 0) {
					for (int i=0; i<list.length; i++) {
						result[i] = TcUPropertyUtil.getPropertyStringValue((Session)session, list[i], "object_name");
					}
				}
				return result;
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	/**
	 * Returns the matrix strings through TcUMatrixUtil.getMatrixFromOccurence; isOccurrence is
	 * passed on to tell the util what kind of object is given.
	 */
	@Override
	public String[] getMatrix(IPdmSession session, IPdmModelObject object, boolean isOccurrence) throws PdmException {
		final String functionName = "TcUSystem.getMatrix";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUMatrixUtil.getMatrixFromOccurence((Session)session, 
						(ModelObjectProxy)object, isOccurrence);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns the revision_list references of the object.
	 */
	@Override
	public IPdmModelObject[] getRevisionObjects(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getRevisionObjects";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyModelObjectArrayValue((Session)session, (ModelObjectProxy)object, "revision_list");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Only WorkspaceObject types can be modifiable here; other types return false without reading
	 * any property.
	 */
	@Override
	public boolean isModifiable(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.isModifiable";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				if (TcUTypeUtil.isTypeOf((Session)session, (ModelObjectProxy)object, "WorkspaceObject")) {
					// is_modifiable is read through PdmSystem.getInstance(), the shared system
					// instance, rather than through this object directly.
					return PdmSystem.getInstance().getPropertyBooleanValue((Session)session, (ModelObjectProxy)object, "is_modifiable");
				}
				return false;
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns last_mod_date as a Calendar; getLastModDateValue returns the same date as display
	 * text.
	 */
	@Override
	public Calendar getLastModDateObject(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getLastModDateObject";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDateValue((Session)session, (ModelObjectProxy)object, "last_mod_date");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Appends to three parallel lists without touching the server: one property name, one type and
	 * one value array per entry. With name Bracket and description d, object_name and object_desc
	 * are appended with values [Bracket] and [d]. With an empty or null name, only object_desc is
	 * appended. productAssignForUpdate and nameSuffix are not used.
	 */
	@Override
	public void setRevisionUpdateAttributes(List<String> propertyNames, List<String> types, List<String[]> values, String name,
			String description, Product productAssignForUpdate, String nameSuffix) throws PdmException {
		final String functionName = "TcUSystem.setRevisionUpdateAttributes";
		Tasklogger.startFunction(functionName);
		try {
			// Only a non-empty name is written, so an update never blanks the object name. The
			// description is always written, even when null.
			if (name != null && name.length() != 0) {
				propertyNames.add("object_name");
				types.add(CustomAttributeDataType.STRING.value());
				values.add(new String[] { name });
				propertyNames.add("object_desc");
				types.add(CustomAttributeDataType.STRING.value());
				values.add(new String[] { description });
			} else {
				propertyNames.add("object_desc");
				types.add(CustomAttributeDataType.STRING.value());
				values.add(new String[] { description });
			}
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Appends only object_desc with the given description to the three parallel lists; the other
	 * arguments are not used.
	 */
	@Override
	public void setDocumentUpdateAttributes(List<String> propertyNames, List<String> types, List<String[]> values,
			String type, String description, String cadRevId, String suffixSep, String nameSuffix, XpdmFileObject file) throws PdmException {
		final String functionName = "TcUSystem.setDocumentUpdateAttributes";
		Tasklogger.startFunction(functionName);
		try {
			propertyNames.add("object_desc");
			types.add(CustomAttributeDataType.STRING.value());
			values.add(new String[] { description });
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns the occ_thread reference of the occurrence.
	 */
	@Override
	public IPdmModelObject getOccThreadObject(IPdmSession session, IPdmModelObject occurrence) throws PdmException {
		final String functionName = "TcUSystem.getOccThreadObject";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(occurrence)) {
				return TcUPropertyUtil.getPropertyModelObjectValue((Session)session, (ModelObjectProxy)occurrence, "occ_thread");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Finds the original file name of an existing file under referenceName. ref_list and ref_names
	 * are indexed together, so refNames[i] names the reference of refList[i]. With ref_names [A,
	 * B] and referenceName B, the second file's name is returned if it is an ImanFile with a
	 * non-empty name. A null referenceName, or no match, gives null. fileType is not used.
	 */
	@Override
	public String getDocumentFileName(IPdmSession session, IPdmModelObject transientFileNameChecker, String referenceName,
			String fileType) throws PdmException {
		final String functionName = "TcUSystem.getDocumentFileName";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(transientFileNameChecker)) {
				if (referenceName != null) {
					ModelObjectProxy[] refList = TcUPropertyUtil.getPropertyModelObjectArrayValue((Session)session, (ModelObjectProxy)transientFileNameChecker, "ref_list");
					if (refList != null && refList.length > 0) {
						// ref_names is read through PdmSystem.getInstance() and indexed with the
						// same i as ref_list, so it must be at least as long.
						String[] refNames = PdmSystem.getInstance().getPropertyStringArrayValue((Session)session, (ModelObjectProxy)transientFileNameChecker, "ref_names");
						for (int i=0; i<refList.length; i++) {
							// Only ImanFile references count, and only those with a non-empty
							// original_file_name.
							if (TcUTypeUtil.isTypeOf((Session)session, refList[i], "ImanFile")) {
								String fileName = TcUPropertyUtil.getPropertyDisplayableValue((Session)session, refList[i], "original_file_name");
								if (fileName != null && fileName.length() > 0) {
									if (referenceName.equals(refNames[i])) {
										if (log.isDebugEnabled()) {
											log.debug(String.format("found existing file '%s' with reference type '%s'", fileName, refNames[i]));
										}
										// The first match in list order wins; later files with the
										// same reference name are ignored.
										return fileName;
									}
								}
							}
						}
					}
				}
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
			
			// Also reached when referenceName is null or the document has no references.
			return null;
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Reads user_name from a user object.
	 */
	@Override
	public String getUserNameValue(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getUserNameValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDisplayableValue((Session)session, (ModelObjectProxy)object, "user_name");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Group objects expose their name through the name property.
	 */
	@Override
	public String getGroupNameValue(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getGroupNameValue";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDisplayableValue((Session)session, (ModelObjectProxy)object, "name");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Writes object_desc alone, as a single-name, single-value call to
	 * TcUPropertyUtil.setProperties.
	 */
	@Override
	public void setDescription(IPdmSession session, IPdmModelObject object, String description) throws PdmException {
		final String functionName = "TcUSystem.setDescription";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				TcUPropertyUtil.setProperties((Session)session, (ModelObjectProxy)object, 
						new String[] { "object_desc" }, new String[] { description });
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns the displayable name of object_string rather than its value.
	 */
	@Override
	public String getObjectStringName(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getObjectStringName";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDisplayableName((Session)session, (ModelObjectProxy)object, "object_string");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns the displayable name of object_type rather than its value.
	 */
	@Override
	public String getObjectTypeName(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getObjectTypeName";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDisplayableName((Session)session, (ModelObjectProxy)object, "object_type");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Removes the named reference refName from the dataset through TcUStructureUtil; docDataType
	 * is not passed on.
	 */
	@Override
	public void removeAllFilesFromDocument(IPdmSession session, IPdmModelObject document, String refName,
			String docDataType) throws PdmException {
		final String functionName = "TcUSystem.removeAllFilesFromDocument";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(document)) {
				TcUStructureUtil.removeNamedReferenceFromDataset((Session)session, (ModelObjectProxy)document, refName);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
			
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Reads lsd in display form; the Tasklogger frame is named getLsd after that property.
	 */
	@Override
	public String getLastSaveDate(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getLsd";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyDateDisplayableValue((Session)session, (ModelObjectProxy)object, "lsd");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Stores the fastener definitions against the document through TcUManufacturingUtil.
	 */
	@Override
	public void storeManufacturingInfo(IPdmSession session, final IPdmModelObject document,
			final List<FastenerDefinition> fastenerDefinitions) throws PdmException {
		final String functionName = "TcUSystem.storeManufacturingInfo";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(document)) {
				TcUManufacturingUtil.storeManufacturingInfo((Session) session, (ModelObjectProxy)document, fastenerDefinitions);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Reports the version of the wrapper returned by TcUVersionWrapperFactory. No session is
	 * needed, and any failure is wrapped.
	 */
	@Override
	public String getAdapterVersion() throws PdmException {
		final String functionName = "TcUSystem.getAdapterVersion";
		Tasklogger.startFunction(functionName);
		try {
			return TcUVersionWrapperFactory.get().getVersion();
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns the server version as a string through TcUInfoUtil.
	 */
	@Override
	public String getVersion(IPdmSession session) throws PdmException {
		final String functionName = "TcUSystem.getVersion";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			return TcUInfoUtil.getVersion((Session)session);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	/**
	 * Returns version details as a map from TcUInfoUtil.
	 */
	@Override
	public Map<String,String> getVersionInfo(IPdmSession session) throws PdmException {
		final String functionName = "TcUSystem.getVersionInfo";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			return TcUInfoUtil.getVersionInfo((Session)session);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns the owning_user object; getOwningUserId then reads user_id from it.
	 */
	@Override
	public IPdmModelObject getOwningUser(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getOwningUser";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyModelObjectValue((Session)session, (ModelObjectProxy)object, "owning_user");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	/**
	 * Returns the owning_group object.
	 */
	@Override
	public IPdmModelObject getOwningGroup(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getOwningGroup";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(object)) {
				return TcUPropertyUtil.getPropertyModelObjectValue((Session)session, (ModelObjectProxy)object, "owning_group");
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	public String getDefaultRevisionRule(IPdmSession session) throws PdmException {
		final String functionName = "TcUSystem.getDefaultRevisionRule";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			return TcUUtil.getStringPreference(((Session)session), "TC_config_rule_name");
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	/**
	 * Returns the revision rules through TcUUtil.getRevisionRules.
	 */
	public IPdmModelObject[] getRevisionRules(IPdmSession session) throws PdmException {
		final String functionName = "TcUSystem.getRevisionRules";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			return TcUUtil.getRevisionRules(((Session)session));
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	/**
	 * Returns the variant rules for product; the branch below chooses the source.
	 */
	@Override
	public IPdmModelObject[] getVariantRules(IPdmSession session, IPdmModelObject product) throws PdmException {
		final String functionName = "TcUSystem.getVariantRules";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(product)) {
				// With the product configurator the variant rules come from the attachments of the
				// configuration.
				if (TcUUtil.isProductConfiguratorUsed()) {
					return TcUProductConfigurationUtil.getAttachedVariantRules((Session)session, (ModelObjectProxy)product);
				}
				// Legacy path: the rules come from TcUUtil.getVariantRules.
				return TcUUtil.getVariantRules(((Session)session), (ModelObjectProxy)product);
			} else {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
			
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	/**
	 * Runs the session manager's stopper in the calling thread by calling run() on it directly.
	 */
	@Override
	public void shutdownSessionManager() throws PdmException {
		final String functionName = "TcUSystem.shutdownSessionManager";
		Tasklogger.startFunction(functionName);
		try {
			SessionManager.INSTANCE.getStopper().run();
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * No Tasklogger frame is opened here; only a failure is wrapped.
	 */
	@Override
	public int getSessionInUseCount() throws PdmException {
		final String functionName = "TcUSystem.getSessionInUseCount";
		try {
			return SessionManager.INSTANCE.getSessionInUseCount();
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		}
	}

	/**
	 * Returns the maximum in-use count from SessionManager.INSTANCE, also without a Tasklogger
	 * frame.
	 */
	@Override
	public int getMaxInUseCount() throws PdmException {
		final String functionName = "TcUSystem.getMaxInUseCount";
		try {
			return SessionManager.INSTANCE.getMaxInUseCount();
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		}
	}

	/**
	 * Searches folders under parentFolderUid by content type and name. A null search result gives
	 * null; otherwise the proxies are copied into an interface array.
	 */
	@Override
	public IPdmModelObject[] findFolder(IPdmSession session, String parentFolderUid, String contentType,
			String folderName) throws PdmException {
		final String functionName = "TcUSystem.findFolder";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			List<ModelObjectProxy> folders = TcUQueryUtil.findFolder((Session)session, parentFolderUid, contentType, folderName);
			if (folders == null) {
				return null;
			}
			IPdmModelObject[] result = new IPdmModelObject[folders.size()];
			for (int i=0; i<folders.size(); i++) {
				IPdmModelObject obj = folders.get(i);
				result[i] = obj;
			}
			return result;
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Folder contents are the contents reference array. They are read through this class's own
	 * getPropertyModelObjectArrayValue, which does the proxy check and opens a nested frame.
	 */
	@Override
	public IPdmModelObject[] getFolderContent(IPdmSession session, IPdmModelObject folder) throws PdmException {
		final String functionName = "TcUSystem.getFolderContent";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			return this.getPropertyModelObjectArrayValue(session, folder, "contents");
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	public IPdmModelObject getConfiguredRevision(IPdmSession session, IPdmModelObject item,
			IPdmModelObject varianRule) throws PdmException {
		final String functionName = "TcUSystem.getConfiguredRevision";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (!isProxyOrNull(item) || !isProxyOrNull(varianRule)) {
            	throw new PdmException("Internal Error: at least one model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
            }
			return TcUStructureUtil.getConfiguredRevision((Session)session, 
        			(ModelObjectProxy)item, (ModelObjectProxy)varianRule);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Creates a folder named folderName with contentType under parentFolderUid and returns it.
	 */
	@Override
	public IPdmModelObject createFolder(IPdmSession session, String parentFolderUid, String contentType,
			String folderName) throws PdmException {
		final String functionName = "TcUSystem.createFolder";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			return TcUUtil.createFolder(((Session)session), parentFolderUid, contentType, folderName);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Adds content to folder and returns the util's boolean result.
	 */
	@Override
	public boolean addContentToFolder(IPdmSession session, IPdmModelObject folder, IPdmModelObject content)
			throws PdmException {
		final String functionName = "TcUSystem.addContentToFolder";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (!isProxyOrNull(folder) || !isProxyOrNull(content)) {
            	throw new PdmException("Internal Error: at least one model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
            }
			return TcUStructureUtil.addContentToFolder((Session)session, 
        			(ModelObjectProxy)folder, (ModelObjectProxy)content);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Passes the folder and the filtered content list to TcUStructureUtil.setContentToFolder.
	 */
	@Override
	public void setContentToFolder(IPdmSession session, IPdmModelObject folder, 
			List<IPdmModelObject> content) throws PdmException {
		final String functionName = "TcUSystem.setContentToFolder";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (!isProxyOrNull(folder)) {
            	throw new PdmException("Internal Error: at least one model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
            }
			// Same lenient filter as in createDispatcherRequests: foreign objects are dropped
			// without error, and nulls are kept.
			List<ModelObjectProxy> objectList = new ArrayList<>();
			for (IPdmModelObject obj : content) {
				if (isProxyOrNull(obj)) {
					objectList.add((ModelObjectProxy)obj);
				}
			}
			TcUStructureUtil.setContentToFolder((Session)session, 
        			(ModelObjectProxy)folder, objectList);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Reads order_no through this class's getPropertyDisplayableValue, which performs the session
	 * and proxy checks.
	 */
	@Override
	public String getInstanceOrderNumber(IPdmSession session, IPdmModelObject instance) throws PdmException {
		final String functionName = "TcUSystem.getInstanceOrderNumber";
		Tasklogger.startFunction(functionName);
		try {
			return this.getPropertyDisplayableValue(session, instance, "order_no");
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	/**
	 * Finds an existing dataset to reuse for a file, or creates one. Candidates are the secondary
	 * objects of itemRevision, by relationType and secondaryObjectName, whose object_name equals
	 * documentId. A candidate whose UID is not among the uniqueIDs values is returned at once. A
	 * candidate that is mapped there is reused only if every external id mapped to its UID starts
	 * with the file's own external id.
	 */
	@Override
	public IPdmModelObject getDocumentForFormat(IPdmSession session, IPdmModelObject itemRevision, IPdmModelObject subType,
			String documentId, String revisionId, String relationType, String secondaryObjectName, String name, String subTypeValue,
			String description, XpdmFileObject fileObject, final String mode, Map<String, String> uniqueIDs)
					throws PdmException {
		final String functionName = "TcUSystem.getDocumentForFormat";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (!isProxyOrNull(itemRevision) || !isProxyOrNull(subType)) {
            	throw new PdmException("Internal Error: at least one model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
            }
			
			// Goes through PdmSystem.getInstance(), the shared system instance, rather than
			// calling this object's expandRelation directly.
			IPdmSystem ps = PdmSystem.getInstance();
			IPdmModelObject[][] datasets = ps.expandRelation(session, new IPdmModelObject[] { itemRevision }, 
					new String[] { relationType }, new String[] { secondaryObjectName });
			// Row 0 holds the datasets of the single input revision.
			final int size = datasets[0].length;
			if (size > 0) {
				for (IPdmModelObject dataset : datasets[0]) {
					// Candidates are matched by object_name, read through getDocumentIdValue.
					String datasetId = getDocumentIdValue(session, dataset);
					if (datasetId != null && datasetId.equals(documentId)) {
						int wrongXidCount = 0;
						IPdmModelObject toReuse = null;
						if (dataset != null) {
							String datamodelUID = dataset.getUid();
							// If no external id maps to this dataset's UID, the dataset is
							// unclaimed and is returned as is at the else branch below.
							if (uniqueIDs.containsValue(datamodelUID)) {
								// External id of the file being processed; each map key is tested
								// for starting with it.
								String currentGeneratedUID = fileObject.getUniqueId().getExternalId(); 
								for (String xid : uniqueIDs.keySet()) {
									if (xid != null) {
										String buid = uniqueIDs.get(xid); 
										if (buid != null && buid.equals(datamodelUID)) {
											// Worked example: with current id F1 and uniqueIDs
											// {F1-a: U, F2-b: U}, one key maps to U without the F1
											// prefix, so wrongXidCount is 1 and this dataset is
											// skipped. With {F1-a: U} alone, the count stays 0 and
											// the dataset is reused.
											if (!xid.startsWith(currentGeneratedUID)) {
												wrongXidCount++;
											} else {
												if (toReuse == null) {
													toReuse = dataset;
												}
											}
										}
									}
								}
								log.debug("Found " + wrongXidCount + " datasets with wrong xid and [" + toReuse + "]");
								// Reuse requires both no foreign claim and at least one own claim;
								// otherwise the loop moves on to the next candidate with the same
								// name.
								if (wrongXidCount == 0 && toReuse != null) {
									return toReuse;
								}
							} else {
								return dataset;
							}
						}
					}
				}
			}
			// No reusable dataset was found, so a new one is created. The arguments are
			// positional. Of these, createDocument only uses documentId as id, secondaryObjectName
			// as itemRevision (the dataset type) and fileObject.getDescription() as documentType
			// (the dataset description).
			return createDocument(session, documentId, secondaryObjectName, name, 
					fileObject.getDescription(), fileObject.getName(), fileObject.getRevisionIndex(),
					mode);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	@Override
	public boolean isSubTypeOf(IPdmSession session, IPdmModelObject object, String type) throws PdmException {
		final String functionName = "TcUSystem.isSubTypeOf";
		Tasklogger.startFunction(functionName);
		try {
			return true;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	/**
	 * Finds the item by id, then resolves its revision under the revision rule whose UID is
	 * configured as LatestRevisionRuleUid. An unknown id gives null before the settings are read.
	 */
	@Override
	public IPdmModelObject getLatestRevisionForId(IPdmSession session, String id) throws PdmException {
		final String functionName = "TcUSystem.getLatestRevisionForId";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			
			ModelObjectProxy item = TcUQueryUtil.findItemById((Session)session, id);
			if (item == null) {
				return null;
			}
			String latestRevisionRuleUid = Settings.get().getTeamcenter().getLatestRevisionRuleUid();
			// A missing setting throws. Because this method has no PdmException branch, the
			// message is wrapped: "TcUSystem.getLatestRevisionForId failed: LatestRevisionRuleUid
			// not set in Teamcenter XCISettings!".
			if (StringUtil.isNullOrEmpty(latestRevisionRuleUid)) {
				throw new PdmException("LatestRevisionRuleUid not set in Teamcenter XCISettings!");
			}
			// The rule is obtained from the session by UID, not by a query.
			ModelObjectProxy latestRevisionRule = ((Session)session).getModelObjectProxy(latestRevisionRuleUid);
			return TcUStructureUtil.getConfiguredRevision((Session)session, item, latestRevisionRule);
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	@Override
	public String systemCall(IPdmSession session, String job, String jobLabel, Map<String, String> parameters)
			throws PdmException {
		throw new NotImplementedException("systemCall not yet implemented for Teamcenter");
	}

	@Override
	public String getDocumentSubtype(String l1MetaId, String l2MetaId, PdmNameValueSet properties, Boolean fidNoExists)
			throws PdmException {
		return null;
	}

	@Override
	public String getDocumentSubtypeValue(IPdmSession session, IPdmModelObject dataset) throws PdmException {
		return null;
	}

	@Override
	public String generateDocumentRevisionId(IPdmSession session, String uid, String l1MetaId, String l2MetaId)
			throws PdmException {
		return null;
	}

	@Override
	public String getDocumentRevisionValue(IPdmSession session, IPdmModelObject dataset) throws PdmException {
		return null;
	}

	/**
	 * Sends a notification envelope to a single user. The user is first looked up by userId; an
	 * unknown user is only logged at debug level, and nothing is sent.
	 */
	@Override
	public void sendNotification(IPdmSession session, String subject, String[] bodyLines, String userId, boolean overwriteOldIfExists)
			throws PdmException {
		final String functionName = "TcUSystem.sendNotification";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			try {
				ModelObjectProxy user = TcUQueryUtil.getUserById((Session)session, userId);
				if (user != null) {
					List<String> toReceiver = new ArrayList<String>();
					// The receiver list holds the userId string, not the user object found above.
					toReceiver.add(userId);
					StringBuilder body = new StringBuilder();
					// Each line is followed by a newline, so [a, b] gives "a\nb\n". Null or empty
					// bodyLines give an empty body.
					if (bodyLines != null && bodyLines.length > 0) {
						for (String line : bodyLines) {
							body.append(line + "\n");
						}
					}
		            // The body goes in the additionalAttributes position. The transaction context,
		            // file, report name, dataset type and named reference are all null.
		            TcUUtil.sendEnvelope(null, (Session)session, subject, body.toString(), 
		            		toReceiver, null, null, null, null, overwriteOldIfExists);
				} else {
					log.debug("Teamcenter user [" + userId + "] not found");
				}
			} catch(Exception e) {
            	// The inner catch logs with the stack trace and keeps the cause. The outer catch
            	// then wraps again with the message only, so the final message starts with the
            	// function-name prefix twice.
            	log.error(functionName + " failed: " + e.getMessage(), e);
                throw new PdmException(functionName + " failed: " + e.getMessage(), e);
            }
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	@Override
	public IPdmModelObject getLatestRevisionGeneration(IPdmSession session, IPdmModelObject rootFile, String generation) throws PdmException {
		return rootFile;
	}

	@Override
	public String getPdmRevisionId(IPdmSession session, String uid, int fidNo) throws PdmException {
		throw new NotImplementedException("getPdmRevisionId not yet implemented for Teamcenter");
	}

	@Override
	public int getRevisionIndex(IPdmSession session, String l1, String l2) throws PdmException {
		throw new NotImplementedException("getPdmRevisionId not yet implemented for Teamcenter");
	}

	@Override
	public IPdmImporter getImporter(File file, XpdmXml xml, File outputDir, String options) throws PdmException {
		throw new NotImplementedException("getImporter not yet implemented for Teamcenter");
	}

	/**
	 * Keeps an auxiliary form on a Rep3D document that stores the file's id as its part number.
	 * Nothing happens unless the CMIRII compatibility setting is present and enabled, and handling
	 * of auxiliary forms is not switched off; a null handle-aux-forms flag counts as on.
	 */
	@Override
	public void setDocumentAuxProperties(IPdmSession session, IPdmModelObject document, XpdmFileObject file,
			IPdmModelObject parent) throws PdmException {
		final String functionName = "TcUSystem.setDocumentAuxProperties";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (isProxyOrNull(document)) {
				if (file instanceof Rep3D) {
					CMIRIICompatibilityInfo info = Settings.get().getTeamcenter().getCMIRIICompatibility();
					if (info != null) {
						if (info.isEnabled()) {
							if (info.isHandleAuxForms() == null || info.isHandleAuxForms()) {
								Session ses = (Session)session;
								ModelObjectProxy dataset = (ModelObjectProxy)document;
								final String refType = "CMIAuxFileInfo";
								final String datatype = "CMI2AuxFileInfoForm";
								final String formAttributePartNumber = "cmi2_catia_partnumber";
								
								// Looks up existing forms of datatype under refType: the first one
								// found is updated; if there is none, a new form is created.
								ModelObjectProxy[] datasetFiles = TcUStructureUtil.getNamedReferencesByType(ses, dataset, refType, datatype);
								Map<String, String[]> attrMap = new HashMap<String, String[]>();
								String fileId = ((Rep3D) file).getId();
								// The form holds one attribute, the part number, set to the Rep3D
								// id.
								attrMap.put(formAttributePartNumber, new String[] { fileId });
								if (datasetFiles == null || datasetFiles.length <=0 || datasetFiles[0] == null) {
									// A new form must be attached as a named reference, which
									// needs the parent revision and the relation that links it to
									// the document.
									ModelObjectProxy infoForm = TcUFormUtil.createForm(ses, refType, datatype, attrMap);
									ModelObjectProxy parentRev = null;
									String parentRelation = null;
									final List<String> allRelations = Settings.get().getPdm().getDocumentRelations().getRelation();
									// Configured document relations are tried in order, and the
									// first one that yields any revision wins. If none does,
									// parentRev and parentRelation stay null and are passed on as
									// null.
									for (String relation : allRelations) {
										ModelObjectProxy[] rev = 
												TcUStructureUtil.getReferencedObjectsByRelationName(ses, (ModelObjectProxy)document,
														"ItemRevision", relation);
										if (rev != null && rev.length > 0) {
											parentRev = rev[0];
											parentRelation = relation;
											break;
										}
									}
									TcUStructureUtil.addNamedReference(ses, parentRev, parentRelation, dataset, refType, infoForm);
								} else {
									// Updating only touches the first form;
									// getAuxPartNumberFromDocument also reads only the first.
									TcUFormUtil.updateForm(ses, datasetFiles[0], attrMap);
								}
							}
						}
					}
				}
			} else {
				throw new PdmException("Internal Error: document is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Links childDataset to parentRevision with auxRelationType unless that exact link already
	 * exists, so repeated calls leave a single relation. childDataset must be non-null, because
	 * its type and UID are read.
	 */
	@Override
	public void createOrUpdateAuxRelation(IPdmSession session, IPdmModelObject parentRevision,
			IPdmModelObject childDataset, String auxRelationType) throws PdmException {
		final String functionName = "TcUSystem.createOrUpdateAuxRelation";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (!isProxyOrNull(childDataset) || !isProxyOrNull(parentRevision)) {
            	throw new PdmException("Internal Error: document or parentRevision is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
            }
			boolean found = false;
			// Uses this class's expandRelation, so a failure carries its retry diagnostics. Only
			// secondaries of the child's own type are fetched.
			IPdmModelObject[][] secondaryObjects = expandRelation(session, new IPdmModelObject[] { parentRevision }, 
					new String[] { auxRelationType }, new String[] { childDataset.getType() });
			IPdmModelObject[] datasets = secondaryObjects[0];
			if (datasets != null) { 
				String datamodelUID = childDataset.getUid();
				for (IPdmModelObject dataset : datasets) {
					// Objects are matched by UID string rather than by proxy identity.
					if (datamodelUID.equals(dataset.getUid())) {
						found = true;
						break;
					}
				}
			}
			if (!found) {
				// A null relation from createRelation is not treated as an error; it only skips
				// the debug line.
				IPdmModelObject relation = createRelation(session, parentRevision, childDataset, auxRelationType);
				if (relation != null) {
					log.debug("added relation between " + parentRevision + " and " + childDataset + " with type " + auxRelationType);
				}
			} else {
				log.debug("found existing relation between " + parentRevision + " and " + childDataset + " with type " + auxRelationType);
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	@Override
	public void processAuxRelation(IPdmSession session, IPdmModelObject document, IPdmModelObject revision,
			String secondaryType, String intermediateType) throws PdmException {
		final String functionName = "TcUSystem.processAuxRelation";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (!isProxyOrNull(document) || !isProxyOrNull(revision)) {
            	throw new PdmException("Internal Error: document or revision is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
            }
			
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	@Override
	public void removeNonExistingAuxDocuments(IPdmSession session, Map<String, Object[]> existingDocuments,
			IPdmModelObject rootFile) throws PdmException {
		final String functionName = "TcUSystem.removeNonExistingAuxDocuments";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Reads back the part number written by setDocumentAuxProperties, using the same reference
	 * type, form type and attribute. Null is returned when compatibility is off, aux forms are
	 * disabled, or no form exists.
	 */
	@Override
	public String getAuxPartNumberFromDocument(IPdmSession session, IPdmModelObject document, PdmDocument additionalXmlInfo)
			throws PdmException {
		final String functionName = "TcUSystem.getAuxPartNumberFromDocument";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (!isProxyOrNull(document)) {
            	throw new PdmException("Internal Error: document or revision is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
            }
			CMIRIICompatibilityInfo info = Settings.get().getTeamcenter().getCMIRIICompatibility();
			if (info == null || !info.isEnabled()) {
				return null;
			}
			// Aux forms count as disabled only when the flag is explicitly false; null counts as
			// enabled, matching setDocumentAuxProperties.
			if (info.isHandleAuxForms() != null && !info.isHandleAuxForms()) {
				return null;
			}
			final String refType = "CMIAuxFileInfo";
			final String datatype = "CMI2AuxFileInfoForm";
			final String partNumberAttribute = "cmi2_catia_partnumber";
			
			ModelObjectProxy[] datasetFiles = TcUStructureUtil.getNamedReferencesByType((Session)session, 
					(ModelObjectProxy)document, refType, datatype);
			if (datasetFiles == null || datasetFiles.length <=0 || datasetFiles[0] == null) {
				return null;
			} else {
				// The attribute is loaded explicitly before the read, as getPartFromRevision does
				// for items_tag.
				TcUPropertyUtil.loadProperty((Session)session, datasetFiles[0], partNumberAttribute);
				return TcUPropertyUtil.getPropertyStringValue((Session)session, datasetFiles[0], partNumberAttribute);
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	@Override
	public Map<String, IPdmModelObject> expandAuxDocuments(IPdmSession session, PdmPartRevision revision,
			PdmDocument document, IPdmModelObject mainDocument) throws PdmException {
		final String functionName = "TcUSystem.getAuxPartNumberFromDocument";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (!isProxyOrNull(mainDocument)) {
            	throw new PdmException("Internal Error: mainDocument is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
            }
			Map<String, IPdmModelObject> result = null;
			return result;
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns the proxy for uid straight from the session's cache.
	 */
	@Override
	public IPdmModelObject getFolder(IPdmSession session, String uid) throws PdmException {
		final String functionName = "TcUSystem.getFolder";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			return ((Session) session).getCache().getModelObjectProxy(uid);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Imports the configuration through the product-configurator helper when that mode is in use,
	 * otherwise through the legacy TcUConfigurationUtil; both receive the same arguments.
	 */
	@Override
	public IPdmModelObject[] importConfiguration(IPdmSession session, Configuration cfg, String modelItemRevisionId,
			List<String> cfgNames) throws PdmException {
		final String functionName = "TcUSystem.importConfiguration";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (TcUUtil.isProductConfiguratorUsed()) {
				return TcUProductConfigurationUtil.importConfiguration((Session)session, cfg, modelItemRevisionId, cfgNames);
			}
			return TcUConfigurationUtil.importConfiguration((Session)session, cfg, modelItemRevisionId, cfgNames);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Same two-way choice for effectivities; the occurrences and the three maps are passed on
	 * unchanged.
	 */
	@Override
	public void updateEffectivities(IPdmSession session, List<IPdmModelObject> occurrences,
			Map<String, XpdmXmlVariant[]> jsonMap, Map<String, String> dataMap, Map<String, EvolutionDateCondition[]> conditionMap)
			throws PdmException {
		final String functionName = "TcUSystem.updateEffectivities";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (TcUUtil.isProductConfiguratorUsed()) {
				TcUProductConfigurationUtil.updateEffectivities(
						(Session)session, occurrences, jsonMap, dataMap, conditionMap);
			} else {
				TcUConfigurationUtil.updateEffectivities(
						(Session)session, occurrences, jsonMap, dataMap, conditionMap);
			}
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Resolves a configuration object by mapping name. Each ModelMapping in the PDM configuration
	 * whose name equals cfgName supplies an item id, a revision and a rule UID, and the first
	 * mapping that yields a non-null object wins. A null cfgName skips all mappings.
	 */
	@Override
	public IPdmModelObject getConfigurationObject(IPdmSession session, String cfgItemId, String cfgName)
			throws PdmException {
		final String functionName = "TcUSystem.getConfigurationObject";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			// In this method the configuration import settings decide the mode, by passing their
			// configuration type to isProductConfiguratorUsed. Other methods use the no-argument
			// check.
			Teamcenter tc = Settings.get().getTeamcenter();
			Teamcenter.ConfigurationImport ci = tc.getConfigurationImport();
			
			Pdm pdm = Settings.get().getPdm();
			Pdm.Configuration cfg = pdm.getConfiguration();
			
			if (cfg != null) {
				List<Pdm.Configuration.ModelMapping> modelMappingList = cfg.getModelMapping();
				for (Pdm.Configuration.ModelMapping mapping : modelMappingList) {
					if (mapping != null) {
						if (cfgName != null) {
							String cfgNameFromConfig = mapping.getName();
							if (cfgName.equals(cfgNameFromConfig)) {
								String cfgItemIdFromConfig = mapping.getItemId();
								String cfgRevFromConfig = mapping.getRevision();
								String sourceCfgId = mapping.getRevisionRuleUid();
								// The configuration type of the import settings chooses the kind.
								ModelObjectProxy result = TcUUtil.isProductConfiguratorUsed(ci.getConfigurationType())
										? TcUProductConfigurationUtil.getOrCreateConfigurationObject((Session)session, ci,
												cfgItemIdFromConfig, cfgRevFromConfig, sourceCfgId, cfgName, null, false)
										: TcUConfigurationUtil.getConfigurationObject(
										(Session)session, ci, cfgItemIdFromConfig, cfgRevFromConfig, 
										sourceCfgId, cfgName, null);
								// A null result does not stop the search; a later mapping with the
								// same name may still yield an object.
								if (result != null) {
									return result;
								}
							}
						}
					}
				}
			}
			// No mapping gave an object: with the product configurator the configuration object
			// of the given item id is returned.
			if (TcUUtil.isProductConfiguratorUsed(ci.getConfigurationType())) {
				// The fallback uses cfgItemId with an empty revision and rule UID. In legacy mode
				// the method returns null instead.
				return TcUProductConfigurationUtil.getOrCreateConfigurationObject((Session)session, ci, cfgItemId, "", "", cfgName, null, false);
			}
			return null;
			
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	@Override
	public boolean isRevisionValid(IPdmSession session, String revision, String pattern) throws PdmException {
		throw new NotImplementedException("isRevisionValid not yet implemented for Teamcenter");
	}

	/**
	 * Returns the variant formulas of an occurrence. In legacy mode the chain is occurrence,
	 * variant_condition, its expressions, then each expression's formula, with each level loaded
	 * before it is read.
	 */
	@Override
	public String[] getOccurrenceConfiguration(IPdmSession session, IPdmModelObject occurrence, String mappingName) throws PdmException {
		final String functionName = "TcUSystem.getOccurrenceConfiguration";
		Tasklogger.startFunction(functionName);
		try {
			List<String> expressList = new ArrayList<String>();
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (!isProxyOrNull(occurrence)) {
            	throw new PdmException("Internal Error: occurrence is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
            }
			// With the product configurator, the mapping name itself is the single variant
			// formula, and the object is not queried. A null or empty name gives an empty array.
			if (TcUUtil.isProductConfiguratorUsed()) {
				if (StringUtil.isNullOrEmpty(mappingName)) {
					return new String[0];
				}
				log.debug("found Variant formula: \"" + mappingName + "\" for occurrence " + occurrence);
				return new String[] { mappingName };
			}
			// Each reference is loaded before reading, and the formula values of all expressions
			// are loaded in one call before the loop.
			TcUPropertyUtil.loadProperties((Session)session, (ModelObjectProxy)occurrence, "variant_condition");
			ModelObjectProxy varCond = TcUPropertyUtil.getPropertyModelObjectValue((Session)session, (ModelObjectProxy)occurrence, "variant_condition");
			log.debug("Variant Condition: " + varCond);
			// An occurrence without a variant condition yields an empty array.
			if (varCond != null) {
				TcUPropertyUtil.loadProperties((Session)session, varCond, "expressions");
				ModelObjectProxy[] expressions = TcUPropertyUtil.getPropertyModelObjectArrayValue((Session)session, varCond, "expressions");
				if (expressions != null && expressions.length > 0) {
					TcUPropertyUtil.loadProperties((Session)session, expressions, "formula");
					for (ModelObjectProxy p : expressions) {
						log.debug("expression: " + p);
						String formula = TcUPropertyUtil.getPropertyStringValue((Session)session, p, "formula");
						log.debug("formula: " + formula);
						// Formulas are appended in expression order; a null formula is appended as
						// null.
						expressList.add(formula); 
					}
				}
			}
			log.debug("found " + expressList.size() + " formulas for " + occurrence);
			return expressList.toArray(new String[expressList.size()]);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Turns at most one formula into EffectivityExpressionData. Null or empty input, or a single
	 * empty formula, gives the default-constructed data; two or more strings make the call fail.
	 */
	@Override
	public EffectivityExpressionData getEffectivityExpressionForOccConfig(IPdmSession session,
			String[] occConf) throws PdmException {
		final String functionName = "TcUSystem.getEffectivityExpressionForOccConfig";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			EffectivityExpressionData data = new EffectivityExpressionData();
			if (occConf != null && occConf.length == 1) {
				String formula = occConf[0];
				if (!StringUtil.isNullOrEmpty(formula)) {
					// VariantConditionFormulaParser builds the data from the single formula; in
					// product configurator mode, getOccurrenceConfiguration supplies exactly such
					// a one-element array.
					VariantConditionFormulaParser p = new VariantConditionFormulaParser();
					data = p.parse(formula);
				}
			} else if (occConf != null && occConf.length > 1) {
				// The message lists all strings through Arrays.toString, for example [a, b].
				throw new TcException("Found more than one occConf String, this is not supported: " + Arrays.toString(occConf));
			}
			return data;
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Unlike most methods, a null baseModel is rejected explicitly. Product configurator mode asks
	 * its helper; legacy mode reads the has_variants boolean.
	 */
	@Override
	public boolean hasConfigurationData(IPdmSession session, IPdmModelObject baseModel) throws PdmException {
		final String functionName = "TcUSystem.hasConfigurationData";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (!isProxyOrNull(baseModel) || baseModel == null) {
            	throw new PdmException("Internal Error: document or revision is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
            }
			if (TcUUtil.isProductConfiguratorUsed()) {
				return TcUProductConfigurationUtil.hasConfigurationData((Session)session, (ModelObjectProxy)baseModel);
			}
			return TcUPropertyUtil.getPropertyBooleanValue((Session)session, (ModelObjectProxy)baseModel, "has_variants");
			
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns the option data of configItem as a map from names to value arrays, taken from the
	 * product configurator info or the legacy info depending on the mode. A null configItem is
	 * rejected.
	 */
	@Override
	public Map<String, String[]> getVariantData(IPdmSession session, IPdmModelObject configItem) throws PdmException {
		final String functionName = "TcUSystem.getVariantData";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (!isProxyOrNull(configItem) || configItem == null) {
            	throw new PdmException("Internal Error: configItem is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
            }
			if (TcUUtil.isProductConfiguratorUsed()) {
				return TcUProductConfigurationUtil.getOptionsFromProductConfiguratorInfo((Session)session, (ModelObjectProxy)configItem);
			}
			return TcUConfigurationUtil.getOptionsFromLegacyInfo((Session)session, (ModelObjectProxy)configItem);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Asks the session's cache to refresh the proxy; a null object is rejected.
	 */
	@Override
	public void refreshObject(IPdmSession session, IPdmModelObject pmo) throws PdmException {
		final String functionName = "TcUSystem.refreshObject";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (!isProxyOrNull(pmo) || pmo == null) {
            	throw new PdmException("Internal Error: pmo is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
            }
			((Session) session).getCache().refresh((ModelObjectProxy)pmo);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Lists the configurations attached to baseModel. This is either the product configurator's
	 * attached variant rules or, in legacy mode, the related VariantRule objects found by
	 * expanding with null relation names.
	 */
	@Override
	public IPdmModelObject[] getAttachedConfigurations(IPdmSession session, IPdmModelObject baseModel) throws PdmException {
		final String functionName = "TcUSystem.getAttachedConfigurations";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (!isProxyOrNull(baseModel) || baseModel == null) {
            	throw new PdmException("Internal Error: document or revision is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
            }
			if (TcUUtil.isProductConfiguratorUsed()) {
				return TcUProductConfigurationUtil.getAttachedVariantRules((Session)session, (ModelObjectProxy)baseModel);
			}
			IPdmModelObject[][] all = TcUStructureUtil.expandGRMRelation((Session) session, 
					new ModelObjectProxy[] { (ModelObjectProxy)baseModel }, null, "VariantRule");
			// Row 0 belongs to the only input object.
			return all[0];
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns the entries of a configuration object as parallel name, type and value lists. In
	 * legacy mode each string in contents is split on commas into assignments, and each assignment
	 * is split on " = ". A name of the form (type)name is split into its parts.
	 */
	@Override
	public PdmCfgValues getCfgObjectValues(IPdmSession session, IPdmModelObject cfgObject) throws PdmException {
		final String functionName = "TcUSystem.getAttachedCfgValues";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (!isProxyOrNull(cfgObject) || cfgObject == null) {
            	throw new PdmException("Internal Error: document or revision is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
            }
			if (TcUUtil.isProductConfiguratorUsed()) {
				return TcUProductConfigurationUtil.getVariantRuleValues((Session)session, (ModelObjectProxy)cfgObject);
			}
			List<String> entries = new ArrayList<>();
			List<String> types = new ArrayList<>();
			List<String> values = new ArrayList<>();
			String[] rules = TcUPropertyUtil.getPropertyStringArrayValue((Session) session, 
					(ModelObjectProxy)cfgObject, "contents");
			// A null contents array fails this loop and is wrapped as a PdmException.
			for (String r : rules) {
				// Example: "(Engine)Size = Large, Color = Red" splits into "(Engine)Size = Large"
				// and " Color = Red". The first yields type Engine, name Size, value Large. The
				// second yields an empty type, name " Color" with its leading space kept, and
				// value Red.
				String s1[] = r.split(",");
				if (s1 != null) {
					for (String s2 : s1) {
						// Pieces without " = " give one part and are skipped; when there is more
						// than one " = ", only the first two parts are used.
						String[] nv = s2.split(" = "); 
						if (nv != null && nv.length > 1) {
							String type = "";
							String name = nv[0];
							if (name.contains("(") && name.contains(")")) {
								// Splitting on either parenthesis turns "(Engine)Size" into ["",
								// "Engine", "Size"], so index 1 is the type and index 2 the name.
								// "(Engine)" alone splits into two parts, so the name keeps its
								// parentheses and the type stays empty.
								String[] array = name.split("[()]");
								if (array != null && array.length > 2) {
									type = array[1];
									name = array[2];
								}
							}
							String value = nv[1];
							entries.add(name);
							types.add(type);
							values.add(value);
						}
					}
				}
			}
			return new PdmCfgValues(entries, types, values);
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}
	
	/**
	 * Configuration type name without a session: the product configurator's variant rule type, or
	 * VariantRule in legacy mode.
	 */
	@Override
	public String getConfigurationType() {
		if (TcUUtil.isProductConfiguratorUsed()) {
			return TcUProductConfigurationUtil.getVariantRuleType();
		}
		return "VariantRule";
	}
	
	/**
	 * Finds configurations for cfgItemId by variant-rule query, passing the product configurator's
	 * rule type when that mode is on. A null result becomes an empty array, unlike findFolder,
	 * which returns null.
	 */
	@Override
	public IPdmModelObject[] findConfiguration(IPdmSession session, String cfgItemId) throws PdmException {
		final String functionName = "TcUSystem.findConfiguration";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			List<ModelObjectProxy> list = TcUUtil.isProductConfiguratorUsed()
					? TcUQueryUtil.findVariantRule((Session)session, cfgItemId, TcUProductConfigurationUtil.getVariantRuleType())
					: TcUQueryUtil.findVariantRule(
					(Session)session, cfgItemId);
			if (list == null) {
				return new IPdmModelObject[0];
			}
			IPdmModelObject[] result = new IPdmModelObject[list.size()];
			for (int i=0; i<list.size(); i++) {
				result[i] = list.get(i);
			}
			return result;
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Like the three service getters below, creates a new service bound to the session on every
	 * call; nothing is cached in this class.
	 */
	@Override
	public PdmQueryService getQueryService(IPdmSession session) throws PdmException {
		return new TcUQueryService(session);
	}

	/**
	 * Provides the PDM specific implementation of the structure resolution service.
	 * @param session the PDM session.
	 * @return the PDM specific implementation of the structure resolution service.
	 * @throws PdmException
	 */
	@Override
	public PdmStructureResolutionService getStructureResolutionService(IPdmSession session) throws PdmException {
		return new TcUStructureResolutionService(session);
	}

	/**
	 * Provides the PDM specific implementation of the creation service.
	 * @param session the PDM session.
	 * @return the PDM specific implementation of the creation service.
	 * @throws PdmException
	 */
	@Override
	public PdmCreationService getCreationService(IPdmSession session) throws PdmException {
		return new TcUCreationService(session);
	}

	/**
	 * Provides the PDM specific implementation of the project management service.
	 * @param session the PDM session.
	 * @return the PDM specific implementation of the project management service.
	 * @throws PdmException
	 */
	@Override
	public PdmProjectManagementService getProjectManagementService(IPdmSession session) throws PdmException {
		return new TcUProjectManagementService(session);
	}

	/**
	 * Provides the PDM specific implementation of the lifecycle service.
	 * @param session the PDM session.
	 * @return the PDM specific implementation of the lifecycle service.
	 * @throws PdmException
	 */
	@Override
	public PdmLifecycleService getLifecycleService(IPdmSession session) throws PdmException {
		return new TcULifecycleService(session);
	}

	/**
	 * Reads the owning user through getOwningUser, then that user's user_id in display form.
	 * Unlike most wrappers here, a non-PdmException failure keeps its cause when wrapped.
	 */
	@Override
	public String getOwningUserId(IPdmSession session, IPdmModelObject object) throws PdmException {
		final String functionName = "TcUSystem.getOwningUserId";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (!isProxyOrNull(object)) {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
			// First the owning user of the object, then the user_id of that user.
			IPdmModelObject user = getOwningUser(session, object);
			// A null owning user is passed on to the util as null.
			return TcUPropertyUtil.getPropertyDisplayableValue((Session)session, (ModelObjectProxy)user, "user_id");
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage(), e);
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Only product configurator mode validates; legacy mode always answers true without a server
	 * call.
	 */
	@Override
	public boolean validateVariantExpressionOnVariantRule(IPdmSession session, IPdmModelObject productRevision) throws PdmException {
		final String functionName = "TcUSystem.validateVariantExpressionOnVariantRule";
		Tasklogger.startFunction(functionName);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + 
		                Session.class.getCanonicalName());
		    }
			if (!isProxyOrNull(productRevision)) {
				throw new PdmException("Internal Error: model object is not instance of " + 
		                ModelObjectProxy.class.getCanonicalName());
			}
			if (TcUUtil.isProductConfiguratorUsed()) {
				return TcUProductConfigurationUtil.validateVariantExpressionOnVariantRule((Session) session, (ModelObjectProxy) productRevision);
			}
			return true;
		} catch (PdmException tce) {
			throw tce;
		} catch(Exception e) {
			throw new PdmException(functionName + " failed: " + e.getMessage());
		} finally {
			Tasklogger.endTcFunction(functionName);
		}
	}

	/**
	 * Returns the item_id of the configuration context, or null when no context is found or the
	 * product configurator is off. When a context is looked up, the session and object are cast
	 * without the instanceof checks used elsewhere, so callers must pass a Session and a
	 * ModelObjectProxy. No Tasklogger frame is opened.
	 */
	@Override
	public String getAttachedProductConfigurationContextObjectId(IPdmSession session, IPdmModelObject object) throws PdmException {
		final IPdmModelObject cfgContext = getAttachedProductConfigurationContextObject(session, object);
		String cfgContextId = null;
		if (cfgContext != null) {
			cfgContextId = TcUPropertyUtil.getPropertyStringValue((Session)session, (ModelObjectProxy)cfgContext, "item_id");
		}
		return cfgContextId;
	}

	/**
	 * Resolves the configuration context for an object by its type: a context itself, a context
	 * revision through items_tag, an item through its first Smc0HasVariantConfigContext link, or a
	 * revision through its item. Any other type gives null.
	 */
	@Override
	public IPdmModelObject getAttachedProductConfigurationContextObject(IPdmSession session, IPdmModelObject object) throws PdmException {
		IPdmModelObject cfgContext = null;
		// Without the product configurator, no context lookup is made and null is returned.
		if (TcUUtil.isProductConfiguratorUsed()) {
			final Session tcsession = (Session) session;
			final ModelObjectProxy proxy = (ModelObjectProxy) object;
			// The more specific configuration context types come first, so a context is returned
			// as itself.
			if (TcUTypeUtil.isTypeOf(tcsession, proxy, "Cfg0ConfContext")) {
				cfgContext = proxy;
			} else if (TcUTypeUtil.isTypeOf(tcsession, proxy, "Cfg0ConfContextRevision")) {
				// A context revision resolves to its owning context through items_tag.
				cfgContext = TcUPropertyUtil.getPropertyModelObjectValue(tcsession, proxy, "items_tag");
			} else if (TcUTypeUtil.isTypeOf(tcsession, proxy, "Item")) {
				// Items hold the context through the Smc0HasVariantConfigContext relation; the first
				// linked context is taken.
				final ModelObjectProxy[] linked = TcUPropertyUtil.getPropertyModelObjectArrayValue(tcsession, proxy, "Smc0HasVariantConfigContext");
				if (linked != null && linked.length > 0) {
					cfgContext = linked[0];
				}
			} else if (TcUTypeUtil.isTypeOf(tcsession, proxy, "ItemRevision")) {
				// A revision is first resolved to its item, which holds the context relation.
				final ModelObjectProxy item = TcUPropertyUtil.getPropertyModelObjectValue(tcsession, proxy, "items_tag");
				final ModelObjectProxy[] linked = TcUPropertyUtil.getPropertyModelObjectArrayValue(tcsession, item, "Smc0HasVariantConfigContext");
				if (linked != null && linked.length > 0) {
					cfgContext = linked[0];
				}
			}
		}
		return cfgContext;
	}
}
