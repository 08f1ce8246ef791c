/*
 * Declares a bulk search for part revisions that takes several attribute queries in one call and
 * returns a list of results.
 */
package com.caltelix.xci.pdm.service;

import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.service.query.PdmQueryInput;
import com.caltelix.xci.pdm.service.query.PdmQueryResult;

import java.util.List;

public interface PdmQueryService {
  List<PdmQueryResult> findPartRevisionByAttributesBulk(List<PdmQueryInput> pdmQueryInputs) throws PdmException;
}
