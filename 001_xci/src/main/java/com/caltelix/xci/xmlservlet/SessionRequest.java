/*
 * Turns a request's login attributes into either a PDM session or an Enovia connector, and records
 * the outcome on the request's response. Both login methods get the password through
 * getPasswordFromRequest. That method prefers an encrypted attribute, decrypted with a key file in
 * the settings home directory, and otherwise hex-decodes a plain attribute. Each login method adds
 * the login-ok message when a session or connector comes back and the login-failed error when it
 * does not, so the response already explains the result a caller receives.
 */
package com.caltelix.xci.xmlservlet;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SessionRequest {
    private static final Logger LOG = LogManager.getLogger(SessionRequest.class);

    /**
     * Attribute names read from the request for a PDM login. SourceSystem decides whether the
     * request's credentials are used or replaced by the Aras server settings, and LoginLocale is
     * consulted only when Locale is null or empty.
     */
    public static final String
            PDM_USER_ID_ATTRIBUTE = "UserID",
            PDM_PASSWORD_ATTRIBUTE = "Password",
            PDM_GROUP_ATTRIBUTE = "Group",
            PDM_ROLE_ATTRIBUTE = "Role",
            PDM_LOCALE_ATTRIBUTE = "Locale",
            PDM_DATABASE_ATTRIBUTE = "Database",
            PDM_SOURCE_SYSTEM_ATTRIBUTE = "SourceSystem",
            PDM_LOGIN_LOCALE_ATTRIBUTE = "LoginLocale";

    /**
     * login
     *
     * @param request request
     * @return pdm session (if authentication successful)
     * @throws PdmException        pdm exception
     * @throws XmlServletException servlet exception
     */
    public IPdmLogoutSession getPdmSession(final Request request) throws PdmException, XmlServletException {
        // get request parameters
        String userId = request.getAttribute(PDM_USER_ID_ATTRIBUTE);
        String locale = request.getAttribute(PDM_LOCALE_ATTRIBUTE);
        // The password is decoded before the Aras check, so an encryptedPassword attribute still
        // has to decrypt even when the Aras settings later replace the password.
        String password = this.getPasswordFromRequest(request);
        String group = request.getAttribute(PDM_GROUP_ATTRIBUTE);
        String role = request.getAttribute(PDM_ROLE_ATTRIBUTE);
        String database = request.getAttribute(PDM_DATABASE_ATTRIBUTE);
        IPdmLogoutSession session;

        if (StringUtil.isNullOrEmpty(locale)) {
            locale = request.getAttribute(PDM_LOGIN_LOCALE_ATTRIBUTE);
        }

        // For an Aras source the request's credentials are discarded: user, password and database
        // come from the Aras server settings, and locale, group and role are set to empty strings.
        if (request.getAttribute(PDM_SOURCE_SYSTEM_ATTRIBUTE).equals("Aras")) {
            if (Settings.admin().getAras() == null) {
                LOG.error("No Aras section in XCISettings configured.");
                // Returns null without adding any message or error to the response, unlike a
                // failed login further down.
                return null;
            }
            userId = Settings.admin().getAras().getServer().getUsername();
            password = Settings.admin().getAras().getServer().getPassword().getContent();
            database = Settings.admin().getAras().getServer().getDatabase();
            locale = "";
            group = "";
            role = "";
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("get session from request: "
                    + "user id [" + userId + "]"
                    + " group [" + group + "]"
                    + " role [" + role + "]"
                    + " database [" + database + "]"
                    + " locale [" + locale + "] "
            );
        }

        // get session and write messages to response
        List<String> messages = new ArrayList<>();
        // Messages collected by getNewSession are copied onto the response in their original
        // order, before the success message or failure error is added.
        session = PdmSystem.getInstance().getNewSession(
                userId, password, group, role, locale, database, messages);

        // write messages to response
        Response response = request.getResponse();
        for (String message : messages) {
            response.addMessage(message);
        }

        if (session != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("login ok");
            }
            response.addMessage(Message.MSG_0100001_LOGIN_DATA_OK);
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("login NOT ok");
            }
            response.addError(Message.ERR_01001_LOGIN_DATA_KO);
        }

        return session;
    }

    /**
     * Reads lowercase user, role and vault attributes, unlike getPdmSession. A connector is
     * requested only when user, password and role are all non-empty, while vault is passed as it
     * is even if empty or null. In every other case the connector stays null and the login-failed
     * error is added to the response.
     */
    public I3DXConnector getEnoviaConnector(final Request request) throws EnoviaException, XmlServletException {
        // get request parameters
        String user = request.getAttribute("user");
        String password = this.getPasswordFromRequest(request);
        String role = request.getAttribute("role");
        String vault = request.getAttribute("vault");
        Connector connector = null;

        // check all required params are not null or empty
        if (!StringUtil.isNullOrEmpty(user)
                && !StringUtil.isNullOrEmpty(password)
                && !StringUtil.isNullOrEmpty(role)) {
            connector = Connector.get(user, password, role, vault);
            LOG.debug("Connection to enovia established: " + connector.toString());
        }

        // write messages to response
        Response response = request.getResponse();

        if (connector != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("login ok");
            }
            response.addMessage(Message.MSG_0100001_LOGIN_DATA_OK);
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("login NOT ok");
            }
            response.addError(Message.ERR_01001_LOGIN_DATA_KO);
        }

        return connector;
    }

    /**
     * Returns the login password as plain text. An encryptedPassword attribute takes precedence
     * and is decrypted with DESede using the key file passwordKey in the settings home directory.
     * Otherwise the password attribute, or Password when that is empty, is read as hex-encoded
     * UTF-8 bytes. When no password is given at all, the result is an empty string rather than
     * null.
     */
    public String getPasswordFromRequest(final Request request) throws XmlServletException {
        String plainPassword;
        String encryptedPasswordParam = request.getAttribute("encryptedPassword");

        if (!StringUtil.isNullOrEmpty(encryptedPasswordParam)) {
            try {
                Encryptor encryptor = new Encryptor();
                encryptor.setAlgo("DESede");
                final String keyFilePath = FileUtil.makePath(Settings.getHomeDirectory(), "passwordKey");

                // check if key file exists
                if (!new File(keyFilePath).exists()) {
                    final String msg = String.format("encrypted password provided, but keyfile does not exist: '%s'", keyFilePath);
                    LOG.error(msg);
                    throw new FileNotFoundException(msg);
                }

                // password is encrypted
                encryptor.setDecryptionKeyFile(keyFilePath);
                plainPassword = encryptor.dencrypt(encryptedPasswordParam);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | FileNotFoundException e) {
                final String msg = "failed to decrypt password: " + e.getMessage();
                LOG.error(msg, e);
                // The thrown servlet error carries the status, code and text of ERR_01033. The
                // decryption detail goes only to the log.
                throw new XmlServletException(Message.ERR_01033_LOGIN_FAILED, e);
            }
        } else {
            // password is sent hex encoded
            plainPassword = request.getAttribute("password");
            if (StringUtil.isNullOrEmpty(plainPassword)) {
                plainPassword = request.getAttribute("Password");
            }

            if (StringUtil.isNullOrEmpty(plainPassword)) {
                plainPassword = "";
            } else {
                // convert from hex to string
                byte[] val = new byte[plainPassword.length() / 2];
                for (int i = 0; i < plainPassword.length(); i = i + 2) {
                    int s = Integer.parseInt(plainPassword.substring(i, i + 2), 16);
                    val[i / 2] = (byte) s;
                }
                plainPassword = new String(val, Charset.forName("UTF-8"));
            }
        }
        return plainPassword;
    }
}
