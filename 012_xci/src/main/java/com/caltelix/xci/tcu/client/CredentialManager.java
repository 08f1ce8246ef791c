/*
 * Holds one set of login credentials for the Teamcenter SOA client and returns them when the
 * framework asks. setUserPassword and setGroupRole fill the shared fields, and
 * getCredentials(InvalidUserException) returns them as a five-element array. A rejected login
 * through getCredentials(InvalidCredentialsException) is not retried and ends in
 * CanceledOperationException.
 */
package com.caltelix.xci.tcu.client;

import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidCredentialsException;
import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidUserException;
import com.teamcenter.soa.exceptions.CanceledOperationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CredentialManager implements com.teamcenter.soa.client.CredentialManager {

    private static final Logger logger = LogManager.getLogger(CredentialManager.class);

    private String name = null;
    private String password = null;
    private String group = "";
    private String role = "";
    /**
     * Default discriminator, replaced by the third argument of setUserPassword.
     */
    private String discriminator = "SoaTcuClient";
    /**
     * Becomes true only in setUserPassword; setGroupRole leaves it unchanged.
     */
    private boolean isConfigured = false;

    public boolean isConfigured() {
        return isConfigured;
    }

    public String getDiscriminator() {
        return discriminator;
    }

    public String[] getCredentials(InvalidCredentialsException e) throws CanceledOperationException {
        if (logger.isDebugEnabled()) {
            logger.debug("login failed with message '" + e.getMessage() + "'. CanceledOperationException will be thrown!", e);
        }
        // Supplies no new credentials, so any credential failure cancels the login; the cause is
        // logged only at debug level.
        throw new CanceledOperationException("login failed");
    }

    public String[] getCredentials(InvalidUserException e) throws CanceledOperationException {
        // The order is name, password, group, role, discriminator. The exception is not read, so a
        // null argument works. Before setUserPassword, name and password are null, and group and
        // role are empty strings.
        return new String[]{name, password, group, role, discriminator};
    }

    public int getCredentialType() {
        return 2;
    }

    public void setGroupRole(String group, String role) {
        this.group = group;
        this.role = role;
    }

    public void setUserPassword(final String userName, final String pw, final String discrim) {
        this.name = userName;
        this.password = pw;
        this.discriminator = discrim;
        this.isConfigured = true;
    }
}
