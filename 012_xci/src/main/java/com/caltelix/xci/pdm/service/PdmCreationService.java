/*
 * Declares how relations under a parent object are created or updated from a list of child inputs,
 * giving outputs that mark each as created or updated.
 */
package com.caltelix.xci.pdm.service;

import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceInput;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceOutput;

import java.util.List;

public interface PdmCreationService {

  List<PdmCreateInstanceOutput> createOrUpdateRelations(final IPdmModelObject parentObject, final List<PdmCreateInstanceInput> createInputs, String indent) throws PdmException;
}
