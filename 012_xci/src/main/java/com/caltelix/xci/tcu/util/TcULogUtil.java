package com.caltelix.xci.tcu.util;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Type;
import com.teamcenter.soa.exceptions.NotLoadedException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * Utility class for logging operations with the Teamcenter Clients
 *  
 */
public abstract class TcULogUtil {

    /**
     * logs a list of model objects in debug mode
     * 
     * @param log
     *            the logger to use
     * @param level
     *            the log level to use
     * @param objects
     *            the objects to log
     */
    public static <T> void logModelObjects(final Logger log, final Level level, final ModelObject[] objects) {
        // Does nothing unless the logger is enabled at the given level, but every line is written
        // at debug level regardless of that level.
        if (log != null && level != null && objects != null && log.isEnabled(level)) {
            try {
                for (int i = 0; i < objects.length; i++) {
                    if (objects[i] == null) {
                        continue;
                    }
                    String displayName = "";

                    final String uid = objects[i].getUid();
                    final Type type = objects[i].getTypeObject();
                    final String typeName = type.getName();
                    try {
                        // BOM lines and windows are skipped entirely, so no line is written for
                        // them.
                        if ("BOMLine".equals(typeName) || "BOMWindow".equals(typeName)) {
                            // bom line cannot be logged very well..
                            continue;
                        }
                        // The display name is read only for WorkspaceObject instances; other types
                        // log uid and type name with an empty name.
                        if (type.getClassNameHierarchy() != null) {
                            if (type.isInstanceOf("WorkspaceObject")) {
                                final ModelObject wso = objects[i];
                                try {
                                    displayName = wso.getPropertyDisplayableValue("object_string");
                                } catch (final NotLoadedException e) {
                                    log.debug("property not loaded", e);
                                } catch (final Exception e) {
                                    log.debug("problem when calling property", e);
                                }
                            }
                        }
                    } catch (final NullPointerException e) {
                        // the type check may fail; only tolerated when debug logging is enabled
                        if (type != null && log.isDebugEnabled()) {
                            // A NullPointerException from the type check is swallowed only when
                            // debug is on and the type exists; otherwise it goes up to the outer
                            // catch.
                            log.debug("isTypeOf failed, returning 'false'", e);
                        } else {
                            throw e;
                        }
                    }
                    log.debug("    " + uid + " " + typeName + " " + displayName);
                }
            } catch (final Exception e) {
                // problems while logging are only reported as a warning
                if (log.isTraceEnabled()) {
                    // The stack trace is added only at trace level; one failure stops logging of
                    // all remaining objects.
                    log.warn("problem in create listener " + e.getMessage(), e);
                } else {
                    log.warn("problem in create listener " + e.getMessage());
                }
            }
        }
    }
}
