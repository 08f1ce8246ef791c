/*
 * Checks before an export whether an object's lifecycle state is in a comma-separated list of
 * allowed states, either for a PDM model object or for an IEnoviaObject. Both static methods parse
 * the list the same way, log through the given logger, and throw ExportException when no state
 * matches, so returning normally means the check passed. Each brackets its work with
 * Tasklogger.startFunction and endFunction, with the end call in a finally block so it also runs
 * on failure.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.ExportException;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.Logger;

public class ExportUtil
{
    /**
     * Passes if any of the object's release statuses appears in validStates. For example,
     * validStates "Released,Frozen" with statuses {"Working","Frozen"} passes, while statuses
     * {"Working"} throws ExportException naming the object and listing its statuses.
     */
    public static void checkPdmStates(Logger logger, IPdmSession session, IPdmModelObject pdmObject, String validStates) throws PdmException, ExportException {
        String METHOD_NAME = "ExportUtil.checkStates";
        Tasklogger.startFunction (METHOD_NAME);
        try {
            logger.debug ("checking states for " + pdmObject);
            List<String> validStatesList = new ArrayList<String>();
            // A null or empty validStates leaves the list empty, so no state can match and every
            // object fails the check.
            if (!StringUtil.isNullOrEmpty(validStates))
            {
                // Entries are not trimmed, so "Released, Frozen" yields " Frozen", which does not
                // match a status of "Frozen".
                String[] stateArr = validStates.split(",");
                if (stateArr != null && stateArr.length > 0)
                {
                    validStatesList = Arrays.asList(stateArr);
                }
            }

            String objectId = (PdmSystem.getInstance().getObjectStringValue (session, pdmObject));
            // An object with an empty status list never sets valid and so fails the check.
            String[] objectStates = PdmSystem.getInstance().getReleaseStatusList (session, pdmObject);
            boolean valid = false;
            for (String state : objectStates)
            {
                if (!StringUtil.isNullOrEmpty(state) && validStatesList!=null && validStatesList.contains (state))
                {
                    valid = true;
                    break;
                }
            }

            if (!valid)
            {
                String err = "State check failed ["+objectId+"], no state " +ArrayUtil.toString (new String[][]{objectStates})+ " is contained in configured valid states ["+validStates+"]";
                logger.error(err);
                throw new ExportException (err);
            }

            logger.debug(objectId+" passed the export state check.");
        }
        finally
        {
            Tasklogger.endFunction (METHOD_NAME);
        }
    }

    /**
     * Applies the same check to a single maturity value, which must be non-empty and exactly equal
     * to one of the listed states. The comma split is the same untrimmed one used in
     * checkPdmStates.
     */
    public static void check3dxStates (Logger logger, IEnoviaObject threedObject, String validStates) throws ExportException {
        String METHOD_NAME = "ExportUtil.check3dxStates";
        Tasklogger.startFunction (METHOD_NAME);
        try {
            logger.debug ("checking states for " + threedObject.toDisplayString());
            List<String> validStatesList = new ArrayList<String>();
            if (!StringUtil.isNullOrEmpty(validStates))
            {
                String[] stateArr = validStates.split(",");
                if (stateArr != null && stateArr.length > 0)
                {
                    validStatesList = Arrays.asList(stateArr);
                }
            }

            logger.debug ("Checking for valid states");
            String objectState = threedObject.getMaturity();
            boolean valid = !StringUtil.isNullOrEmpty (objectState) && validStatesList!=null && validStatesList.contains (objectState);

            if (!valid)
            {
                String err = "State check failed ["+threedObject.toString()+"], state [" + objectState + "] not contained in configured valid states ["+validStates+"]";
                logger.error(err);
                throw new ExportException (err);
            }

            logger.debug(threedObject.toDisplayString() + " passed the export state check.");
        }
        finally
        {
            Tasklogger.endFunction (METHOD_NAME);
        }
    }
}
