/*
 * Creates or updates child relations under a revision through the Aras session, choosing one of
 * two session calls by instance name. Each call is bracketed by start and end log entries, and the
 * end entry is written in a finally block.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.aras.client.ArasItem;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.service.PdmCreationService;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceInput;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceOutput;

import java.util.List;

public class ArasCreationService extends AbstractArasService implements PdmCreationService {

    public ArasCreationService(final IPdmSession session) throws PdmException {
        super(session);
    }

    @Override
    public List<PdmCreateInstanceOutput> createOrUpdateRelations(final IPdmModelObject revision,
                                                                 final List<PdmCreateInstanceInput> inputs,
                                                                 final String instanceName) throws PdmException {
        final String FUNCTION_NAME = "ArasCreationService.createOrUpdateRelations";
        Tasklogger.startFunction(FUNCTION_NAME);

        try {
            // A null revision passes this check and reaches the session calls as null.
            if (!isInstanceOfArasItem(revision)) {
                throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
            }

            // "CAD Instance" relations are created through the CAD child instance call
            if (instanceName != null && instanceName.equals("CAD Instance")) {
                // For "CAD Instance" the inputs go to the session unchanged, with no matrix
                // scaling.
                return session.createOrUpdateCADChildInstanceFromPart(getMopFromPmo(revision), inputs);
            }
            else {
                // Scale the translation part of each transformation matrix by 1000 for Aras
                for (int i = 0; i < inputs.size(); ++i) {
                    // Inputs without a matrix are skipped, and a matrix must hold 16 values.
                    // Indices 12 to 14 are multiplied in place, so a value of 0.25 becomes 250.0,
                    // and the caller's input list keeps the scaled values afterwards.
                    if (inputs.get(i).trafo != null) {
                        final double ARAS_SCALE_FACTOR = 1000.0;
                        if (inputs.get(i).trafo.length != 16)
                            throw new PdmException("inconsistent transformation matrix size [" + inputs.get(i).trafo.length + "] != 16");

                        inputs.get(i).trafo[12] *= ARAS_SCALE_FACTOR;
                        inputs.get(i).trafo[13] *= ARAS_SCALE_FACTOR;
                        inputs.get(i).trafo[14] *= ARAS_SCALE_FACTOR;
                    }
                }
                return session.createOrUpdateChildInstance(getMopFromPmo(revision), inputs);
            }
        }
        catch (PdmException pdmex){
            // PdmExceptions pass through unchanged, while any other exception is wrapped with the
            // function name prefixed to its message.
            throw pdmex;
        }
        catch (Exception ex) {
            throw new PdmException(FUNCTION_NAME + " failed: " + ex.getMessage(), ex);
        }
        finally {
            Tasklogger.endFunction(FUNCTION_NAME);
        }
    }
}
