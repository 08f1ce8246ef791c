/*
 * Reports the Teamcenter 12 label and marks Product Configurator import as unavailable, so both
 * configurator operations throw instead of acting; callers should check the support flag before
 * invoking them.
 */
package com.caltelix.xci.tcu.versionwrapper;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.TcUSession;
import com.caltelix.xci.tcu.commons.version.TcUVersionWrapper;

public class TcU1200VersionWrapper implements TcUVersionWrapper {

	/**
	 * default constructor with limited accessibility, usable from the
	 * versionwrapper package only
	 */
	TcU1200VersionWrapper() {
		// just limiting accessibility
	}

	@Override
	public String getVersion() {
		return "Teamcenter 12";
	}

	@Override
	public boolean isProductConfiguratorImportSupported() {
		// False tells callers to skip setConfigurationInformation and
		// validateVariantExpressionOnVariantRule, which throw UnsupportedOperationException on
		// every call.
		return false;
	}

	@Override
	public ServiceData setConfigurationInformation(final TcUSession session, final ModelObject[] attachedObjects,
			final ModelObject structure, final String configExpression) {

		// Throws before touching the session or arguments, so no ServiceData is ever returned.
		throw new UnsupportedOperationException("Product Configurator import is supported from Teamcenter 14.1 onwards!");
	}

	@Override
	public boolean validateVariantExpressionOnVariantRule(final TcUSession session,
			final ModelObjectProxy VariantRuleProxy) {

		// The same refusal, so no boolean result is produced for any rule proxy.
		throw new UnsupportedOperationException("Product Configurator import is supported from Teamcenter 14.1 onwards!");
	}
}
