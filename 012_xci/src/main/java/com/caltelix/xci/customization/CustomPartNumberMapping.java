/*
 * Maps part numbers between the PDM and 3DEXPERIENCE sides by wrapping them in a prefix and
 * postfix taken from the conversion settings. The mapping is chosen per PDM type, falling back to
 * the default mapping. get3DxExternalId resolves the 3DX external ID from stored product data
 * first, by the object's own ID and then by its family, and only falls back to the mapped part
 * number when neither yields an ID. Settings are read on every call, so no state is kept between
 * calls.
 */
package com.caltelix.xci.customization;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.MappingInfo;
import com.caltelix.xci.settings.general.XCISettings;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Default implementation for CustomPartNumberMapping.<br/>
 * This implementation reads the configuration for part numbers from the general conversion settings at runtime.
 */
public class CustomPartNumberMapping implements ICustomization {

    private static final Logger LOG = LogManager.getLogger(CustomPartNumberMapping.class);

    /**
     * returns the part number for 3DX depending on the specific object type
     * 
     * @param type PDM type used to select a type specific mapping
     * @param oldPartNumber part number to map
     * @return mapped part number, or the given one if the mapping is disabled
     */
    private String getPartNumberFor3DEXPERIENCE(final String type, final String oldPartNumber) {
        LOG.debug("getPartNumberFor3DEXPERIENCE: " + oldPartNumber);

        // Settings are fetched on each call rather than cached, so a change to the conversion
        // settings takes effect on the next mapping.
        final XCISettings xciSettings = Settings.general();
        final Conversion.PartNumberMapping partNumberMapping = xciSettings.getConversion().getPartNumberMapping();

        if (partNumberMapping != null && partNumberMapping.isEnabled()) {
            // use default PartNumber Mapping
            MappingInfo mappingInfo = partNumberMapping.getDefault();

            // An empty or null type keeps the default mapping. Otherwise the first type mapping
            // whose PDM type equals the given type wins, and any later duplicates are ignored.
            if (!StringUtil.isNullOrEmpty(type)) {
                final List<Conversion.PartNumberMapping.TypeMapping> mappings = partNumberMapping.getTypeMapping();
                if (mappings != null) {
                    for (final Conversion.PartNumberMapping.TypeMapping typeMapping : mappings) {
                        if (typeMapping.getTypePDM() != null && typeMapping.getTypePDM().equals(type)) {
                            mappingInfo = typeMapping.getMapping();
                            break;
                        }
                    }
                }
            }

            // A missing prefix or postfix counts as empty. For example, prefix "X-", no postfix
            // and part number "123" give "X-123".
            final String prefix = mappingInfo.getTo3DXPrefix() != null ? mappingInfo.getTo3DXPrefix() : "";
            final String postfix = mappingInfo.getTo3DXPostfix() != null ? mappingInfo.getTo3DXPostfix() : "";

            final String newPartNumber = prefix + oldPartNumber + postfix;

            LOG.debug("new part number: " + newPartNumber);

            return newPartNumber;
        }

        // When the mapping is absent or disabled, the part number passes through unchanged.
        return oldPartNumber;
    }

    public String getPartNumberForPDM(final String type, final String oldPartNumber, final Object obj) {
        LOG.debug("getPartNumberForPDM: " + oldPartNumber);

        final XCISettings xciSettings = Settings.general();

        final Conversion.PartNumberMapping partNumberMapping = xciSettings.getConversion().getPartNumberMapping();
        if (partNumberMapping != null && partNumberMapping.isEnabled()) {
            // use default PartNumber Mapping
            MappingInfo mappingInfo = partNumberMapping.getDefault();

            if (!StringUtil.isNullOrEmpty(type)) {
                final List<Conversion.PartNumberMapping.TypeMapping> mappings = partNumberMapping.getTypeMapping();
                if (mappings != null) {
                    for (final Conversion.PartNumberMapping.TypeMapping typeMapping : mappings) {
                        if (typeMapping.getTypePDM() != null && typeMapping.getTypePDM().equals(type)) {
                            mappingInfo = typeMapping.getMapping();
                            break;
                        }
                    }
                }
            }

            // Uses the same type selection as the 3DX direction but takes the ToPDM prefix and
            // postfix, so each direction can be configured independently.
            final String prefix = mappingInfo.getToPDMPrefix() != null ? mappingInfo.getToPDMPrefix() : "";
            final String postfix = mappingInfo.getToPDMPostfix() != null ? mappingInfo.getToPDMPostfix() : "";

            final String newPartNumber = prefix + oldPartNumber + postfix;

            LOG.debug("new part number: " + newPartNumber);

            return newPartNumber;
        }

        return oldPartNumber;
    }

    public String get3DxExternalId(final TransactionContext ctx, final String pdmId, final String familyPdmID,
        final String oldPartNumber, final String type) {
        LOG.debug("get3DxExternalId [{}] [{}] [{}] [{}]", pdmId, familyPdmID, oldPartNumber, type);

        final Product product = ctx.getAdapter().getProduct();

        String v6ExternalId = null;

        if (!StringUtil.isNullOrEmpty(pdmId)) {
            v6ExternalId = product.getV6ExternalIdFor(pdmId);
            LOG.debug("using V6 external ID [{}] for XID [{}]", v6ExternalId, pdmId);
        }

        // Reached when the PDM ID is empty or has no stored external ID. The ID is then taken from
        // the product's family.
        if (StringUtil.isNullOrEmpty(v6ExternalId)) {
            // take the external ID of the family member with the highest index
            final Product.ProductData productFamily[] = product.getByV6FamilyXid(familyPdmID);
            if (productFamily != null && productFamily.length > 0) {
                // Starting at -1 lets a member with index 0 qualify. The strict comparison keeps
                // the earlier member on equal indexes, and members without an external ID are
                // skipped. For example, indexes 0, 2, 1 with IDs "a", "", "c" yield "c".
                short maxIndex = -1;
                for (final Product.ProductData p : productFamily) {
                    if ((p.v6FamilyIndex > maxIndex) && !StringUtil.isNullOrEmpty(p.v6ExternalID)) {
                        maxIndex = p.v6FamilyIndex;
                        v6ExternalId = p.v6ExternalID;
                    }
                }
            }

            // This fallback applies only when neither the direct lookup nor the family lookup
            // produced an ID.
            if (StringUtil.isNullOrEmpty(v6ExternalId)) {
                // fall back to the mapped part number
                v6ExternalId = getPartNumberFor3DEXPERIENCE(type, oldPartNumber);
                LOG.debug("using custom PartNumber [{}]", v6ExternalId);
            }
        }

        LOG.debug("v6ExternalId [{}]", v6ExternalId);

        return v6ExternalId;
    }

    @Override
    public final String getCustomizationType() {
        return "CustomPartNumberMappingHandler";
    }

    @Override
    public String getDescriptor() {
        // With the final customization type, the descriptor is always
        // "DEFAULT_CustomPartNumberMappingHandler" unless a subclass overrides this method.
        return "DEFAULT_" + getCustomizationType();
    }
}
