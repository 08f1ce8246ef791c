package com.caltelix.xci.customization;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.settings.general.XCISettings;
import com.caltelix.xci.xpdmxml.Fastener;
import com.caltelix.xci.xpdmxml.FastenerInst;
import com.caltelix.xci.xpdmxml.Product;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomPartType implements ICustomization {

    private final static Logger LOG = LogManager.getLogger(CustomPartType.class);
    private final XCISettings xciSettings;
    private final ISystemImplementation.SystemType sPDMType;

    public CustomPartType () {
        this.xciSettings = Settings.general();
        this.sPDMType = PdmSystem.getInstance().getType();
    }

    @Override
    public final String getCustomizationType() {
        return "CustomItemTypeHandler";
    }

    @Override
    public String getDescriptor() {
        return "DEFAULT_" + getCustomizationType();
    }

    /**
     * This method is called with the name of the intended part type.
     * You can use the method to implement business rules on part type.
     * Based on product details like PLM element type, etc...
     * @param product
     * @return
     */
    public String getPartTypeForCreate(Product product) {
        // Returns the create type of the first enabled custom object whose mapping type matches
        // the product's and whose xname is "Product". If no entry qualifies, it falls back to the
        // CreatePartClass setting.
        String partType = null;
        // get "List of PDMType to List Of PLM Types mapping"
        Pdm.CustomAttributeMapping mpApp = null;
        if (xciSettings.getPdm() != null)
            mpApp = xciSettings.getPdm().getCustomAttributeMapping();
        if (mpApp != null && mpApp.isEnabled()) {
            List<Pdm.CustomAttributeMapping.CustomObject> listOfObject = mpApp.getCustomObject();
            if (listOfObject != null) {
                for(Pdm.CustomAttributeMapping.CustomObject customObject : listOfObject) {
                    String mappingType = customObject.getMappingtype();
                    String xname = customObject.getXname();
                    // An entry is skipped when its mapping type is empty or differs from the
                    // product's, or when its xname is not exactly "Product".
                    if (StringUtil.isNullOrEmpty(mappingType) ||
                            !mappingType.equals(product.getMappingType()) ||
                            !"Product".equals(xname)) {
                        continue;
                    }
                    partType = customObject.getType();
                    if (StringUtil.isNullOrEmpty(partType)) {
                        continue;
                    }

                    // An explicit create type always wins. Without one, only Teamcenter derives a
                    // type from the part type, and every other system skips the entry.
                    String pdmType = customObject.getCreateType();
                    if (StringUtil.isNullOrEmpty(pdmType)) {
                        if (!sPDMType.equals(ISystemImplementation.SystemType.TEAMCENTER)) {
                            continue;
                        } else {
                            // The search ignores case but the cut keeps the original casing, so
                            // "MyPartRevision" gives "MyPart". The last occurrence is used, so
                            // "RevisionRevision" gives "Revision".
                            int cutPos = partType.toLowerCase().lastIndexOf("revision");
                            if (cutPos == -1) {
                                continue;
                            }
                            pdmType = partType.substring(0, cutPos).trim();
                        }
                    }

                    LOG.debug("return type from CustomAttributeMapping Setting [" + pdmType + "]");
                    return pdmType;
                }
            }
        }

        // When Pdm settings are present, their CreatePartClass replaces "Item" even if that value
        // is null.
        partType = "Item";
        if (xciSettings.getPdm() != null)
            partType = xciSettings.getPdm().getCreatePartClass();

        LOG.debug("return type from CreatePartClass Setting [" + partType + "]");

        return partType;
    }

    /**
     * This method is called with the name of the intended part type.
     * You can use the method to implement business rules on item type part attributes.
     * Based on product details like PLM element type, etc...
     * @return
     */
    public ItemTypeCreateAttributes getItemTypeAttributesForCreate(String sPartItemType, String sPartItemID, String sPartItemRevision,
                                                                     String[] sAttributeNames, String[][] sAttributeValues) {
        return new ItemTypeCreateAttributes();
    }

    /**
     * An immutable holder of parallel arrays, where propValues[i] holds the values for
     * propNames[i]. The no-argument form gives empty arrays rather than nulls.
     */
    public static class ItemTypeCreateAttributes {
        public final String[] propNames;
        public final String[][] propValues;

        public ItemTypeCreateAttributes(String[] propNames, String[][] propValues) {
            this.propNames = propNames;
            this.propValues = propValues;
        }

        public ItemTypeCreateAttributes(){
            this.propNames = new String[0];
            this.propValues = new String[0][0];
        }
    }

    /**
     * This method returns the part type which is to be used when for example a flat structure is imported to
     * 3DEXPERIENCE and the associated parts should be created, but they have the same part number.
     *
     * <p>If part with same number already exists but contains different CAD-data, a Reuse becomes impossible. In
     * this scenario, a new part needs to be created which type can differ from the “normal” part type in the PLM system.
     *
     * @return
     */
    public String getReusePartTypeForCreate() {
        // Uses the same class as a normal create. The only difference from that path is that
        // custom mappings are not consulted.
        if (xciSettings.getPdm() != null)
            return xciSettings.getPdm().getCreatePartClass();
        else
            return "Item";
    }

    /**
     * Returns the item type for the creation of the part representing a fastener. The parameter
     * {@link FastenerInst} represents the fastener instance relation in the XPDMXML. The parameter {@link Fastener}
     * represents the fastener occurrence associated to the fastener instance.
     */
    public String getItemTypeForFastener(FastenerInst fastenerInst, Fastener fastener) {
        // Both arguments are ignored. The type comes only from settings, with "WeldPoint" used
        // when Pdm settings are absent.
        if (xciSettings.getPdm() != null)
            return xciSettings.getPdm().getCreateFastenerPartClass();
        else
            return "WeldPoint";
    }
}
