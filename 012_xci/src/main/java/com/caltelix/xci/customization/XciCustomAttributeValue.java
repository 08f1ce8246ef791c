/*
 * Supplies export values for two attribute names itself and hands every other attribute name to
 * CustomAttributeValue unchanged.
 */
package com.caltelix.xci.customization;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;

import java.util.GregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * XCI specific implementation.
 */
public class XciCustomAttributeValue extends CustomAttributeValue {
  private static final Logger logger = LogManager.getLogger(XciCustomAttributeValue.class);
  private final DateUtil dateConversionUtil = new DateUtil();

  @Override
  public String[] getPdmExportValue(IPdmSession sesssion, IPdmModelObject object, String attributeName, String
      attributeType, String attributeOptions) throws PdmException {
    String[] returnValue;

    // The transfer date is the current time formatted by DateUtil as a UTC string, so each export
    // call yields a fresh value.
    if ("E_transfer_date".equals(attributeName)) {
        String utcDateString = dateConversionUtil.getUTCDateString(new GregorianCalendar());
        if (logger.isDebugEnabled()) {
          logger.debug(getDescriptor() + " setting 'E_transfer_date' to '" + utcDateString + "'");
        }
        returnValue = new String[]{utcDateString};

    } else if ("E_TC_from_teamcenter".equals(attributeName)) {
        if (logger.isDebugEnabled()) {
          logger.debug(getDescriptor() + " setting 'E_TC_from_teamcenter' to 'true'");
        }
        returnValue = new String[]{"true"};
    } else {
        // Any other name keeps the parent's export behaviour.
        returnValue = super.getPdmExportValue(sesssion, object, attributeName, attributeType, attributeOptions);
    }

    return returnValue;
  }

@Override
    public String getDescriptor() {
        // The "Tci" prefix replaces DEFAULT_, so Customization logs the creation of this handler
        // at debug level rather than trace.
        return "Tci" + getCustomizationType();
    }
}
