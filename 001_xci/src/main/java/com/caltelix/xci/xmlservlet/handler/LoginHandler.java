/*
 * Handles a login request by asking the request for a PDM session, which serves only as proof that
 * the credentials work. When a session comes back, a login-OK message is added and the session is
 * logged out. The password carried by the request is then encrypted with DESede using a key file
 * in the home directory, and the result is returned as the "encryptedPassword" attribute. Without
 * a session, only a login-failed error is added. Encryption problems are logged and never change a
 * successful login into a failure.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.SessionRequest;
import com.caltelix.xci.xmlservlet.XmlServletException;

import java.io.File;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * IXmlServletRequest Handler implementation for {@value #REQUEST_NAME}
 * requests: checks the PDM login and returns the encrypted password.
 */
public class LoginHandler implements IXmlServletRequestHandler
{
    /**
     * Shared by all instances; every log line of the handler goes through this logger.
     */
    private final static Logger logger = LogManager.getLogger(LoginHandler.class);
    private final static String REQUEST_NAME = "Login";

    /**
     * {@inheritDoc}
     */
    public void handle(Request request) throws XmlServletException
    {
        // Stays null when getSession throws, because the exception is only logged; control then
        // reaches the login-failed branch at the end.
        IPdmLogoutSession session = null;
        try
        {
            session = request.getSession();
        }
        catch (PdmException e)
        {
            logger.error(e.getMessage());
        }

        // pdm specific
        if (session != null)
        {
            logger.debug("login success");
            request.getResponse().addMessage(Message.MSG_0101033_LOGIN_OK);

            // The session is logged out before the password is encrypted and is not used again in
            // this method.
            session.logout();

            // encrypt password from request and send it to the caller
            try
            {
                SessionRequest sr = new SessionRequest();
                String password = sr.getPasswordFromRequest(request);
                String encryptedPassword = encryptPassword(password);
                
                // encryptPassword returns null when the cipher configuration is missing, so the
                // attribute is simply left out while the login-OK message stays.
                if (!StringUtil.isNullOrEmpty(encryptedPassword))
                    request.getResponse().addAttribute("encryptedPassword", encryptedPassword);
            }
            catch (Exception e)
            {
            	// Any failure while reading or encrypting the password is caught here, so the
            	// response keeps the login-OK message but carries no encryptedPassword attribute.
            	logger.error("encrypting PDM password failed: " + e.getMessage(), e);
            }
        }
        else
        {
            request.getResponse().addError(Message.ERR_01033_LOGIN_FAILED);
        }
    }

    /**
     * {@inheritDoc}
     */
    public final String getCustomizationType()
    {
        // getDescriptor builds on this value, giving "DEFAULT_Request_Login".
        return "Request_Login";
    }

    /**
     * {@inheritDoc}
     */
    public String getDescriptor()
    {
        return "DEFAULT_" + getCustomizationType();
    }

    /**
     * {@inheritDoc}
     */
    public String getRequestName()
    {
        return REQUEST_NAME;
    }

    // encrypt password from request with the key stored in the home directory
    private String encryptPassword(String password)
    {
        // Returns null when the DESede algorithm or its padding is not available. Any other
        // exception from the encryptor reaches the catch block in handle.
        Encryptor en = new Encryptor();
        en.setAlgo("DESede");

        // keyfile is in users home directory
        String keyfile = FileUtil.makePath(
            Settings.getHomeDirectory(),
            new String[]{"passwordKey"});
        
        // The key file lives at the home directory plus "passwordKey". It is created only when
        // absent, so later calls reuse the existing file.
        en.setEncryptionKeyFile(keyfile);

        // create key if not exists 
        File file = new File(keyfile);
        if (!file.exists())
        {
            en.createKey();
            // Logged at info level so that creating a new key file on first use can be seen in the
            // logs.
            logger.info(String.format("created new keyfile '%s'", keyfile));
        }

        String retPassword = null;
        try
        {
            retPassword = en.encrypt(password);
        } 
        catch (NoSuchAlgorithmException | NoSuchPaddingException e)
        {
            logger.error("encryption configuration error", e);
        }
        
        return retPassword;
    }
}
