package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;

/**
 * Static methods for XPDM Export Input Files
 */
public class TSI3DXBatchXPDMExportTaskInput {

    /**
     * Creates an xml file for PC to call a Cluster with a TSI3DXBatch Job for a given part (PDM Item) with revision.
     *
     * @param inputDir location where the input files should be created
     * @param type     type of the xpdm export (job)
     * @param id       id of the item to be exported
     * @param version  version of the item to be exported
     * @return the xml file to be used as input for this job
     * @throws XciException
     */
    public static File createInputFile(String inputDir, String type, String id, String version) throws XciException {

        final String mn = "TSI3DXBatchXPDMExportTaskInput.createInputFile";
        Tasklogger.startFunction(mn);

        try {
            // Attribute values are escaped so that quotes or ampersands in them cannot break the
            // XML, e.g. id A"B becomes A&quot;B. A null value ends up as the text "null".
            final String input = "<?xml version='1.0' encoding='UTF-8' ?>" + System.lineSeparator() + //
                                "<TSI3DX request=\"getFiles\">" + System.lineSeparator() + //
                                "<xpdm id=\"" + escapeXmlAttribute(id) + "\" version=\"" + escapeXmlAttribute(version) + "\" type=\"" + escapeXmlAttribute(type) + "\" />" + System.lineSeparator() + //
                                "</TSI3DX>";

            // The file is written as "expx_input.xml" in inputDir.
            return TSI3DXBatchInputUtil.writeInputFile(inputDir, input, TSI3DXBatchXPDMExportTask.EXPORT_JOB_NAME + "_input.xml");
        } finally {
            Tasklogger.endFunction(mn);
        }
    }

    /**
     * Escapes characters that are not allowed literally inside an XML attribute value.
     * Null is returned unchanged.
     */
    private static String escapeXmlAttribute(String value) {
        if (value == null) {
            return null;
        }
        // The "&" must be replaced first. Otherwise the entities produced by the later
        // replacements would be escaped again, e.g. "<" would become "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
