package com.caltelix.xci.customization;

import com.caltelix.xci.commons.ConfigurationMappingPdmV6Util;
import com.caltelix.xci.commons.OptionMappingV6Util;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The Class CustomConfigurationMapping provides the methods to be implemented for mapping 3DSPACE to 3DX conversion names 
 * Following methods are available :
 * <ul>
 * <li>public String getModelName(List<String> productAppliesTo) - to be implemented to return a valid model name (Feature model) name from the list of ProductAppliesTo values from the 3DSPACE model</li>
 * <li>public String getProductConfigurationName(String productLine, String valuePairs, String defaultName)</li>
 * <li>public String getFeatureName(String modelName, String featureNativeId, String suggestedDisplayName)</li>
 * <li>public String getFeatureValue(String modelName, String featureNativeId, String valueNativeId, String suggestedValue)</li>
 * <li>public String getProductConfiguratorFamilyNamespace(IPdmSession pdmSession, String modelName, String familyId)</li>
 * </ul>
 *
 */
public class CustomConfigurationMapping implements ICustomization {

	/** The configuration mapping file util. */
	// this one is used for model names and configuration names
	protected final ConfigurationMappingPdmV6Util configurationMappingPdmV6Util = new ConfigurationMappingPdmV6Util(new File(Settings.getHomeDirectory()));
	// this one is used for option names and option values
	protected final OptionMappingV6Util omuV6 = new OptionMappingV6Util(new File(Settings.getHomeDirectory()));

	/**
	 * Separators read once from the ENOVIA configuration settings; each falls back to "-" when the
	 * ENOVIA or configuration tag is absent.
	 */
	protected final String modelConfigurationSeparator;
	protected final String modelVariantSeparator;
	protected final String variantValueSeparator;

	/**
	 * Instantiates a new custom configuration mapping.
	 *
	 * @throws Exception the exception
	 */
	public CustomConfigurationMapping() throws Exception {

		// Settings are read only at construction, so later changes to the configuration are not
		// seen by an existing instance.
		if (Settings.general().getEnovia() == null || Settings.general().getEnovia().getConfiguration() == null) {
			modelConfigurationSeparator = "-";
		} else {
			modelConfigurationSeparator = Settings.general().getEnovia().getConfiguration().getModelConfigurationSeparator();
		}

		if (Settings.general().getEnovia() == null || Settings.general().getEnovia().getConfiguration() == null) {
			modelVariantSeparator = "-";
		} else {
			modelVariantSeparator = Settings.general().getEnovia().getConfiguration().getModelVariantSeparator();
		}

		if (Settings.general().getEnovia() == null || Settings.general().getEnovia().getConfiguration() == null) {
			variantValueSeparator = "-";
		} else {
			variantValueSeparator = Settings.general().getEnovia().getConfiguration().getVariantValueSeparator();
		}
	}

	/**
	 * Returns a valid model name (Feature model) name from the list of productAppliesTo values from the 3DSPACE model.
	 * <p>
	 * As the name of the model must be unique, it should not return <code>null</code>, <code>""</code> or something else equal
	 * to <code>""</code> .
	 * </p>
	 * 
	 * @param productAppliesTo
	 * @return the model name
	 * @throws CustomConfigurationMappingException
	 */
	@SuppressWarnings("unused")
	public String getModelName(List<String> productAppliesTo) throws CustomConfigurationMappingException {
		String result = null;
		try {
			// All entries must map to the same model name; a null or empty list leaves result null
			// and ends in the E3 exception below.
			if (configurationMappingPdmV6Util != null && productAppliesTo != null && productAppliesTo.size() > 0) {
				for (String pAT : productAppliesTo) {
					String currentResult = configurationMappingPdmV6Util.getModelName(pAT);
					// The first mapped name is taken as reference, even when it is null; a later
					// differing entry then fails with E1.
					if (result == null) {
						result = currentResult;
					} else if (result.equals(currentResult)) {
						// same model name, nothing to do
					} else {
						throw new CustomConfigurationMappingException("Cannot determine unique Model Name from " + Arrays.toString(productAppliesTo.toArray(new String[productAppliesTo.size()])) + " (E1)");
					}
				}
			}
		} catch (Exception e) {
			// Any failure inside the loop, including the E1 exception itself, is wrapped again as
			// E2, so E1 reaches callers only as the cause. If productAppliesTo is null this
			// message building throws a NullPointerException instead.
			throw new CustomConfigurationMappingException("Cannot determine unique Model Name from " + Arrays.toString(productAppliesTo.toArray(new String[productAppliesTo.size()])) + " (E2)", e);
		}
		// Rejects a null or empty result so a model name is never empty, as the contract above
		// demands. With a null list this line throws a NullPointerException while building the
		// message.
		if (StringUtil.isNullOrEmpty(result)) {
			throw new CustomConfigurationMappingException("Cannot determine unique Model Name from " + Arrays.toString(productAppliesTo.toArray(new String[productAppliesTo.size()])) + " (E3)");
		}
		return result;
	}

