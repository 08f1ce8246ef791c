/*
 * Answers a request for an item revision's properties. It maps the TC_REV_OBID attribute to a
 * 3DEXPERIENCE object through the XCI database product table, then reads a configured or default
 * attribute list from that object through the connector. handle opens the connector and calls
 * getEnoviaProperties, which fills an ordered value map and a display-label map. handle then runs
 * the revision-properties customization on the values and writes each value to the response as an
 * attribute. The connector is closed in handle's finally block, and the database transaction
 * context is released in getEnoviaProperties' finally block.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.customization.CustomRevisionProperties;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaDefaults;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Enovia;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.Response;
import com.caltelix.xci.xmlservlet.XmlServletException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Get properties query.
 * <p>
 * Attributes:
 * <ul>
 *     <li>TC_REV_OBID: item revision OBID</li>
 * </ul>
 * <p>
 * Status:
 * <ul>
 *     <li>Messages: 0101090</li>
 *     <li>Errors  : 01090, 01091, 01092, 01100</li>
 * </ul>
 */
public class GetItemRevisionProperties implements IXmlServletRequestHandler {

    private static final String REQUEST_NAME = "GetItemRevisionProperties";
    private static final String ATTRIBUTE_NAME_TC_REV_OBID = "TC_REV_OBID";
    private static final Logger LOG = LogManager.getLogger(GetItemRevisionProperties.class);

