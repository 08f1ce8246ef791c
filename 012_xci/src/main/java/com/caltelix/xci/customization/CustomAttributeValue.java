package com.caltelix.xci.customization;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.objmgr.ObjMgrObject;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.CustomAttributeDataType;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.settings.general.UnitConversion;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmInstObject;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handler for values of custom attributes during import and export.
 */
public class CustomAttributeValue implements ICustomization {
    /**
     * The core attribute mapping for a custom attribute.
     * @param coreAttrMapping the custom attribute to read the value from.
     * @param formAttrMapping the form holding the attribute, or null if the attribute is on the object itself.
     */
    public static record CustomCoreAttributeMapping(CustomAttributeType coreAttrMapping, Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes formAttrMapping) {
    }

    /**
     * Any data type whose name ends with this suffix is treated as a list type.
     */
    private static final Logger LOG           = LogManager.getLogger(CustomAttributeValue.class);

    private static final String LIST_SUFFIX   = "List";

    /**
     * Default constructor.
     */
    public CustomAttributeValue() {
    }

    /**
     * Checks if the type is a list type.
     * @param dataType the data type
     * @return isList true if the type is a list type
     */
    public boolean isListType(final String dataType) {
        // A null data type counts as a non-list type.
        if (dataType != null) {
            return dataType.endsWith(LIST_SUFFIX);
        }
        return false;
    }

    /**
     * Returns the value for import into PDM.
     * @param session the PDM session
     * @param object the object to which to set the custom attribute. This is the actual object on which to set the attribute
     * @param dataType the dataType of the custom attribute to set
     * @param value the value of the custom attribute to set
     * @param type the mapping to use
     * @return the value for PDM
     */
    public String[] getPdmImportValue(final IPdmSession session, final IPdmModelObject object, final String dataType, final String value, final CustomAttributeType type) {
        String[] result;

        // unit conversion required?
        if (StringUtil.isNullOrEmpty(type.getUnitConversionImport())) {
            result = getPdmImportValueAsStringArray(type.getXname(), type.getName(), dataType, value);
        }
        else {
            String conversionName = type.getUnitConversionImport();
            // The data type is not consulted on this path; convertUnitAttribute returns the input
            // unchanged if no conversion applies.
            result = new String[] {convertUnitAttribute(type.getXname(), value, conversionName)};
        }

        return result;
    }

    /**
     * Returns the value for import into PDM for instance attributes.
     * @param session the PDM session
     * @param instObject the inst object to access the quantification values for unit conversion
     * @param quantityType the quantity type of the instance attributes object
     * @param object the object to which to set the custom attribute. This is the actual object on which to set the attribute
     * @param dataType the dataType of the custom attribute to set
     * @param value the value of the custom attribute to set
     * @param type the mapping to use
     * @return the value for PDM
     */
    public String[] getPdmImportValueForInstanceAttribute(final IPdmSession session, final XpdmInstObject instObject, final IPdmModelObject quantityType, final IPdmModelObject object, final String dataType, final String value, final CustomAttributeType type) {
        // Same logic as getPdmImportValue; the instance object and quantity type are accepted but
        // not used here.
        String[] result;

        // unit conversion required?
        if (StringUtil.isNullOrEmpty(type.getUnitConversionImport())) {
            result = getPdmImportValueAsStringArray(type.getXname(), type.getName(), dataType, value);
        }
        else {
            String conversionName = type.getUnitConversionImport();
            result = new String[] {convertUnitAttribute(type.getXname(), value, conversionName)};
        }

        return result;
    }

