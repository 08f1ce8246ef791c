/*
 * Declares revision rule access: the default rule as a string, all available rules, and the
 * revision a BOM object resolves to under a chosen rule.
 */
package com.caltelix.xci.pdm.service;

import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

public interface PdmStructureResolutionService {
  String getDefaultRevisionRule() throws PdmException;

  IPdmModelObject[] getRevisionRules() throws PdmException;

  IPdmModelObject getConfiguredRevision(IPdmModelObject bom, IPdmModelObject revisionRuleMop) throws PdmException;
}
