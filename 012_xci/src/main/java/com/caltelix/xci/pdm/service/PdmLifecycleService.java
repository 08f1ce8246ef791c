/*
 * Declares a lookup of the lifecycle states valid for a part number.
 */
package com.caltelix.xci.pdm.service;

import com.caltelix.xci.pdm.exceptions.PdmException;

import java.util.List;

public interface PdmLifecycleService {
  List<String> getValidLifecycleStates(String partNumber) throws PdmException;
}