    /**
     * Custom handling of import of attribute as string value. This specialized method is used to convert the dataType to xpdm compatible representation.
     * @param xname the xname
     * @param name the name of the custom attribute
     * @param dataType the dataType of the custom attribute to set
     * @param value the value of the custom attribute to set
     * @return the pdm compatible value as string array
     */
    protected String[] getPdmImportValueAsStringArray(final String xname, final String name, final String dataType, final String value) {
        String[] result = null;

        // A non-list type is checked only against scalar types, and a list type only against list
        // types, so a mismatched or unknown type ends as null.
        if (!isListType(dataType)) {
            if (CustomAttributeDataType.BOOLEAN.value().equals(dataType)
               || CustomAttributeDataType.STRING.value().equals(dataType)
               || CustomAttributeDataType.DOUBLE.value().equals(dataType)
               || CustomAttributeDataType.INTEGER.value().equals(dataType)
               || CustomAttributeDataType.POSITIVE_INTEGER.value().equals(dataType)) {
                result = new String[] { value };
            }
            else if (CustomAttributeDataType.DATE_TIME.value().equals(dataType)) {
                // use the original value, its handled by the settings of the attribute
                result = new String[] { value };
            }
        }
        else {
            // list type
            if (CustomAttributeDataType.BOOLEAN_LIST.value().equals(dataType)
               || CustomAttributeDataType.STRING_LIST.value().equals(dataType)
               || CustomAttributeDataType.DOUBLE_LIST.value().equals(dataType)
               || CustomAttributeDataType.INTEGER_LIST.value().equals(dataType)
               || CustomAttributeDataType.POSITIVE_INTEGER_LIST.value().equals(dataType)) {
                // A temporary ObjMgrObject is used only to split the serialized list value into
                // its elements through its slot-list parsing.
                ObjMgrObject dummyObject = new ObjMgrObject("convert");
                dummyObject.addSlot("CONVERT_SLOTLIST", value);
                // A boolean list is split here too.
                result = dummyObject.getSlotListValues("CONVERT_SLOTLIST");
            }
        }

        // Null tells callers that the type is not supported and the attribute is skipped; it is
        // logged, not thrown.
        if (result == null) {
            LOG.info("import custom attribute - skipping unknown type '" + xname + "' '" + name + "' '" + dataType + "'");
        }

        return result;
    }

