/*
 * Checks a single attribute value of an xpdm object against a maximum length, and maps an object
 * to its XML node type name. The two length testers first call the type-name lookup and skip any
 * object it cannot name. They then call the length check once per configured attribute and combine
 * the results. That check can shorten the value on the object itself, log a warning, or log an
 * error and report failure.
 */
package com.caltelix.xci.xtgw.xtconversion.validate.tests;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.FastenerInst;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

abstract class AbstractPdmImportAttributeLengthTester {

    private static final Logger LOG = LogManager.getLogger(AbstractPdmImportAttributeLengthTester.class);

    /**
     * Map XpdmObjects to xname types - partial mapping
     *
     * @param src source XpdmBaseObject
     * @return type name in xpdmxml
     */
    protected String getXpdmXmlNodeTypeName(XpdmBaseObject src) {
        // The checks run in order and the first matching type wins; an object of none of these
        // seven types gets null, which callers treat as nothing to validate.
        if (src instanceof Product) {
            return "Product";
        }
        if (src instanceof Rep3DAggr) {
            return "Rep3DAggr";
        }
        if (src instanceof Rep3D) {
            return "Rep3D";
        }
        if (src instanceof DrawingAggr) {
            return "DrawingAggr";
        }
        if (src instanceof Drawing) {
            return "Drawing";
        }
        if (src instanceof ProductInst) {
            return "ProductInst";
        }
        if (src instanceof FastenerInst) {
            return "FastenerInst";
        }
        return null;
    }

    /**
     *
     * @param attrName
     * @param value
     * @param object
     * @param maxLength
     * @param truncate
     * @param onlyWarning
     * @return true if value is too long with maxLength and set error.
     *         false if the value is short enough or is truncated or only a warning is set.
     */
    protected boolean checkAttrLengthAndTruncateIfConfigured(String attrName, String value, XpdmBaseObject object, int maxLength, boolean truncate, boolean onlyWarning) {
        // Only the error branch sets this, so a value that was truncated, or only warned about,
        // still returns false even though it was over the limit.
        boolean tooLong = false;
        // Values that StringUtil counts as null or empty are never measured, so they can't fail.
        if (!StringUtil.isNullOrEmpty(value)) {
            // With maxLength 10, a 12-character value enters this branch, while a value of exactly
            // 10 characters passes.
            if (value.length() > maxLength) {
                if (truncate) {
                    // Keeps the first maxLength characters: "ABCDEFGHIJKL" with maxLength 10
                    // becomes "ABCDEFGHIJ".
                    String truncated = value.substring(0, maxLength);
                    // set in object
                    switch (attrName) {
                        case "ID":
                            object.setId(truncated);
                            break;
                        case "Name":
                            object.setName(truncated);
                            break;
                        case "Description":
                            object.setDescription(truncated);
                            break;
                        default:
                            object.getCustomAttrs().set(attrName, truncated);
                            break;
                    }
                    LOG.warn("truncated attribute [{}] from [{}] to [{}}] for id [{}] due to maxLength [{}]", attrName, value, truncated, object, maxLength);
                } else {
                    String message = "attribute [" + attrName + "] [" + value + "] too long for [" + object + "] length [" + value.length() + "] > maxLength [" + maxLength + "]";
                    // With onlyWarning the value is left unchanged and the result stays false;
                    // otherwise the error is logged and the caller is told to fail.
                    if (onlyWarning) {
                        LOG.warn(message);
                    } else {
                        LOG.error(message);
                        tooLong = true;
                    }
                }
            }
        }
        return tooLong;
    }

}
