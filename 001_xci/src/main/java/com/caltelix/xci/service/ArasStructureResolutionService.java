package com.caltelix.xci.service;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.NotImplementedException;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.service.PdmStructureResolutionService;

/**
 *  There is no revision rule concept in Aras PDM
 *
 */
public class ArasStructureResolutionService extends AbstractArasService implements PdmStructureResolutionService {

    /**
     * Revision rules are not used for Aras; these methods return empty values.
     */
    public ArasStructureResolutionService(final IPdmSession session) throws PdmException {
        super(session);
    }

    /**
     * There is no rule in Aras -> return empty String
     *
     */
    @Override
    public String getDefaultRevisionRule() throws PdmException {
        // Always the empty string, never null.
        final String FUNCTION_NAME = "ArasStructureResolutionService.getDefaultRevisionRule";
        Tasklogger.startFunction(FUNCTION_NAME);

        // Return empty String as default
        String result = "";

        Tasklogger.endFunction(FUNCTION_NAME);
        return result;
    }

    /**
     * There is no revision rule concept in Aras PDM -> return an empty array
     *
     */
    @Override
    public IPdmModelObject[] getRevisionRules() throws PdmException {
        // The finally block ends the log entry even though this only returns a new empty array.
        final String FUNCTION_NAME = "ArasStructureResolutionService.getRevisionRules";
        Tasklogger.startFunction(FUNCTION_NAME);
        try {
            // Return an empty array as default
            return new IPdmModelObject[0];
        } finally {
            Tasklogger.endFunction(FUNCTION_NAME);
        }
    }

    @Override
    public IPdmModelObject getConfiguredRevision(IPdmModelObject revision, IPdmModelObject rule) throws PdmException {
        // The exception is unchecked, so it is not declared in the method signature.
        throw new NotImplementedException("not implemented in ArasStructureResolutionService!");
    }

}
