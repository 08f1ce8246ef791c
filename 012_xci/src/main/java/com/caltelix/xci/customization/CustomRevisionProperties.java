/*
 * Fills a caller's attribute map for one item revision from the XCI database. The product row
 * found by its item revision OBID supplies the V6 external ID, revision name, minor revision and
 * type, and the existence record linked by the row's V6 XID supplies an owner label. A service
 * transaction context is borrowed from DBServiceConnection and released in a finally block, so
 * every path after the ID check hands it back, including when no context was available.
 */
package com.caltelix.xci.customization;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Exist;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;

import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomRevisionProperties implements ICustomization {
    public static final String ATTRIBUTE_NAME_V6_TYPE = "V6_TYPE";
    public static final String ATTRIBUTE_NAME_V6_EXTERNAL_ID = "V6_EXTERNAL_ID";
    public static final String ATTRIBUTE_NAME_V6_REVISION_NAME = "V6_REVISION_NAME";
    public static final String ATTRIBUTE_NAME_V6_MINOR_REVISION = "V6_MINOR_REVISION";
    public static final String ATTRIBUTE_NAME_OWNER = "OWNER";

    private final static Logger LOG = LogManager.getLogger(CustomRevisionProperties.class);

    public CustomRevisionProperties() {
    }

    /**
     * By default we get the properties from the XCI DB
     */
    public void getRevisionProperties(final String id, final LinkedHashMap<String, String> properties) throws Exception {
        LOG.trace("getRevisionProperties start");
        LOG.info("retrieving properties for ["+id+"] from XCI DB");

        // A null or empty id leaves the map untouched; this return happens before the context is
        // requested, so there is nothing to release.
        if (StringUtil.isNullOrEmpty(id)) {
            return;
        }
        try {
            TransactionContext transactionContext = DBServiceConnection.getInstance().getServiceTransactionContext();
            if (transactionContext != null) {

                Product.ProductData[] result = transactionContext.getAdapter().getProduct().getByItemRevOBID(new String[]{id});
                // No matching product means no properties; with several matches only the first row
                // is used.
                if ((result == null) || (result.length < 1)) {
                    return;
                }
                if (result.length > 1) {
                    LOG.warn("found ["+result.length+"] results for ["+id+"] using first");
                }
                // Rows without a V6 XID add nothing, not even an owner.
                if (result[0].v6XID != null) {
                    LOG.debug("found: "+result[0].v6XID);
                    // The four V6 values are written only into an empty map, so entries the caller
                    // put in beforehand are never overwritten or mixed with database values; the
                    // owner below does not depend on this check.
                    if (properties.size() == 0) {
                        properties.put(ATTRIBUTE_NAME_V6_EXTERNAL_ID, result[0].v6ExternalID);
                        properties.put(ATTRIBUTE_NAME_V6_REVISION_NAME, result[0].v6RevisionName);
                        properties.put(ATTRIBUTE_NAME_V6_MINOR_REVISION, result[0].v6MinorRevision);
                        properties.put(ATTRIBUTE_NAME_V6_TYPE, result[0].v6Type);
                    }
                    final Exist.ExistData[] existDatas = transactionContext.getAdapter().getExist().get(new String[]{result[0].v6XID});
                    if (existDatas.length > 0) {
                        // Owner label: TDX gives "3DEXPERIENCE", PDM gives the name of the running
                        // PDM system or "PDM" for other systems, and any other owner gives a
                        // single space; with no existence record no owner is added.
                        if (existDatas[0].owner == Exist.Owner.TDX) {
                            properties.put(ATTRIBUTE_NAME_OWNER, "3DEXPERIENCE");
                        } else if (existDatas[0].owner == Exist.Owner.PDM) {
                            if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.ARAS) {
                                properties.put(ATTRIBUTE_NAME_OWNER, "Aras");
                            } else if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.CIMDB) {
                                properties.put(ATTRIBUTE_NAME_OWNER, "CIMDB");
                            } else if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.TEAMCENTER) {
                                properties.put(ATTRIBUTE_NAME_OWNER, "Teamcenter");
                            } else {
                                properties.put(ATTRIBUTE_NAME_OWNER, "PDM");
                            }
                        } else {
                            properties.put(ATTRIBUTE_NAME_OWNER, " ");
                        }
                    }
                }
            } else {
                LOG.error("Failed to retrieve service database connection");
            }
        } finally {
            // Runs on success, early return and exception alike, and also when
            // getServiceTransactionContext returned null.
            DBServiceConnection.getInstance().releaseServiceTransactionContext();
        }
    }

    @Override
    public String getCustomizationType() {
        // Fixed type key; getDescriptor prefixes it with DEFAULT_.
        return "CustomRevisionPropertiesHandler";
    }

    @Override
    public String getDescriptor() {
        return "DEFAULT_" + getCustomizationType();
    }

}