    /**
     * Get the value for exporting for the specified attribute/dataType **without any additional mappings**.
     * @param session the PDM session
     * @param object the object to which the attribute belongs
     * @param xname the xml name of the custom attribute
     * @param name the name of the custom attribute to get the value for
     * @param dataType the dataType of the custom attribute to get the value for
     * @return the value from pdm
     * @throws PdmException if an error occured
     */
    public String[] getPdmExportValue(final IPdmSession session, final IPdmModelObject object, final String xname, final String name, final String dataType) throws PdmException {
        String[] result = null;

        boolean isList = isListType(dataType);
        // Any failure while reading the property is logged and turned into a null result, so
        // export goes on with the next attribute.
        try {
            if (!isList) {
                if (CustomAttributeDataType.STRING.value().equals(dataType)
                   || CustomAttributeDataType.DOUBLE.value().equals(dataType)
                   || CustomAttributeDataType.INTEGER.value().equals(dataType)
                   || CustomAttributeDataType.POSITIVE_INTEGER.value().equals(dataType)) {
                    // standard value
                    String value = PdmSystem.getInstance().getPropertyDisplayableValue(session, object, name);
                    // A null displayable value gives a null result, which means "skip", not an
                    // empty string.
                    if (value != null) {
                        result = new String[] { value };
                    }
                }
                else if (CustomAttributeDataType.BOOLEAN.value().equals(dataType)) {
                    // Booleans always give a value, "true" or "false"; a null property is not told
                    // apart from false.
                    boolean booleanValue = PdmSystem.getInstance().getPropertyBooleanValue(session, object, name);
                    result = new String[] { Boolean.toString(booleanValue) };
                }
                else if (CustomAttributeDataType.DATE_TIME.value().equals(dataType)) {
                    String value = PdmSystem.getInstance().getPropertyDateDisplayableValue(session, object, name);
                    if (value != null) {
                        // The inner null check can never take effect, because the value was
                        // already checked for null.
                        result = new String[] { value == null ? "" : value };
                    }
                }
            }
            else {
                // list type
                if (CustomAttributeDataType.BOOLEAN_LIST.value().equals(dataType)
                   || CustomAttributeDataType.STRING_LIST.value().equals(dataType)
                   || CustomAttributeDataType.DOUBLE_LIST.value().equals(dataType)
                   || CustomAttributeDataType.INTEGER_LIST.value().equals(dataType)
                   || CustomAttributeDataType.POSITIVE_INTEGER_LIST.value().equals(dataType)) {
                    List<String> values = PdmSystem.getInstance().getPropertyDisplayableValues(session, object, name);
                    if (values != null && !values.isEmpty()) {
                        // The whole list is dropped when its first element is null or empty, even
                        // if later elements have values.
                        if (!StringUtil.isNullOrEmpty(values.get(0))) {
                            result = values.toArray(new String[0]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.atError()
                .withThrowable(e)
                .log("Failed to get {} property for type {}", name, dataType);
            result = null;
        }

        if (result == null) {
            LOG.info("export custom attribute - skipping unknown type '" + xname + "' '" + name + "' '" + dataType + "'");
        }

        // The result goes through getConvertedExportValue even when null, so overrides must accept
        // a null array.
        return getConvertedExportValue(xname, name, dataType, result);
    }

    /**
     * Converts the export value. Default implementation just returns the value.
     * @param xname the xml name of the custom attribute
     * @param name the pdm name of the custom attribute
     * @param dataType the pdm dataType of the custom attribute
     * @param value the value to convert
     * @return the converted value.
     */
    public String[] getConvertedExportValue(final String xname, final String name, final String dataType, final String[] value) {
        return value;
    }

    /**
     * Convert value of attribute as required by unit conversion setting.
     * @param xname the xml name of the custom attribute
     * @param srcValue the source value which will be used as input for the unit conversion
     * @param unitConversionName name of the match conversion
     * @return the unit converted value corresponding to the input, or if no unit conversion could be performed, the input value.
     */
    protected String convertUnitAttribute(final String xname, final String srcValue, final String unitConversionName) {
        // With no conversion definitions at all, the value passes through unconverted with a
        // warning.
        if (Settings.general().getConversion().getUnitConversionDefinition() == null) {
            LOG.warn("no unit conversions defined for converting custom attribute {} conversion {}, using input value {}", xname, unitConversionName, srcValue);
            return srcValue;
        }

        for (UnitConversion unitConnversion : Settings.general().getConversion().getUnitConversionDefinition().getUnitConversion()) {
            // The first definition with a matching name wins; names are matched case-sensitively.
            if (unitConnversion.getName().equals(unitConversionName)) {

                double srcAttributeDoubleValue;
                try {
                    // A non-numeric value, such as text or an empty string, is returned unchanged,
                    // not rejected.
                    srcAttributeDoubleValue = Double.parseDouble(srcValue);
                } catch (NumberFormatException e) {
                    LOG.warn("failed to parse double from custom attribute {} value {} during unit conversion, using input value {}", xname, srcValue, srcValue);
                    return srcValue;
                }

                // Boxed values: a definition with no multiplier or offset throws
                // NullPointerException during unboxing.
                Double multiplier = unitConnversion.getMultiplier();
                Double offset = unitConnversion.getOffset();
                // Linear conversion: for example 2.5 with multiplier 1000 and offset 0 gives
                // 2500.0.
                double convertedValue = srcAttributeDoubleValue * multiplier + offset;

                LOG.debug("convert unit attribute {} from {} to {} using conversion {} multiplier {} offset {}", xname, srcAttributeDoubleValue, convertedValue, unitConversionName, multiplier, offset);

                // String.valueOf yields Java double formatting, for example 2500.0, and large or
                // small values use exponent notation.
                return String.valueOf(convertedValue);
            }
        }

        LOG.warn("no matching unit conversion found for conversion {} while converting attribute {}, using input value {}", unitConversionName, xname, srcValue);
        return srcValue;
    }

    /**
     * Returns the value for import into 3DX.
     * @param product the product to which to set the custom attribute. This is the actual object on which to set the attribute
     * @param name the name of the custom attribute to set
     * @param value the value of the custom attribute to set
     * @param type the mapping to use
     * @return the value for 3DX
     */
    public String get3dxImportValue(final XpdmBaseObject product, final String name, final String value, final CustomAttributeType type) {
        String result;
        // unit conversion required?
        if (StringUtil.isNullOrEmpty(type.getUnitConversionImport())) {
            result = value;
        } else {
            String conversionName = type.getUnitConversionImport();
            // Here the attribute name, not the xname, is passed to the conversion, where it is
            // used only in log messages.
            result = convertUnitAttribute(name, value, conversionName);
        }
        return result;
    }

    /**
     * For the given core attribute, return the value from the mapped custom attribute, or the default value if no mapping is configured or no value is found.
     * @param session the PDM session
     * @param object the object to which the attribute belongs
     * @param product the xpdm product
     * @param attributeKey the core attribute key that is being examined
     * @param mappings the mappings for core attribute to custom attribute values
     * @param defaultValue the default value to return when no mapping/no value is found for the given core attribute
     * @return the value from the corresponding custom attribute if configured and available, or the default value
     * @throws PdmException if an error occured
     */
    public String getPdmExportCoreAttributeValueForProduct(final IPdmSession session, final IPdmModelObject object, final Product product, final String attributeKey, final Map<String, CustomCoreAttributeMapping> mappings, final String defaultValue) throws PdmException {
            // The product argument is not used; the value comes from the PDM object only.
            return getPdmExportCoreAttributeValue(session, object, attributeKey, mappings, defaultValue);
    }

    /**
     * For the given core attribute, return the value from the mapped custom attribute of the document, or the default value if no mapping is configured or no value is found.
     * @param session the PDM session
     * @param product the product of the document
     * @param document to which the attribute belongs
     * @param xpdmProduct the xpdm product of document
     * @param fileObject the xpdm datafile object which contains attributes to export
     * @param attributeKey the core attribute key that is being examined
     * @param mappings the dataset mappings for core attribute to custom document attribute values
     * @param defaultValue the default value to return when no mapping/no value is found for the given core attribute
     * @return the value from the corresponding custom attribute if configured and available, or the default value
     * @throws PdmException if an error occured
     */
    public String getPdmExportCoreAttributeValueForDocument(final IPdmSession session, final IPdmModelObject product, final IPdmModelObject document, final Product xpdmProduct, final XpdmFileObject fileObject, final String attributeKey, final Map<String, CustomCoreAttributeMapping> mappings, final String defaultValue) throws PdmException {
        // Reads from the document object; the product, xpdm product and file object are not used.
        return getPdmExportCoreAttributeValue(session, document, attributeKey, mappings, defaultValue);
    }

    private String getPdmExportCoreAttributeValue(final IPdmSession session, final IPdmModelObject buisnessObject, final String coreAttrName, final Map<String, CustomCoreAttributeMapping> mappings, final String defaultValue) throws PdmException {
        // Without a mapping for the key, the default is returned unchanged and no warning is
        // logged.
        String[] exportedValues = new String[] { defaultValue };
        if (mappings.containsKey(coreAttrName)) {
            CustomCoreAttributeMapping mapping = mappings.get(coreAttrName);
            // A null form mapping means the attribute lives on the object itself; otherwise it is
            // read from a related form object.
            if (mapping.formAttrMapping == null) {
                String internalName = mapping.coreAttrMapping.getName();
                // The core attribute name is passed as the xname, so logs for skipped values show
                // the core key.
                exportedValues = getPdmExportValue(session, buisnessObject, coreAttrName, internalName, mapping.coreAttrMapping.getType().value());
                if (exportedValues == null) {
                    // An unsupported or missing value becomes an empty array, so the code below
                    // falls back to the default.
                    exportedValues = new String[0];
                }
                LOG.debug("mapping core attribute {} from {} to [{}]", coreAttrName, internalName, String.join(", ", exportedValues));
            } else {
                String formtype = mapping.formAttrMapping.getFormtype();
                String relationname = mapping.formAttrMapping.getRelationname();
                IPdmModelObject formObject = PdmSystem.getInstance().getDataObject(session, buisnessObject, relationname, formtype);
                if (formObject != null) {
                    String internalName = mapping.coreAttrMapping.getName();
                    exportedValues = getPdmExportValue(session, formObject, coreAttrName, internalName, mapping.coreAttrMapping.getType().value());
                    if (exportedValues == null) {
                        exportedValues = new String[0];
                    }
                    LOG.debug("mapping core attribute {} from form [{}][{}] attribute {} to [{}]", coreAttrName, formtype, relationname, internalName, String.join(", ", exportedValues));
                } else {
                    // A missing form keeps the default value in exportedValues, so that default is
                    // returned without the second warning.
                    LOG.warn("failed to retrieve form [{}][{}] on {} for core attribute mapping for [{}]", formtype, relationname, buisnessObject, coreAttrName);
                }
            }
        }

        if (exportedValues.length > 0) {
            // Only the first element is used; any further values of a list attribute are dropped.
            return exportedValues[0];
        } else {
            LOG.warn("no custom attribute value determined for core attribute {} on {}, using default. {}", coreAttrName, buisnessObject, defaultValue);
            return defaultValue;
        }
    }

    @Override
    public final String getCustomizationType() {
        return "CustomAttributeHandler";
    }

    @Override
    public String getDescriptor() {
        return "DEFAULT_" + getCustomizationType();
    }


}