    /**
     * @see com.caltelix.xci.xmlservlet.IXmlServletRequestHandler#handle(com.caltelix.xci.xmlservlet.Request)
     */
    @Override
    public void handle(Request request) throws XmlServletException {
        // A failed connector lookup leaves this null instead of aborting, so the login-failed
        // error is reported later and the finally block skips close().
        I3DXConnector connector = null;
        try {
            connector = request.getEnoviaConnector();
        } catch(Exception e) {
            // Fail later!
            LOG.error(e.getMessage());
        }
        Response response = request.getResponse();
        try {
            // 1. read all needed information
            String rev_obidStr = request.getAttribute(ATTRIBUTE_NAME_TC_REV_OBID);
            // The customization instance is fetched before the login check, so a failure here
            // lands in the outer catch even when the connector is missing.
            CustomRevisionProperties cust = Customization.get().getCustInstance(CustomRevisionProperties.class);
            // A LinkedHashMap keeps the order in which properties were read, so response
            // attributes appear in attribute-list order.
            LinkedHashMap<String, String> revProps = new LinkedHashMap<>();

            // 2. get properties
            Map<String, String> displayProperties = new HashMap<String, String>();
            // With no connector, the login-failed error is added to the response and logged.
            if (connector == null) {
                LOG.info("3DEXPERIENCE login failed!");
                response.addError(Message.ERR_01100_ENOVIA_LOGIN_FAILED);
            } else {
                try {
                    // A null result means "no error", not "found data": when there is no
                    // transaction context or no product row, revProps stays empty and the
                    // empty-map branch below reports ERR_01090 unless the customization adds
                    // entries.
                    Message err = getEnoviaProperties(connector, rev_obidStr, revProps, displayProperties);
                    if (err != null) {
                        response.addError(err);
                    } else {
                        // Invoke properties customization
                        cust.getRevisionProperties(rev_obidStr, revProps);

                        if (revProps.size() > 0) {
                            for (Map.Entry<String, String> entry : revProps.entrySet()) {
                                String displayEntry = displayProperties.get(entry.getKey());
                                // A blank or missing label falls back to the raw key. For example,
                                // "attribute[X.Y]" with no display entry is sent with
                                // "attribute[X.Y]" as its display name.
                                if (displayEntry == null || displayEntry.trim().length() == 0) {
                                    displayEntry = entry.getKey();
                                }
                                response.addAttribute(entry.getKey(), displayEntry, entry.getValue());
                            }
                            response.addMessage(Message.MSG_0101090_GET_ITEM_REVISION_PROPERTIES_OK);
                        } else {
                            response.addError(Message.ERR_01090_GET_ITEM_REVISION_PROPERTIES_FAILED);
                        }
                    }
                } catch (Exception e) {
                    LOG.warn("no properties available for [" + rev_obidStr + "]");
                }
            }
        } catch (Exception e) {
            LOG.warn("failed to execute", e);
        } finally {
            // Closing in finally releases the connector whether the lookup succeeded, returned an
            // error or threw.
            if(connector!=null) {
                try {
                    connector.close();
                } catch (Exception e) {
                    LOG.error("connector.doDisconnect failed: " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Fills revPropsMap with attribute values and displayMap with labels. It returns an error
     * Message only for a missing mapping (01091), a lookup that does not yield exactly one object
     * (01092) or a null connector (01100). Otherwise it returns null, including after a logged
     * exception.
     */
    private Message getEnoviaProperties(I3DXConnector connector, String revObjectIdStr, LinkedHashMap<String, String> revPropsMap, Map<String, String> displayMap) {
        LOG.info("Retrieving information from Enovia...");
        try {
            IEnoviaDefaults defaults = Connector.getDefaults();
            TransactionContext trnsctnCtx = DBServiceConnection.getInstance().getServiceTransactionContext();
            if(trnsctnCtx==null){
                LOG.error("No transaction context");
                return null;
            }
            Product prodTbl = trnsctnCtx.getAdapter().getProduct();
            // The lookup takes an array of OBIDs. Only element 0 of the result is used afterwards,
            // and extra matches are only logged.
            Product.ProductData[] prodTblData = prodTbl.getByItemRevOBID(new String[]{revObjectIdStr});
            if (prodTblData == null || prodTblData.length < 1) {
                return null;
            }
            if (prodTblData.length > 1) {
                LOG.warn("found [" + prodTblData.length + "] results for [" + revObjectIdStr + "] using first");
            }
            // v6XID serves as the marker that a mapping exists, although the query below uses
            // type, external ID and revision name.
            if (prodTblData[0] == null || prodTblData[0].v6XID == null) {
                LOG.error("No mapping info found in XCI DB");
                return Message.ERR_01091_GET_ITEM_REVISION_PROPERTIES_FAILED;
            }

            if (connector != null) {
                LOG.debug("found: " + prodTblData[0].v6XID);

                // 1. find the object in Enovia
                String[] objIds;
                // A non-blank v6Type selects the three-argument, type-qualified query. Otherwise
                // the object is searched by external ID and revision name only.
                if (prodTblData[0].v6Type != null
                        && prodTblData[0].v6Type.trim().length() != 0) {
                    objIds = connector.query(prodTblData[0].v6Type, prodTblData[0].v6ExternalID, prodTblData[0].v6RevisionName);
                } else {
                    objIds = connector.query(prodTblData[0].v6ExternalID, prodTblData[0].v6RevisionName);
                }

                // 2. read attributes
                if (objIds == null || objIds.length != 1) {
                    LOG.error("No info found in 3DEXPERIENCE");
                    return Message.ERR_01092_GET_ITEM_REVISION_PROPERTIES_FAILED;
                } else {
                    // The default attribute list applies unless a configured product object below
                    // matches the mapped type.
                    String[] defProps = defaults.getDesignDefaultObjectAttributes();
                    Enovia.GetMetadataSettings getMetadata = Settings.general().getEnovia() != null ? Settings.general().getEnovia().getGetMetadataSettings() : null;
                    // Built-in labels are used only when no display values are configured. When
                    // any are configured, they are the only source of labels apart from
                    // per-attribute display names.
                    if (getMetadata == null || getMetadata.getDisplayValue().isEmpty()) {
                        addDefaultDisplayProperties(displayMap);
                    }
                    if (getMetadata != null && !getMetadata.getDisplayValue().isEmpty()) {
                        for (Enovia.GetMetadataSettings.DisplayValue displayValue : getMetadata.getDisplayValue()) {
                            displayMap.put(displayValue.getAttributeName(), displayValue.getContent());
                        }
                    }
                    if (getMetadata != null && !getMetadata.getProductObject().isEmpty()) {
                        for (Enovia.GetMetadataSettings.ProductObject productObject : getMetadata.getProductObject()) {
                            // A product object applies only when its enoviaType equals the mapped
                            // v6Type exactly and it lists attributes. If several entries match,
                            // the last one's list is used.
                            if (productObject.getEnoviaType() != null
                                    && productObject.getEnoviaType().equals(prodTblData[0].v6Type)
                                    && productObject.getAttributeName() != null
                                    && !productObject.getAttributeName().isEmpty()){
                                // The configured list replaces the defaults. For example,
                                // attributes "name" (display "Part name") and "current" (no
                                // display) give defProps {"name","current"} and add only
                                // "name"→"Part name" to displayMap.
                                defProps = new String[productObject.getAttributeName().size()];
                                int count = 0;
                                for (Enovia.GetMetadataSettings.ProductObject.AttributeName enoviaAttr : productObject.getAttributeName()) {
                                    defProps[count] = enoviaAttr.getContent();
                                    String displayName = enoviaAttr.getDisplay();
                                    if (!StringUtil.isNullOrEmpty(displayName)) {
                                        displayMap.put(defProps[count], displayName);
                                    }
                                    count++;
                                }
                            }
                        }
                    }
                    // All requested attributes are fetched in one call, then copied in defProps
                    // order so the response follows the configured order.
                    IEnoviaObject enoviaObject = connector.getBusinessObject(objIds[0], defProps);
                    for (String prop : defProps) {
                        revPropsMap.put(prop, enoviaObject.getValue(prop));
                    }
                }
            } else {
                LOG.error("no connector");
                return Message.ERR_01100_ENOVIA_LOGIN_FAILED;
            }
        } catch (Exception e) {
            LOG.error("failed to get enovia attributes: " + e.getMessage(), e);
        } finally {
            // This runs on every exit, including the early returns above, so each call to
            // getServiceTransactionContext is paired with a release.
            DBServiceConnection.getInstance().releaseServiceTransactionContext();
            LOG.info("... finished retrieving information from Enovia: " + revPropsMap.size());
        }
        return null;
    }

    /**
     * Puts fixed labels for mapping columns and common business-object selectables. Each call
     * overwrites any existing labels for these keys.
     */
    public static void addDefaultDisplayProperties(Map<String, String> displayMap) {
        displayMap.put("OWNER","Location of control");
        displayMap.put("V6_EXTERNAL_ID","3DEXPERIENCE name");
        displayMap.put("V6_MINOR_REVISION","3DEXPERIENCE minor revision");
        displayMap.put("V6_REVISION_NAME","3DEXPERIENCE revision");
        displayMap.put("V6_TYPE","3DEXPERIENCE type");
        displayMap.put("id","ID");
        displayMap.put("type","Type");
        displayMap.put("name","Name");
        displayMap.put("revision","Revision");
        displayMap.put("vault","Vault");
        displayMap.put("policy","Policy");
        displayMap.put("current","State");
        displayMap.put("originated","Created");
        displayMap.put("modified","Modified");
        displayMap.put("owner","Owner");
        displayMap.put("organization","Organization");
        displayMap.put("project","Project");
        displayMap.put("majorrevision","Major Revision");
        displayMap.put("minorrevision","Minor Revision");
        displayMap.put("majororder","Major Order");
        displayMap.put("attribute[PLMEntity.PLM_ExternalID]","External ID");
        displayMap.put("attribute[PLMEntity.V_Name]","Title");
        displayMap.put("attribute[PLMEntity.V_description]","Description");
        displayMap.put("attribute[PLMReference.V_order]","Order");
        displayMap.put("attribute[PLMEntity.V_usage]","Usage");
        displayMap.put("attribute[PLMReference.V_VersionID]","Version ID");
        displayMap.put("attribute[PLMCoreRepReference.V_isOnceInstantiable]","isOnceInstantiable");
    }

    /**
     * Evaluates to "Request_GetItemRevisionProperties" and cannot be overridden because it is
     * final.
     */
    public final String getCustomizationType() {
        return "Request_" + REQUEST_NAME;
    }

    /**
     * Evaluates to "DEFAULT_Request_GetItemRevisionProperties" unless a subclass overrides this
     * method or the customization type.
     */
    public String getDescriptor() {
        return "DEFAULT_" + getCustomizationType();
    }

    /**
     * @see com.caltelix.xci.xmlservlet.IXmlServletRequestHandler#getRequestName()
     */
    @Override
    public String getRequestName() {
        return REQUEST_NAME;
    }
}
