package com.caltelix.xci.tcu.client;

import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidCredentialsException;
import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidUserException;
import com.teamcenter.soa.exceptions.CanceledOperationException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Adds prompting on stdin to the base manager, both after a failed login and before the first
 * login when nothing is configured.
 */
public class InteractiveCredentialManager extends CredentialManager {

    private static final Logger logger = LogManager.getLogger(InteractiveCredentialManager.class);

    /**
     * Use default password prompt method
     */
    public InteractiveCredentialManager() {
        super();
    }

    /**
     * Prompts for new credentials on stdin and returns the credential-strings
     *
     * @param e... Reason of credential-exception
     * @return String[0] : name
     * <br>String[1] : password
     * <br>String[2] : group
     * <br>String[3] : role
     * <br>String[4] : discriminator
     */
    @Override
    public String[] getCredentials(InvalidCredentialsException e) throws CanceledOperationException {
        logger.info(e.getMessage());
        // Unlike the base class, a failed login prompts for fresh input and returns it instead of
        // cancelling.
        promptForCredentials();
        return super.getCredentials((InvalidUserException) null);
    }

    /**
     * Returns required credential-strings
     *
     * @param e... Reason of credential-exception
     * @return String[0] : name
     * <br>String[1] : password
     * <br>String[2] : group
     * <br>String[3] : role
     * <br>String[4] : discriminator
     */
    @Override
    public String[] getCredentials(InvalidUserException e) throws CanceledOperationException {
        // The prompt appears only before the first login; once setUserPassword has run, the stored
        // values are reused.
        if (!isConfigured()) {
            promptForCredentials();
        }
        return super.getCredentials(e);
    }

    public void promptForCredentials() throws CanceledOperationException {
        try {
            // The reader is not closed, so System.in stays open for later prompts.
            LineNumberReader r = new LineNumberReader(new InputStreamReader(System.in));
            logger.info("Please enter user credentials (return to quit):");
            logger.info("User Name: ");
            String name = r.readLine();
            // An empty line cancels the login. At end of input readLine returns null, and this
            // line then throws NullPointerException.
            if (name.length() == 0) {
                throw new CanceledOperationException("");
            }
            System.out.print("Password:  ");
            String password = r.readLine();
            // The current discriminator is passed back in, so it keeps its value.
            setUserPassword(name, password, getDiscriminator());
        } catch (IOException err) {
            String message = "Failed to get the name and password.\n" + err.getMessage();
            logger.info(message, err);
            throw new CanceledOperationException(message);
        }
    }
}
