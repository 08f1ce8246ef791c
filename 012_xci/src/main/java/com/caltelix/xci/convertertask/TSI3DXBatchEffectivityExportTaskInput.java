/*
 * Collects parallel string arrays that describe references and instances, and writes them as a
 * getEffectivities XML request through TSI3DXBatchInputUtil.writeInputFile under the fixed name
 * effe_exp_input.xml. Entry i of every reference array together forms one Reference element, and
 * likewise for the instance arrays. Every attribute value is escaped by escapeAttribute before it
 * is written.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;

/**
 * Holds all the necessary information from which the input file for a
 * TSI3DXBatchEffectivityExportTask can be created.
 */
public class TSI3DXBatchEffectivityExportTaskInput {
    /**
     * Parallel arrays: position i across the five reference arrays (and across the four instance
     * arrays) describes one element, so callers should fill them to equal length.
     */
    public String[] referenceKey;
    public String[] referenceId;
    public String[] referenceVersion;
    public String[] referenceMinorrevision;
    public String[] referenceType;
    public String[] instanceKey;
    public String[] instanceId;
    public String[] instanceOwned;
    public String[] instanceInstancing;

    /**
     * All arrays start empty rather than null, so createInputFile writes only the root element
     * when nothing is filled in.
     */
    public TSI3DXBatchEffectivityExportTaskInput() {
        referenceKey = new String[] {};
        referenceId = new String[] {};
        referenceVersion = new String[] {};
        referenceMinorrevision = new String[] {};
        referenceType = new String[] {};
        instanceKey = new String[] {};
        instanceId = new String[] {};
        instanceOwned = new String[] {};
        instanceInstancing = new String[] {};
    }

    public static File createInputFile(final String workDirectory,
                                       final TSI3DXBatchEffectivityExportTaskInput taskInput)
            throws XciException {
        final String methodName = "TSI3DXBatchEffectivityExportTaskInput.createInputFile";
        Tasklogger.startFunction(methodName);
        try {
            // The platform line separator is used, so line endings in the file differ between
            // operating systems.
            final String nl = System.lineSeparator();
            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version='1.0' encoding='UTF-8' ?>").append(nl);
            sb.append("<TSI3DX request=\"getEffectivities\">").append(nl);
            // The loop stops at the shortest of the five arrays, and extra entries in longer
            // arrays are dropped. For example, 3 keys and 2 ids produce 2 Reference elements.
            for (int i = 0; (i < taskInput.referenceKey.length
                    && i < taskInput.referenceId.length
                    && i < taskInput.referenceVersion.length
                    && i < taskInput.referenceMinorrevision.length
                    && i < taskInput.referenceType.length); ++i) {
                sb.append("<Reference key=\"").append(escapeAttribute(taskInput.referenceKey[i])).append("\" ")
                        .append("id=\"").append(escapeAttribute(taskInput.referenceId[i])).append("\" ")
                        .append("version=\"").append(escapeAttribute(taskInput.referenceVersion[i])).append("\" ")
                        .append("minorrevision=\"").append(escapeAttribute(taskInput.referenceMinorrevision[i])).append("\" ")
                        .append("type=\"").append(escapeAttribute(taskInput.referenceType[i])).append("\"")
                        .append("/>").append(nl);
            }
            // Same rule for the four instance arrays: the count of Instance elements equals the
            // shortest array length.
            for (int i = 0; (i < taskInput.instanceKey.length
                    && i < taskInput.instanceId.length
                    && i < taskInput.instanceOwned.length
                    && i < taskInput.instanceInstancing.length); ++i) {
                sb.append("<Instance key=\"").append(escapeAttribute(taskInput.instanceKey[i])).append("\" ")
                        .append("id=\"").append(escapeAttribute(taskInput.instanceId[i])).append("\" ")
                        .append("owned=\"").append(escapeAttribute(taskInput.instanceOwned[i])).append("\" ")
                        .append("instancing=\"").append(escapeAttribute(taskInput.instanceInstancing[i])).append("\"")
                        .append("/>").append(nl);
            }
            sb.append("</TSI3DX>");
            // The whole document is built in memory first and handed over as one string, with the
            // fixed file name, to be written in workDirectory.
            return TSI3DXBatchInputUtil.writeInputFile(workDirectory, sb.toString(), "effe_exp_input.xml");
        } finally {
            // Runs on success and on failure, so each startFunction is paired with an endFunction.
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Escapes the five XML special characters so that a value cannot end the attribute early. For
     * example, a"b becomes a&quot;b. A null value stays null and is appended as the text "null".
     */
    private static String escapeAttribute(final String value) {
        if (value == null) {
            return null;
        }
        final StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); ++i) {
            final char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
