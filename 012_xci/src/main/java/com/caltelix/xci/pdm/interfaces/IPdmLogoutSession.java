/*
 * Adds an explicit logout to a PDM session, alongside close inherited from AutoCloseable.
 */
package com.caltelix.xci.pdm.interfaces;

public interface IPdmLogoutSession extends IPdmSession {

	void logout();

}
