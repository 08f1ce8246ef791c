/*
 * Wraps configurator service calls for a session behind the version wrapper interface, and caches
 * a version string in a static field. setConfigurationInformation forwards objects, a revision
 * rule and a string to the configurator service and logs the returned errors.
 * validateVariantExpressionOnVariantRule loads two properties from the given object and sends its
 * stored variant formula, with a fixed solve profile, to the service for validation. It then logs
 * validity, completeness, missing selections and violations, and reduces the first status to a
 * boolean. Instances come from the factory through the package-private constructor.
 */
package com.caltelix.xci.tcu.versionwrapper;

import com.cfg0.services.loose.configurator.ConfiguratorManagementService;
import com.cfg0.services.loose.configurator._2022_06.ConfiguratorManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.ServiceDataHelper;
import com.caltelix.xci.tcu.commons.session.TcUSession;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;
import com.caltelix.xci.tcu.commons.version.AbstractTcUVersionWrapper;
import com.caltelix.xci.tcu.commons.version.TcUVersionWrapper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * version wrapper for TcU
 * 
 */
public class TcUMainVersionWrapper extends AbstractTcUVersionWrapper implements
		TcUVersionWrapper {
	private static final Logger LOG = LogManager.getLogger(TcUMainVersionWrapper.class);

	/**
	 * Static cache shared by every instance; it stays null until the first getVersion call fills
	 * it.
	 */
	private static String adapterVersion;
	private static final Object propLoaderLock = new Object();

	/**
	 * Package-private, so code outside this package obtains instances through the factory.
	 */
	TcUMainVersionWrapper() {
		// shall only created by factory
	}

	@Override
	public String getVersion() {
		// Once the field is set, later calls skip the lock and return the cached string.
		if (adapterVersion == null) {
			synchronized (propLoaderLock) {
				adapterVersion = readAdapterVersion();
			}
		}
		return adapterVersion;
	}

	@Override
	public boolean isProductConfiguratorImportSupported() {
		// Constant answer; no check against the connected server is made here.
		return true;
	}

	@Override
	public ServiceData setConfigurationInformation(final TcUSession session, final ModelObject[] objects,
	final ModelObject revRule, final String str) {
		ConfiguratorManagementService service = ConfiguratorManagementService
				.getService(session.getConnection());
		ServiceData serviceData = service.setConfigurationInformation(objects, revRule, str);
		// Errors are only logged, and the caller still gets the full service data to inspect.
		ServiceDataHelper.outputErrors(LOG, serviceData);
		return serviceData;
	}

	@Override
	public boolean validateVariantExpressionOnVariantRule(final TcUSession session,final ModelObjectProxy objectProxy) {
		// Loads both properties up front so the reads that follow use the loaded values.
		TcUPropertyUtil.loadProperties(session, objectProxy, new String[] { "cfg0VariantCriteriaCondition",
				"cfg0ConfigPerspective"});
		
		String variantExpressionInput = TcUPropertyUtil.getPropertyStringValue(session, objectProxy, "cfg0VariantCriteriaCondition");
		boolean isValid=false;
		int is_complete=0;
		// An object without a variant formula counts as valid without any service call.
		if (StringUtil.isNullOrEmpty(variantExpressionInput)) {
			return true;
		}
		ModelObjectProxy configContext = TcUPropertyUtil.getPropertyModelObjectValue(session, objectProxy, "cfg0ConfigPerspective");
		// Without a configuration context no service call is made, isValid stays false and the
		// method returns false.
		if(configContext!=null){
			String solveProfile = getSolveProfileForValidate();
			ConfiguratorManagement.ExpressionInfo expressionInfo = new ConfiguratorManagement.ExpressionInfo();
			expressionInfo.variantFormula = variantExpressionInput;
			ConfiguratorManagement.Expression expression = new ConfiguratorManagement.Expression();
			expression.expressionInfo = expressionInfo;
			ConfiguratorManagement.Expression[] expressions = new ConfiguratorManagement.Expression[] { expression };
			// An empty key-value array passes no expansion options.
			ConfiguratorManagement.KeyValuePair[] kvytoExpand = new ConfiguratorManagement.KeyValuePair[0];
			ConfiguratorManagement.ValidateAndExpandExprsResponse response = ConfiguratorManagementService.getService(session.getConnection())
					.validateAndExpandExpressions(session.getCache().getModelObject(configContext), solveProfile,
							expressions, kvytoExpand);

			// Any partial error skips the status checks, so the method returns false.
			if (response.serviceData.sizeOfPartialErrors() > 0) {
				System.out.println("The response of validateAndExpandExpression recived along with partial errors.");
			} else {
				System.out.println("The response of validateAndExpandExpression recived.");
				
				// Only the first status is read, matching the single expression sent.
				isValid = response.status[0].isValid;
				if(isValid){
					LOG.info("The Input expresion "+ variantExpressionInput + " is Valid");
				}else{
					LOG.error("The Input expresion "+ variantExpressionInput + " is InValid");
				}
				
				// Completeness codes as logged below: 0 means not computed, 1 means it cannot
				// expand completely and 2 means it expands completely.
				is_complete = response.status[0].isComplete;
				if( is_complete == 0){
					LOG.warn("The Input expresion "+ variantExpressionInput + " completness status is not computed.");
				}else if(is_complete == 1){
					LOG.warn("The Input expresion "+ variantExpressionInput + " can't expand to complete expression for the given configuration.");
				}else if(is_complete == 2){
					LOG.info("The Input expresion "+ variantExpressionInput + " will expand to complete expresion for the given configuration.");
				}
				
				// Missing selections and violations are only logged; they do not change the
				// returned value.
				ConfiguratorManagement.OptionList[] missingSelections = response.status[0].missingSelections;
				if (missingSelections != null && missingSelections.length > 0) {
					boolean isMissingSelectionFound = false;
					StringBuilder msg = new StringBuilder();
					msg.append("The Input expresion "+ variantExpressionInput + " has no selection or no precise selections for families ");
					
					for (ConfiguratorManagement.OptionList options : missingSelections) {
						ModelObject[] objects = options.objects;
						for(ModelObject object : objects) {
							// Each missing family is named by its object_string property, which is
							// fetched separately for each object.
							msg.append(TcUPropertyUtil.getPropertyStringValue(session, new ModelObjectProxy(session, object), "object_string"));
							msg.append(", ");
							isMissingSelectionFound = true;
						}
	
					}
					
					if(isMissingSelectionFound) {
						// Removes the comma of the final ", " separator and leaves a trailing
						// space. The flag guards this so the prefix stays intact when every option
						// list is empty.
						msg.deleteCharAt(msg.length()-2);
						LOG.warn(msg.toString());
					}
					
				}
				ConfiguratorManagement.ViolationList violations[] = response.status[0].violations;
				if (violations != null && violations.length > 0) {
					boolean isViolationFound = false;
					StringBuilder msg = new StringBuilder();
					msg.append("The Input expresion "+ variantExpressionInput + " has violation: ");
					for(ConfiguratorManagement.ViolationList violationList : violations){
						ConfiguratorManagement.Violation[] array = violationList.violations;
						for( ConfiguratorManagement.Violation violation : array){
							msg.append(violation.message);
							msg.append(", ");
							isViolationFound = true;
						}
					}
					
					if(isViolationFound) {
						msg.deleteCharAt(msg.length()-2);
						LOG.error(msg.toString());
					}
				}
			}

		}
		
		// Example: isValid true with code 1 returns true, while code 0 returns false even when the
		// expression is valid.
		return isValid && (is_complete == 2 || is_complete == 1);
	}

	private String getSolveProfileForValidate(){
		// JSON profile that applies configuration constraints, skips defaults, validates without
		// expanding and checks completeness.
		return "{  \"solveProfile\": [     {         \"key\": \"CFG_PROFILE_applyConfigConstraints\",         \"value\": true     },     {         \"key\": \"CFG_PROFILE_applyDefaults\",         \"value\": false     },     {         \"key\": \"CFG_PROFILE_validateWithoutExpand\",         \"value\": true     },     {         \"key\": \"CFG_PROFILE_check_completeness\",         \"value\": true     } ]}"; 
	}
}