	/**
	 * Returns the name of the 3D XPERIENCE ProductConfiguration in the 3D XPERIENCE model.
	 *
	 * @param productLine
	 *            the product line value
	 * @param valuePairs
	 *            the value pairs, an empty string is used for <code>null</code>
	 * @param defaultName
	 *            the suggested default ProductConfiguration name
	 * @return the product configuration name.
	 * @throws CustomConfigurationMappingException
	 */
	public String getProductConfigurationName(String productLine, String valuePairs, String defaultName) throws CustomConfigurationMappingException {
		try {
			// Null value pairs become an empty string before the lookup; note the util takes value
			// pairs first and product line second, unlike this method's parameter order.
			String result = configurationMappingPdmV6Util.getProductConfigurationName(valuePairs==null?"":valuePairs, productLine, defaultName);
			// A null or empty mapping falls back to defaultName, which may itself be null.
			if (StringUtil.isNullOrEmpty(result)) {
				result = defaultName; // no mapping found, use the default name
			}
			return result;
		} catch (Exception e) {
			throw new CustomConfigurationMappingException("Cannot determine ProductConfiguration name from [" + productLine + "][" + valuePairs + "][" + defaultName + "]", e);
		}
	}

	/**
	 * Returns the name of a new or existing 3D XPERIENCE Feature (option).
	 * 
	 * @param modelName
	 *            contains the model name of 3D XPERIENCE
	 * @param featureNativeId
	 *            contains the native ID of the feature in Teamcenter
	 * @param suggestedDisplayName
	 *            contains the suggested display name of the feature as provided in the xml file
	 * @return the feature name. <code>null</code> is not allowed in the 3D Experience PLM
	 * @throws CustomConfigurationMappingException
	 *             the custom configuration mapping exception
	 */
	public String getFeatureName(String modelName, String featureNativeId, String suggestedDisplayName) throws CustomConfigurationMappingException {
		try {
			String result = omuV6.getOptionName(modelName, featureNativeId, suggestedDisplayName);
			// Falls back to the display name from the XML when no option mapping exists; a null
			// suggestion is returned unchanged.
			if (StringUtil.isNullOrEmpty(result)) {
				result = suggestedDisplayName;
			}
			return result;
		} catch (Exception e) {
			throw new CustomConfigurationMappingException("Cannot determine 3DX feature name from [" + modelName + "][" + featureNativeId + "][" + suggestedDisplayName + "]", e);
		}
	}

	/**
	 * Returns the internal value of a 3D XPERIENCE feature value.
	 * 
	 * @param modelName
	 *            contains the model name of 3D XPERIENCE
	 * @param featureNativeId
	 *            contains the native ID of the feature in Teamcenter
	 * @param valueNativeId
	 *            contains the native ID of the value in Teamcenter
	 * @param suggestedValue
	 *            contains the suggested display name of the feature value as it is provided in the xml file
	 * @return the internal name of the feature value. "*" and null are not allowed in the 3D Experience PLM.
	 * @throws CustomConfigurationMappingException
	 *             the custom configuration mapping exception
	 */
	public String getFeatureValue(String modelName, String featureNativeId, String valueNativeId, String suggestedValue) throws CustomConfigurationMappingException {
		try {
			String result = omuV6.getOptionValue(modelName, featureNativeId, valueNativeId, suggestedValue);
			// Falls back to the suggested value when no mapping exists; the suggestion is passed
			// through without any check for "*" or null.
			if (StringUtil.isNullOrEmpty(result)) {
				result = suggestedValue;
			}
			return result;
		} catch (Exception e) {
			throw new CustomConfigurationMappingException("Cannot determine 3DX feature value from [" + modelName + "][" + featureNativeId + "][" + valueNativeId + "][" + suggestedValue + "]", e);
		}
	}

    /**
     * Returns the namespace of a new or existing 3D XPERIENCE Feature (ProductConfigurator Family name is namespace-family name).
     * 
     * @param pdmSession is the session object
     * @param modelName contains the model name of 3D XPERIENCE
     * @param familyId contains the ID of the family in Teamcenter
     * @return the feature namespace or a static namespace.
     */
    public String getProductConfiguratorFamilyNamespace(IPdmSession pdmSession, String modelName, String familyId) {
    	// Default namespace used when the Teamcenter configuration import settings are absent;
    	// pdmSession, modelName and familyId are not used.
    	String result = "3DEXPERIENCE";
    	
    	if (Settings.general().getTeamcenter() != null && Settings.general().getTeamcenter().getConfigurationImport() != null) {
    		// A configured but empty namespace value replaces the default as it is, with no
    		// fallback.
    		result = Settings.general().getTeamcenter().getConfigurationImport().getProductConfiguratorNamespace();
    	}
    	
    	return result;
    }
    
	/**
	 * Private to this class, so callers only see it as an XciException.
	 */
	private static class CustomConfigurationMappingException extends XciException {
		private static final long serialVersionUID = 8620511217010219335L;

		public CustomConfigurationMappingException(String message) {
			super(message);
		}

		public CustomConfigurationMappingException(String message, Throwable throwable) {
			super(message, throwable);
		}
	}

	@Override
	public final String getCustomizationType() {
		return "CustomConfigurationMappingHandler";
	}

	@Override
	public String getDescriptor() {
		return "DEFAULT_" + getCustomizationType();
	}

}
