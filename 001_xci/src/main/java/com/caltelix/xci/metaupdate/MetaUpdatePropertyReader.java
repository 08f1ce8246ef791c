/*
 * Collects, for one PDM revision object, pairs of values: each configured PDM property and its
 * counterpart attribute on the linked 3DX object, so the two sides can be compared or updated.
 * getMetaUpdateInfoFromPdm runs a fixed chain. It checks that the object is a revision and that
 * meta-update settings are enabled. It then finds the single XCI DB product row for the object's
 * UID and queries the 3DX reference by the type, name and revision stored in that row. Last, it
 * reads the configured attributes for the object's type. Each stage returns a small result with a
 * status and either a payload or a message, and the first non-OK status ends the chain with that
 * status and message. PDM and 3DX service sessions come from singleton managers and are released
 * in finally blocks.
 */
package com.caltelix.xci.metaupdate;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.connector.EnoviaServiceSessionManager;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Enovia;
import com.caltelix.xci.settings.general.MetaAttributeType;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.xmlservlet.handler.GetItemRevisionProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MetaUpdatePropertyReader {
    private static final Logger LOG = LogManager.getLogger(MetaUpdatePropertyReader.class);

    //region attribute constants
    public static final String ATTR_KEY_PDM_NAME = "pdmName";
    /**
     * These key names mirror the six fields of MetaUpdatePropertyInfo.
     */
    public static final String ATTR_KEY_PDM_DISPLAY_NAME = "pdmDisplayName";
    public static final String ATTR_KEY_PDM_VALUE = "pdmValue";
    public static final String ATTR_KEY_V6_NAME = "v6Name";
    public static final String ATTR_KEY_V6_DISPLAY_NAME = "v6DisplayName";
    public static final String ATTR_KEY_V6_VALUE = "v6Value";
    //endregion

    //region private attributes
    private final IPdmModelObject mop;
    //endregion

    //region constructors
    public MetaUpdatePropertyReader(String pdmObjectId) {
        // The session is only used to turn the id into a proxy and is released before the
        // constructor returns. The proxy therefore outlives the session that produced it, and
        // getMetaUpdateInfoFromPdm opens a fresh one. If getting the session or the proxy throws,
        // the exception leaves the constructor. A failed release is only logged.
        IPdmSession pdmServiceSession = null;
        try {
            pdmServiceSession = PdmServiceSessionManager.getInstance().getServiceSession();
            mop = pdmServiceSession.getModelObjectProxy(pdmObjectId);
        }
        finally {
            if (pdmServiceSession != null)
                try {
                    PdmServiceSessionManager.getInstance().releaseServiceSession();
                } catch (Exception e) {
                    LOG.error("Error while releasing PDM service session: " + e.getMessage());
                }
        }
    }

    /**
     * Takes an existing proxy directly and opens no session.
     */
    public MetaUpdatePropertyReader(IPdmModelObject mop) {
        this.mop = mop;
    }
    //endregion

    //region public members
    public MetaUpdatePropertyReaderResult getMetaUpdateInfoFromPdm() {
        // Both handles start as null so the finally block releases only what was actually
        // acquired. Any exception thrown in the chain becomes a KO_GENERAL result instead of
        // propagating, including the RuntimeException that get3DXObjectForXCIDBInfo wraps around
        // EnoviaException.
        IPdmSession pdmServiceSession = null;
        Connector dsConnector = null;
        try {
            pdmServiceSession = PdmServiceSessionManager.getInstance().getServiceSession();
            // If getting the 3DX connector throws, the PDM session taken on the line above is
            // still released in finally.
            dsConnector = EnoviaServiceSessionManager.getInstance().getServiceConnector();

            // The revision check runs before the settings check, so a non-revision object reports
            // KO_PDM_OBJECT_NOT_REVISION even when meta-update is disabled.
            if (!PdmSystem.getInstance().isRevisionType(pdmServiceSession, mop)) {
                String msg = "Object " + mop + " is not a revision object.";
                LOG.error(msg);
                return new MetaUpdatePropertyReaderResult(MetaUpdatePropertyReaderStatus.KO_PDM_OBJECT_NOT_REVISION, msg);
            }

            // A missing Pdm section is treated the same as a missing or disabled MetaUpdate
            // section.
            Pdm.MetaUpdate metaUpdateSettings = Settings.general().getPdm() != null ? Settings.general().getPdm().getMetaUpdate() : null;
            if (metaUpdateSettings == null || !metaUpdateSettings.isEnabled()) {
                String msg = "Property update not configured or disabled. Check XCI settings.";
                LOG.error(msg);
                return new MetaUpdatePropertyReaderResult(MetaUpdatePropertyReaderStatus.KO_CONFIGURATION_ERROR, msg);
            }

            // get mapped XCI DB information for MOP to find 3DX object
            IsMappedResult dbMappingResult = isMappedTo3DX();
            // On failure dbInfo is null, so the chain must stop here rather than pass it on.
            if (dbMappingResult.state != MetaUpdatePropertyReaderStatus.OK)
                return new MetaUpdatePropertyReaderResult(dbMappingResult.state, dbMappingResult.message);

            // get corresponding 3DX dsObject of MOP
            Get3DXResult get3DXResult = get3DXObjectForXCIDBInfo(dsConnector, dbMappingResult.dbInfo);
            // On failure enoObject is null, and its getType call below would throw.
            if (get3DXResult.state != MetaUpdatePropertyReaderStatus.OK)
                return new MetaUpdatePropertyReaderResult(get3DXResult.state, get3DXResult.message);

            // get mapping dictionary for 3dxAttributes to "display" attributes (for Logging and error messages)
            Map<String, String> attributeMapDisplay = read3dxAttributeDisplayMapForType(get3DXResult.enoObject.getType());

            // get properties to update
            String pdmType = mop.getType();
            List<Pdm.MetaUpdate.MetaObject> metaObjectList = metaUpdateSettings.getMetaObject();
            List<MetaUpdatePropertyInfo> propertiesInfo = new ArrayList<>();
            // Only the first settings entry whose type equals the PDM type is used, because of the
            // break at the end of the loop body; later entries with the same type are ignored. If
            // no entry matches, the result is OK with an empty list.
            for (Pdm.MetaUpdate.MetaObject metaObject : metaObjectList) {
                if (!pdmType.equals(metaObject.getType()))
                    continue;

                List<MetaAttributeType> attributes = metaObject.getMetaAttribute();
                propertiesInfo.addAll(readConfiguredAttributes(attributes, pdmServiceSession, mop, get3DXResult.enoObject, attributeMapDisplay));

                List<Pdm.MetaUpdate.MetaObject.MetaFormAttributes> metaFormAttributesList = metaObject.getMetaFormAttributes();
                for (Pdm.MetaUpdate.MetaObject.MetaFormAttributes metaFormAttributes : metaFormAttributesList) {
                    // Form attributes are read only when the related data object exists. Their
                    // values are read from that data object (pdmData).
                    Object pdmData = PdmSystem.getInstance().getDataObject(pdmServiceSession, mop, metaFormAttributes.getRelationname(), metaFormAttributes.getFormtype());
                    // When the related data object is absent, that form's attributes are skipped
                    // without any status or message. A found data object is cast to
                    // IPdmModelObject so it can be read the same way as the revision itself.
                    if (pdmData != null)
                        propertiesInfo.addAll(readConfiguredAttributes(metaFormAttributes.getMetaAttribute(), pdmServiceSession, (IPdmModelObject) pdmData, get3DXResult.enoObject, attributeMapDisplay));
                }

                break;
            }

            // The message is empty on success, and the list keeps settings order: direct
            // attributes first, then each form's attributes.
            return new MetaUpdatePropertyReaderResult(MetaUpdatePropertyReaderStatus.OK, propertiesInfo);
        }
        catch (Exception e) {
            String msg = "retrieving properties to update failed: " + e.getMessage();
            LOG.error(msg, e);
            return new MetaUpdatePropertyReaderResult(MetaUpdatePropertyReaderStatus.KO_GENERAL, msg);
        }
        finally {
            // Each release has its own try, so a failure releasing the PDM session does not skip
            // the 3DX release. Neither failure replaces the result already chosen.
            if (pdmServiceSession != null)
                try {
                    PdmServiceSessionManager.getInstance().releaseServiceSession();
                } catch (Exception e) {
                    LOG.error("Error while releasing PDM service session: " + e.getMessage(), e);
                }

            if (dsConnector != null)
                try {
                    EnoviaServiceSessionManager.getInstance().releaseServiceSession();
                } catch (Exception e) {
                    LOG.error("Error while releasing 3DX service session: " + e.getMessage(), e);
                }
        }
    }
    //endregion

    //region private members
    private Map<String, String> read3dxAttributeDisplayMapForType(String dsType) {
        // get dictionary of 3DX attribute names to display names (used for error messages and logging - not needed for function)
        Map<String, String> attributeMapDisplay = new HashMap<>();
        // The display map is built in layers, and later puts win. Defaults come first, then the
        // general DisplayValue entries, then attribute names for the matching ProductObject type.
        // For example, if a DisplayValue maps "V_Name" to "Title" and a ProductObject for dsType
        // maps "V_Name" to "Part title", the lookup yields "Part title".
        Enovia.GetMetadataSettings getMetadataSettings = Settings.general().getEnovia() != null ? Settings.general().getEnovia().getGetMetadataSettings() : null;
        GetItemRevisionProperties.addDefaultDisplayProperties(attributeMapDisplay);
        if (getMetadataSettings != null && !getMetadataSettings.getDisplayValue().isEmpty()) {
            for (Enovia.GetMetadataSettings.DisplayValue displayValue : getMetadataSettings.getDisplayValue())
                attributeMapDisplay.put(displayValue.getAttributeName(), displayValue.getContent());
        }
        // With an empty or null dsType, only the defaults and the general display values apply.
        if (!StringUtil.isNullOrEmpty(dsType))
        {
            if (getMetadataSettings != null && !getMetadataSettings.getProductObject().isEmpty()) {
                for (Enovia.GetMetadataSettings.ProductObject productObject : getMetadataSettings.getProductObject()) {
                    // Entries with a null enoviaType never match. Several entries with the same
                    // type all apply, the last one winning for a shared attribute name.
                    if (productObject.getEnoviaType() != null && productObject.getEnoviaType().equals(dsType)) {
                        if (productObject.getAttributeName() != null && !productObject.getAttributeName().isEmpty()) {
                            for (Enovia.GetMetadataSettings.ProductObject.AttributeName attributeName : productObject.getAttributeName()) {
                                // An entry with empty content is skipped. A null display value is
                                // stored as is, and readConfiguredAttributes then falls back to
                                // the raw name.
                                if (!StringUtil.isNullOrEmpty(attributeName.getContent()))
                                    attributeMapDisplay.put(attributeName.getContent(), attributeName.getDisplay());
                            }
                        }
                    }
                }
            }
        }
        return attributeMapDisplay;
    }

    /**
     * Builds one info per configured attribute, in configuration order; a duplicated attribute
     * yields a duplicated entry. pdmObject is either the revision or a form data object, while
     * dsObject is always the mapped 3DX object. A PdmException propagates and the caller turns it
     * into KO_GENERAL.
     */
    private List<MetaUpdatePropertyInfo> readConfiguredAttributes(List<MetaAttributeType> attributes, IPdmSession pdmServiceSession, IPdmModelObject pdmObject, IEnoviaObject dsObject, Map<String, String> attributeMapDisplay) throws PdmException {
        List<MetaUpdatePropertyInfo> propertiesInfo = new ArrayList<>();
        for (MetaAttributeType metaAttribute : attributes) {
            String pdmName = metaAttribute.getName();
            // The PDM side uses the displayable value, whereas the 3DX side below takes getValue
            // as returned.
            String pdmValue = PdmSystem.getInstance().getPropertyDisplayableValue(pdmServiceSession, pdmObject, pdmName);
            String pdmDisplayName = PdmSystem.getInstance().getPropertyDisplayableName(pdmServiceSession, pdmObject, pdmName);
            // An empty PDM display name falls back to the internal name so messages always show
            // some label.
            if (StringUtil.isNullOrEmpty(pdmDisplayName)) pdmDisplayName = pdmName;

            String v6Name = metaAttribute.getV6Name();
            String v6Value = dsObject.getValue(v6Name);
            String v6DisplayName = attributeMapDisplay.get(v6Name);
            // For example, a v6Name of "V_description" that is absent from the map is shown as
            // "V_description".
            if (StringUtil.isNullOrEmpty(v6DisplayName)) v6DisplayName = v6Name;

            MetaUpdatePropertyInfo metaAttributeInfo = new MetaUpdatePropertyInfo(pdmName, pdmDisplayName, pdmValue, v6Name, v6DisplayName, v6Value);
            propertiesInfo.add(metaAttributeInfo);
        }
        return propertiesInfo;
    }

    /**
     * Looks up the product rows for this object's UID. One row means OK with that row, none means
     * KO_NOT_MAPPED, and more than one means KO_AMBIGUOUS_MAPPING. There is no catch, so a query
     * exception reaches getMetaUpdateInfoFromPdm; the transaction context is still released in
     * finally.
     */
    private IsMappedResult isMappedTo3DX() {
        TransactionContext ctx = null;
        try {
            // Ask DB to find DS Object by Part ID
            ctx = DBServiceConnection.getInstance().getServiceTransactionContext();
            // The query takes an array, so the single UID is wrapped in a one-element array.
            String[] pdmObjectIds = {mop.getUid()};
            Product.ProductData[] dbInfos = ctx.getAdapter().getProduct().getByItemRevOBID(pdmObjectIds);
            // validate query result
            if (dbInfos == null || dbInfos.length == 0 || dbInfos[0] == null) {
                // A null first row counts as not mapped even when more rows follow, because this
                // test runs before the length test.
                String msg = "object " + mop + " not mapped to 3DEXPERIENCE";
                LOG.error(msg);
                return new IsMappedResult(MetaUpdatePropertyReaderStatus.KO_NOT_MAPPED, msg);
            }
            else if (dbInfos.length > 1) {
                // shouldn't happen with 1:1 mapping between DS Rev objects
                List<String> tnrList = new ArrayList<>();
                // Each row is rendered as "[type , externalID , revision]". For example, two rows
                // give "[T , N , A], [T , N , B]".
                for (Product.ProductData data : dbInfos)
                    tnrList.add("[" + String.join(" , ", data.v6Type, data.v6ExternalID, data.v6RevisionName) + "]");
                String msg = "more than one 3DEXPERIENCE revision mapped for PDM revision: " + String.join(", ", tnrList);
                LOG.error(msg);
                return new IsMappedResult(MetaUpdatePropertyReaderStatus.KO_AMBIGUOUS_MAPPING, msg);
            }

            return new IsMappedResult(MetaUpdatePropertyReaderStatus.OK, dbInfos[0]);
        } finally {
            if (ctx != null) {
                try{
                    DBServiceConnection.getInstance().releaseServiceTransactionContext();
                }
                catch (Exception e){
                    LOG.error("Error while releasing database service session: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Type, external id and revision name must all be non-empty before querying, otherwise the
     * result is KO_INCOMPLETE_MAPPING. No returned id, or a null first id, means KO_NOT_FOUND_3DX.
     * Otherwise the business object is loaded for the first id only.
     */
    private Get3DXResult get3DXObjectForXCIDBInfo(Connector dsConnector, Product.ProductData dbInfo) {
        try {
            if (StringUtil.isNullOrEmpty(dbInfo.v6Type) || StringUtil.isNullOrEmpty(dbInfo.v6ExternalID) || StringUtil.isNullOrEmpty(dbInfo.v6RevisionName)) {
                String msg = "cannot find 3DEXPERIENCE object due to missing TNR information: " +
                        "type [" + dbInfo.v6Type + "] " +
                        "name [" + dbInfo.v6ExternalID + "] " +
                        "revision [" + dbInfo.v6RevisionName + "]";
                LOG.error(msg);
                return new Get3DXResult(MetaUpdatePropertyReaderStatus.KO_INCOMPLETE_MAPPING, msg);
            }
            String[] objectIds = dsConnector.vpmReferenceQuery(dbInfo.v6Type, dbInfo.v6ExternalID, dbInfo.v6RevisionName, null, (short)1);
            if (objectIds == null || objectIds.length == 0 || objectIds[0] == null) {
                String msg = "3DEXPERIENCE object not found for " +
                        "[" + dbInfo.v6Type + "]" +
                        "[" + dbInfo.v6ExternalID + "]" +
                        "[" + dbInfo.v6RevisionName + "]";
                LOG.error(msg);
                return new Get3DXResult(MetaUpdatePropertyReaderStatus.KO_NOT_FOUND_3DX, msg);
            }

            // get information from DS object
            IEnoviaObject dsObject = dsConnector.getBusinessObject(objectIds[0]);
            return new Get3DXResult(MetaUpdatePropertyReaderStatus.OK, dsObject);
        } catch (EnoviaException e) {
            // The exception is wrapped as unchecked so the method needs no throws clause. The
            // caller's catch then reports it as KO_GENERAL.
            throw new RuntimeException(e);
        }
    }
    //endregion

    //region sub-class definitions
    public class MetaUpdatePropertyInfo {
        /**
         * Being a non-static inner class, each instance holds a reference to the reader that
         * created it. The pdm fields describe the PDM property and the v6 fields describe the
         * matching 3DX attribute.
         */
        public final String pdmName;
        public final String pdmDisplayName;
        public final String pdmValue;
        public final String v6Name;
        public final String v6DisplayName;
        public final String v6Value;

        public MetaUpdatePropertyInfo(String pdmName, String pdmDisplayName, String pdmValue, String v6Name, String v6DisplayName, String v6Value) {
            this.pdmName = pdmName;
            this.pdmDisplayName = pdmDisplayName;
            this.pdmValue = pdmValue;
            this.v6Name = v6Name;
            this.v6DisplayName = v6DisplayName;
            this.v6Value = v6Value;
        }
    }

    /**
     * OK is the only success value; each KO value names the stage of getMetaUpdateInfoFromPdm that
     * stopped the chain.
     */
    public enum MetaUpdatePropertyReaderStatus {
        OK,
        KO_GENERAL,
        KO_CONFIGURATION_ERROR,
        KO_NOT_MAPPED,
        KO_AMBIGUOUS_MAPPING,
        KO_INCOMPLETE_MAPPING,
        KO_NOT_FOUND_3DX,
        KO_PDM_OBJECT_NOT_REVISION
    }

    /**
     * The failure constructor guarantees a non-null message and an empty, non-null list. The
     * success constructor sets an empty message and keeps the list it is given.
     */
    public class MetaUpdatePropertyReaderResult {
        public final MetaUpdatePropertyReaderStatus state;
        public final String message;
        public final List<MetaUpdatePropertyInfo> propertiesInfo;

        public MetaUpdatePropertyReaderResult(MetaUpdatePropertyReaderStatus state, String message) {
            this.state = state;
            this.message = message != null ? message : "";
            this.propertiesInfo = new ArrayList<>();
        }

        public MetaUpdatePropertyReaderResult(MetaUpdatePropertyReaderStatus state, List<MetaUpdatePropertyInfo> propertiesInfo) {
            this.state = state;
            this.message = "";
            this.propertiesInfo = propertiesInfo;
        }
    }

    /**
     * dbInfo is set only through the payload constructor, which isMappedTo3DX uses only with OK;
     * failure results carry a message and a null dbInfo.
     */
    private class IsMappedResult {
        private final MetaUpdatePropertyReaderStatus state;
        private final String message;
        private final Product.ProductData dbInfo;

        private IsMappedResult(MetaUpdatePropertyReaderStatus state, Product.ProductData dbInfo) {
            this.state = state;
            this.message = "";
            this.dbInfo = dbInfo;
        }

        private IsMappedResult(MetaUpdatePropertyReaderStatus state, String message) {
            this.state = state;
            this.message = message;
            this.dbInfo = null;
        }
    }

    /**
     * enoObject is set only on OK. Failure results carry a message and a null object, mirroring
     * IsMappedResult.
     */
    private class Get3DXResult {
        private final MetaUpdatePropertyReaderStatus state;
        private final String message;
        private final IEnoviaObject enoObject;

        private Get3DXResult(MetaUpdatePropertyReaderStatus state, IEnoviaObject enoObject) {
            this.state = state;
            this.message = "";
            this.enoObject = enoObject;
        }

        private Get3DXResult(MetaUpdatePropertyReaderStatus state, String message) {
            this.state = state;
            this.message = message;
            this.enoObject = null;
        }
    }
    //endregion
}
