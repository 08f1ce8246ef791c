// Stand-in for the Teamcenter client library type CredentialManager, not the real library.
package com.teamcenter.soa.client;

import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidCredentialsException;
import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidUserException;
import com.teamcenter.soa.exceptions.CanceledOperationException;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.soa.client.CredentialManager,
 * not the real library: gives the connection the credentials to log in again when the in-memory
 * Teamcenter is called without a logged-in user.
 */
public interface CredentialManager {
	int getCredentialType();

	/** Credentials after a refused login: user, password, group, role, discriminator. */
	String[] getCredentials(InvalidCredentialsException e) throws CanceledOperationException;

	/** Credentials when no user is logged in: user, password, group, role, discriminator. */
	String[] getCredentials(InvalidUserException e) throws CanceledOperationException;

	void setGroupRole(String group, String role);

	void setUserPassword(String user, String password, String discriminator);
}
