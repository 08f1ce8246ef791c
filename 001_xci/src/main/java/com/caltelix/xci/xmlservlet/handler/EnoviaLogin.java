/*
 * Handles the EnoviaLogin request by opening a 3DEXPERIENCE connector through the request, which
 * serves as the login check. It reports success or failure as a message on the response. On
 * success it also reads the password from the request and encrypts it with a DESede key kept in a
 * file under the settings home directory. It then returns the encrypted value as the
 * encryptedPassword attribute. Encryption failures are only logged, so they never turn a
 * successful login into an error, and the connector is closed whenever one was obtained.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.Response;
import com.caltelix.xci.xmlservlet.SessionRequest;
import com.caltelix.xci.xmlservlet.XmlServletException;

import java.io.File;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnoviaLogin implements IXmlServletRequestHandler
{

    private static final Logger   logger       = LogManager.getLogger(EnoviaLogin.class);

    private static final String   REQUEST_NAME = "EnoviaLogin";

    @Override
    public void handle(final Request request) throws XmlServletException
    {
        // A failure to obtain the connector is logged and leaves the connector null, which selects
        // the login-failed branch below instead of propagating the exception.
        I3DXConnector connector = null;
        try
        {
            connector = request.getEnoviaConnector();
        }
        catch (final Exception ex)
        {
            connector = null;
            logger.error(ex.getMessage());
        }

        // get response XML root elem.
        final Response response = request.getResponse();

        try
        {
            if (connector != null)
            {
                response.addMessage(Message.MSG_0101102_ENOVIA_LOGIN_OK);

                // encrypt and add Enovia login password
                try
                {
                    // Encryption runs only after the OK message is added; when encryptPassword
                    // returns null or an empty string, no encryptedPassword attribute is written
                    // but the login still counts as successful.
                    String enoviaPassword = new SessionRequest().getPasswordFromRequest(request);
                    enoviaPassword = encryptPassword(enoviaPassword);
                    if (!StringUtil.isNullOrEmpty(enoviaPassword))
                    {
                        response.addAttribute("encryptedPassword", enoviaPassword);
                    }
                }
                catch (final Exception e)
                {
                    logger.error("encrypting 3DEXPERIENCE password failed: " + e.getMessage(), e);
                }
            }
            else
            {
                logger.error("3DEXPERIENCE login failed!");
                response.addError(Message.ERR_01100_ENOVIA_LOGIN_FAILED);
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            logger.error(e.getMessage());
            logger.error("3DEXPERIENCE login failed", e);
            response.addError(Message.ERR_01100_ENOVIA_LOGIN_FAILED);

        }
        finally
        {
            // Closing here releases the session opened by getEnoviaConnector whether the login
            // branch succeeded or threw; a failing close is logged and leaves the response
            // unchanged.
            if (connector != null)
            {
                try
                {
                    connector.close();
                }
                catch (final Exception e)
                {
                    logger.error("connector.doDisconnect failed: " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Together with getDescriptor this yields the names Request_EnoviaLogin and
     * DEFAULT_Request_EnoviaLogin.
     */
    public final String getCustomizationType()
    {
        return "Request_" + REQUEST_NAME;
    }

    public String getDescriptor()
    {
        return "DEFAULT_" + getCustomizationType();
    }

    @Override
    public String getRequestName()
    {
        return REQUEST_NAME;
    }

    /**
     * Returns the encrypted password, or null when the Encryptor reports a missing algorithm or
     * padding; any other exception propagates to handle, where the inner catch logs it.
     */
    private String encryptPassword(final String enoviaPassword)
    {
        String result = null;
        final Encryptor encryptor = new Encryptor();
        encryptor.setAlgo("DESede");

        // the key is kept within this file
        final String homeDirectory = Settings.getHomeDirectory();
        final String keyFile = FileUtil.makePath(homeDirectory, "passwordKey");
        encryptor.setEncryptionKeyFile(keyFile);

        // create key if not yet done
        if (!new File(keyFile).exists())
        {
            encryptor.createKey();
            logger.info(String.format("created new keyfile '%s'", keyFile));
        }

        try
        {
            result = encryptor.encrypt(enoviaPassword);
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException e)
        {
            logger.error("encryption configuration error", e);
        }

        return result;
    }
}
