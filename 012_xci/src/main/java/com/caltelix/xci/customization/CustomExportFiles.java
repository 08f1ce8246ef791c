/*
 * Builds a two-column table of custom export attributes for one PDM type, reading the file export
 * configuration from the given settings or from global settings. Every source whose type equals
 * the requested type and whose custom attributes are export-enabled adds its non-empty attribute
 * values. Each value is paired with its export name, or with itself when no name is set.
 */
package com.caltelix.xci.customization;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.XCISettings;
import com.caltelix.xci.settings.Settings;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomExportFiles implements ICustomization {

  private static final Logger LOGGER = LogManager.getLogger(CustomExportFiles.class);

  /*
   * Returns pairs of (attribute, export name) for the configured custom attributes of the given PDM type.
   */
  public String[][] getCustomExportAttributeNames(XCISettings pXciSettings, String pPDMType, String pPDMNumber, String pPDMRevision, String pPDMIndex) {
    LOGGER.debug("CustomExportFiles.getCustomExportAttributeNames start");
    try {
      XCISettings xciSettings = pXciSettings;
      // A null argument falls back to the global settings from Settings.get().
      if (xciSettings == null) {
        xciSettings = Settings.get();
      }
      Enovia.FileExportConfiguration fileExportConfiguration = xciSettings.getEnovia().getFileExportConfiguration();
      if (fileExportConfiguration == null || fileExportConfiguration.getSource() == null) {
        return new String[0][];
      }
      List<String> attributes = new ArrayList<String>();
      List<String> attributeNames = new ArrayList<String>();
      List<Enovia.FileExportConfiguration.Source> sourceList = fileExportConfiguration.getSource();
      for (Enovia.FileExportConfiguration.Source source : sourceList) {
        if (source == null) {
          continue;
        }
        if (source.getType() == null) {
          continue;
        }
        // The source type is the receiver of equals, so a null pPDMType matches no source.
        if (!source.getType().equals(pPDMType)) {
          continue;
        }
        Enovia.FileExportConfiguration.Source.CustomAttributes customAttributes = source.getCustomAttributes();
        if (customAttributes == null) {
          continue;
        }
        if (!customAttributes.isEnableExport()) {
          continue;
        }
        if (customAttributes.getCustomAttribute() == null) {
          continue;
        }
        for (Enovia.FileExportConfiguration.Source.CustomAttributes.CustomAttribute customAttribute : customAttributes.getCustomAttribute()) {
          String attribute = customAttribute.getValue();
          String attributeName = customAttribute.getXName();
          // An entry with an empty value is dropped together with its name, so both lists grow in
          // step and index i in one matches index i in the other.
          if (!StringUtil.isNullOrEmpty(attribute)) {
            attributes.add(attribute);
            if (!StringUtil.isNullOrEmpty(attributeName)) {
              attributeNames.add(attributeName);
            } else {
              attributeNames.add(attribute);
            }
          }
        }
      }
      // No matching entries give a zero-length array rather than null.
      if (attributes.isEmpty() || attributeNames.isEmpty() || attributes.size() != attributeNames.size()) {
        return new String[0][];
      }
      LOGGER.debug("found " + attributes.size() + " custom attributes");
      // For values "a" and "b" with names "X" and empty, the result is {{"a","X"},{"b","b"}}.
      String[][] result = new String[attributes.size()][];
      for (int i = 0; i < result.length; i++) {
        result[i] = new String[2];
        result[i][0] = attributes.get(i);
        result[i][1] = attributeNames.get(i);
      }
      return result;
    } finally {
      LOGGER.debug("CustomExportFiles.getCustomExportAttributeNames end");
    }
  }

  @Override
	public final String getCustomizationType() {
		return "CustomAttributeHandler";
	}

  @Override
  public String getDescriptor() {
    // Because getCustomizationType is final, this always yields "DEFAULT_CustomAttributeHandler".
    return "DEFAULT_" + getCustomizationType();
  }
  
}
