/*
 * Logs at debug level each change that the SOA client data model reports: local and shared objects
 * that are created, changed or deleted. The create and change callbacks pass their objects and a
 * title to doLog, which prints the title and hands the object details to
 * TcULogUtil.logModelObjects. The delete callbacks receive only UIDs and log each one on its own
 * indented line. Nothing is logged or built unless debug is enabled.
 */
package com.caltelix.xci.tcu.client;

import com.teamcenter.soa.client.model.ModelEventListener;
import com.teamcenter.soa.client.model.ModelObject;
import com.caltelix.xci.tcu.util.TcULogUtil;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logs all events on the modified model objects.
 *
 */
public class GeneralModelEventListener extends ModelEventListener {

    /**
     * Instance field rather than static, but it resolves to the same logger category for every
     * instance.
     */
    private final Logger logger = LogManager.getLogger(GeneralModelEventListener.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public void localObjectCreate(final ModelObject[] objects) {
        doLog(objects, "The following local objects have been created in the client data model:");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void localObjectChange(final ModelObject[] objects) {
        doLog(objects, "The following local objects have been changed in the client data model:");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void localObjectDelete(final String[] uids) {
        // The debug check surrounds the loop, so no per-UID strings are built when the output
        // would be discarded.
        if (logger.isDebugEnabled()) {
            logger.debug("The following local objects have been deleted from the server and removed from the client data model:");
            for (int i = 0; i < uids.length; i++) {
                // Each UID goes on its own line with a four-space indent under the title.
                logger.debug("    " + uids[i]);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sharedObjectCreate(final ModelObject[] objects) {
        doLog(objects, "The following objects have been created in the client data model:");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sharedObjectChange(final ModelObject[] objects) {
        doLog(objects, "The following objects have been changed in the client data model:");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sharedObjectDelete(final String[] uids) {
        if (logger.isDebugEnabled()) {
            logger.debug("The following objects have been deleted from the server and removed from the client data model:");
            for (int i = 0; i < uids.length; i++) {
                // Same indented layout as the local delete case, one UID per line.
                logger.debug("    " + uids[i]);
            }
        }
    }

    private void doLog(final ModelObject[] objects, final String title) {
        // Null or empty arrays are skipped, so a title is never logged without objects under it.
        if (objects != null && objects.length != 0) {
            // Checked before the title so TcULogUtil is not called when its debug output would be
            // dropped.
            if (logger.isDebugEnabled()) {
                logger.debug(title);
                TcULogUtil.logModelObjects(logger, Level.DEBUG, objects);
            }
        }
    }
}
