/*
 * Lifecycle service for Aras, which reports no valid lifecycle states for any revision type.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.service.PdmLifecycleService;

import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ArasLifecycleService extends AbstractArasService implements PdmLifecycleService {
    private static final Logger LOG = LogManager.getLogger(ArasLifecycleService.class);

    public ArasLifecycleService(final IPdmSession session) throws PdmException {
        super(session);
    }

    @Override
    public List<String> getValidLifecycleStates(String revisionType) throws PdmException {
        // The revision type is not consulted; every call returns the same immutable empty list.
        return Collections.emptyList();
    }

}
