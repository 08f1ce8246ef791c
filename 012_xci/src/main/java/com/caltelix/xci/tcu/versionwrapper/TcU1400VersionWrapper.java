/*
 * Supplies the Teamcenter 14 behaviour for the version wrapper: it reports its version label and
 * marks Product Configurator import as unsupported, so both import operations throw instead of
 * calling a service.
 */
package com.caltelix.xci.tcu.versionwrapper;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.TcUSession;
import com.caltelix.xci.tcu.commons.version.TcUVersionWrapper;

public class TcU1400VersionWrapper implements TcUVersionWrapper {

	/**
	 * Package-private, so only code in this package can create instances.
	 */
	TcU1400VersionWrapper() {
	}

	@Override
	public String getVersion() {
		return "Teamcenter 14";
	}

	@Override
	public boolean isProductConfiguratorImportSupported() {
		// Callers can check this false result before calling the two methods below, which always
		// throw.
		return false;
	}

	@Override
	public ServiceData setConfigurationInformation(TcUSession connection, ModelObject[] txBvrs,
			ModelObject contextObject, String sImportTempFile) {
		throw new UnsupportedOperationException("Product Configurator import is supported from Teamcenter 14.1 onwards!");

	}

	@Override
	public boolean validateVariantExpressionOnVariantRule(TcUSession connection, ModelObjectProxy vrProxy) {
		// Throws for any arguments, null included, without touching the session or proxy.
		throw new UnsupportedOperationException("Product Configurator import is supported from Teamcenter 14.1 onwards!");
	}
}
