/*
 * Collects parallel arrays that describe exported objects and writes them out as one getFiles
 * request XML file. Callers fill the public arrays and then pass the instance to createInputFile.
 * That method walks the groups in a fixed order: object, viewable, xcad, cat3dxml, print,
 * documentparent, document, the info tags, updateInstance and documentInstance. It appends one
 * element for each index and writes the finished text into the transfer directory. Arrays in the
 * same group are matched by index, so entry i of the names, revs, types and ids together describe
 * one element.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;

public class TSI3DXBatchFileExportTaskInput {

    /**
     * TNR
     */
    public String[] repTypes = new String[0];
    public String[] repNames = new String[0];
    public String[] repRevs = new String[0]; // 1..2..3....A..B..
    public String[] repIds = new String[0];
    /**
     * Read at each index the rep loop reaches, but this array is not part of that loop's bound, so
     * it needs at least as many entries as the shortest rep array.
     */
    public Boolean[] tnrIgnoreError = new Boolean[0];

    public String[] tnTypes = new String[0];
    public String[] tnNames = new String[0];
    public String[] tnRevs = new String[0];
    public String[] tnIds = new String[0];
    /**
     * Written verbatim as the size attribute of each viewable element, next to the format taken
     * from tnTNFormats at the same index.
     */
    public String[] tnTNSizes = new String[0];
    public String[] tnTNFormats = new String[0];
    public Boolean[] tnIgnoreError = new Boolean[0];

    public String[] xcadTypes = new String[0];
    public String[] xcadNames = new String[0];
    public String[] xcadRevs = new String[0];
    public String[] xcadIds = new String[0];
    /**
     * Becomes the exporter attribute of each xcad element, and is always written even when the
     * matching format is omitted.
     */
    public String[] xcadExporters = new String[0];
    public String[] xcadFormats = new String[0];
    public Boolean[] xcadIgnoreError = new Boolean[0];

    public String[] tdxmlTypes = new String[0];
    public String[] tdxmlNames = new String[0];
    public String[] tdxmlRevs = new String[0];
    public String[] tdxmlIds = new String[0];
    public Boolean[] tdxmlIgnoreError = new Boolean[0];

    public String[] printTypes = new String[0];
    public String[] printNames = new String[0];
    public String[] printRevs = new String[0];
    public String[] printIds = new String[0];
    public Boolean[] printIgnoreError = new Boolean[0];

    public String[] parentDocTypes = new String[0];
    public String[] parentDocNames = new String[0];
    public String[] parentDocRevs = new String[0];
    public String[] parentDocIds = new String[0];

    public String[] docTypes = new String[0];
    public String[] docNames = new String[0];
    public String[] docRevs = new String[0];
    public String[] docIds = new String[0];

    /**
     * Gives the element name itself for each info entry, so entry i of this array decides which
     * tag is written for the info data at index i.
     */
    public String[] infoTagName = new String[0];
    public String[] infoTypes = new String[0];
    public String[] infoNames = new String[0];
    public String[] infoRevs = new String[0];
    public String[] infoIds = new String[0];

    /**
     * Update Instances
     */
    public static class InstanceChildInfo {
        /**
         * Parallel arrays for the instance elements nested inside one updateInstance, matched by
         * index j; each index yields one instance holding a single child.
         */
        public String[] ids = new String[0];
        /**
         * Copied as-is into the matrix attribute, such as the pipe-separated string shown in the
         * example further down.
         */
        public String[] matrixes = new String[0];
        public String[] childTypes = new String[0];
        public String[] childNames = new String[0];
        public String[] childRevs = new String[0];
    }

    public String[] updateInstanceTypes = new String[0];
    public String[] updateInstanceNames = new String[0];
    public String[] updateInstanceRevs = new String[0];
    public String[] updateInstanceIds = new String[0];
    /**
     * One InstanceChildInfo per updateInstance index, giving the nested instances written for the
     * entry at the same position.
     */
    public InstanceChildInfo[] updateInstanceInstances = new InstanceChildInfo[0];

    /**
     * Document Instances
     */
    public String[] documentInstanceParentTypes = new String[0];
    public String[] documentInstanceParentNames = new String[0];
    public String[] documentInstanceParentRevs = new String[0];
    /**
     * These child arrays become the docid, docversion and doctype attributes of the
     * documentInstance element at the same index as the parent arrays.
     */
    public String[] documentInstanceChildTypes = new String[0];
    public String[] documentInstanceChildNames = new String[0];
    public String[] documentInstanceChildRevs = new String[0];

    /**
     * Builds the getFiles request XML from the given data and writes it as
     * sTempFileName + "_input.xml" into the transfer directory.
     */
    public static File createInputFile(String sTempFileName, String sTransferDirCode, TSI3DXBatchFileExportTaskInput objectData)
        throws XciException {

        // Builds the whole XML text in one StringBuilder and writes it once at the end, so no file
        // is written if an exception is thrown first.
        String sMethodName = "TSI3DXBatchFileExportTaskInput.createInputFile";
        // Paired with endFunction in the finally block, so the log entry is closed on both normal
        // return and exception.
        Tasklogger.startFunction(sMethodName);

        try {
            String NEWLINE = System.lineSeparator();
            StringBuilder content = new StringBuilder();
            // The declaration and the root TSI3DX element carrying request="getFiles" come first,
            // and every group is appended inside that root.
            content.append("<?xml version='1.0' encoding='UTF-8' ?>").append(System.lineSeparator());
            content.append("<TSI3DX request=\"getFiles\">").append(System.lineSeparator());

            // <object/> entries for TNR files
            for (int i = 0; i < objectData.repNames.length && i < objectData.repRevs.length && i < objectData.repTypes.length
                && i < objectData.repIds.length; i++) {
                // Each loop stops at the shortest of its bounding arrays, so extra entries are
                // silently dropped; with three rep names but only two revs, two object elements
                // are written. Values are appended as given, and a null entry appears as the text
                // null.
                content.append("<object id=\"").append(objectData.repNames[i]).append("\" ").append("version=\"")
                    .append(objectData.repRevs[i]).append("\" ").append("type=\"").append(objectData.repTypes[i])
                    .append("\" ").append("ident=\"").append(objectData.repIds[i]).append("\" ").append("ignoreError=\"")
                    .append(objectData.tnrIgnoreError[i]).append("\" ").append("/>").append(NEWLINE);
            }

            // added for type Thumbnail
            for (int i = 0; i < objectData.tnNames.length && i < objectData.tnRevs.length && i < objectData.tnTypes.length
                && i < objectData.tnIds.length && i < objectData.tnTNSizes.length && i < objectData.tnTNFormats.length; i++) {
                // Same pattern as the object loop, plus the size and format attributes, and the
                // loop bound also covers the two thumbnail arrays.
                content.append("<viewable id=\"").append(objectData.tnNames[i]).append("\" ").append("version=\"")
                    .append(objectData.tnRevs[i]).append("\" ").append("type=\"").append(objectData.tnTypes[i])
                    .append("\" ").append("ident=\"").append(objectData.tnIds[i]).append("\" ").append("ignoreError=\"")
                    .append(objectData.tnIgnoreError[i]).append("\" ").append("size=\"").append(objectData.tnTNSizes[i])
                    .append("\" ").append("format=\"").append(objectData.tnTNFormats[i]).append("\" ").append("/>")
                    .append(NEWLINE);
            }

            // added for type xcad
            for (int i = 0; i < objectData.xcadNames.length && i < objectData.xcadRevs.length && i < objectData.xcadTypes.length
                && i < objectData.xcadIds.length && i < objectData.xcadExporters.length
                && i < objectData.xcadFormats.length; i++) {
                // The format attribute is written only when the value is non-null and not blank
                // after trimming. A format of "  " gives an empty string here, leaving just the
                // separating spaces before the closing slash.
                String sFormat = objectData.xcadFormats[i]!=null && !objectData.xcadFormats[i].trim().isEmpty() ? "format=\"" + objectData.xcadFormats[i] + "\"" : "";
                content.append("<xcad id=\"").append(objectData.xcadNames[i]).append("\" ").append("version=\"")
                    .append(objectData.xcadRevs[i]).append("\" ").append("type=\"").append(objectData.xcadTypes[i])
                    .append("\" ").append("ident=\"").append(objectData.xcadIds[i]).append("\" ").append("ignoreError=\"")
                    .append(objectData.xcadIgnoreError[i]).append("\" ").append("exporter=\"")
                    .append(objectData.xcadExporters[i]).append("\" ").append(sFormat).append(" ").append("/>")
                    .append(NEWLINE);
            }

            // added for type 3dxml
            for (int i = 0; i < objectData.tdxmlNames.length && i < objectData.tdxmlRevs.length && i < objectData.tdxmlTypes.length
                && i < objectData.tdxmlIds.length; i++) {
                // Writes one cat3dxml element per index, using the same four attributes and
                // ignoreError as the object loop.
                content.append("<cat3dxml id=\"").append(objectData.tdxmlNames[i]).append("\" ").append("version=\"")
                    .append(objectData.tdxmlRevs[i]).append("\" ").append("type=\"").append(objectData.tdxmlTypes[i])
                    .append("\" ").append("ident=\"").append(objectData.tdxmlIds[i]).append("\" ").append("ignoreError=\"")
                    .append(objectData.tdxmlIgnoreError[i]).append("\" ").append("/>").append(NEWLINE);
            }

            // added for type print
            for (int i = 0; i < objectData.printNames.length && i < objectData.printRevs.length && i < objectData.printTypes.length
                && i < objectData.printIds.length; i++) {
                // Writes one print element per index, built the same way as the cat3dxml loop.
                content.append("<print id=\"").append(objectData.printNames[i]).append("\" ").append("version=\"")
                    .append(objectData.printRevs[i]).append("\" ").append("type=\"").append(objectData.printTypes[i])
                    .append("\" ").append("ident=\"").append(objectData.printIds[i]).append("\" ").append("ignoreError=\"")
                    .append(objectData.printIgnoreError[i]).append("\" ").append("/>").append(NEWLINE);
            }

            //指当选中的object(part/document)有parent document时才会添加这句
            for (int i = 0; i < objectData.parentDocNames.length && i < objectData.parentDocRevs.length && i < objectData.parentDocTypes.length
                && i < objectData.parentDocIds.length; i++) {
                // Parent document entries carry no ignoreError attribute, unlike the export groups
                // above.
                content.append("<documentparent id=\"").append(objectData.parentDocNames[i]).append("\" ")
                    .append("version=\"").append(objectData.parentDocRevs[i]).append("\" ").append("type=\"")
                    .append(objectData.parentDocTypes[i]).append("\" ").append("ident=\"")
                    .append(objectData.parentDocIds[i]).append("\" ").append("/>").append(NEWLINE);
            }

            // Writes one document element per index with only id, version, type and ident.
            for (int i = 0; i < objectData.docNames.length && i < objectData.docRevs.length && i < objectData.docTypes.length
                && i < objectData.docIds.length; i++) {
                content.append("<document id=\"").append(objectData.docNames[i]).append("\" ").append("version=\"")
                    .append(objectData.docRevs[i]).append("\" ").append("type=\"").append(objectData.docTypes[i])
                    .append("\" ").append("ident=\"").append(objectData.docIds[i]).append("\" ").append("/>")
                    .append(NEWLINE);
            }

            // info entries use their own tag name per element
            for (int i = 0; i < objectData.infoNames.length && i < objectData.infoRevs.length && i < objectData.infoTypes.length
                && i < objectData.infoIds.length && i < objectData.infoTagName.length; i++) {
                // The tag name is inserted raw after the opening bracket. For an entry whose
                // infoTagName is foo, the result is written as a foo element with the usual id,
                // version, type and ident attributes.
                content.append("<").append(objectData.infoTagName[i]).append(" ").append("id=\"")
                    .append(objectData.infoNames[i]).append("\" ").append("version=\"").append(objectData.infoRevs[i])
                    .append("\" ").append("type=\"").append(objectData.infoTypes[i]).append("\" ").append("ident=\"")
                    .append(objectData.infoIds[i]).append("\" ").append("/>").append(NEWLINE);
            }

            // update instances,两个并列的<instance/>
            // <updateInstance id="001059/A.1 vertrag_s" version="1" type="Vertrag" ident="64A99BDE0000E0E451E7F43500003935">
            //    <instance id="21F3B85C000053DC51E7F23500006E2E" matrix="0|-1|0|0|1|0|-1|0|0|0|1|0|93.5|1147.12|196.7156|1|" >
            //       <child id="I06_A.1" version="1" type="I06" />
            //    </instance>
            //    <instance id="21F3B85C000053DC51E7F23500006E2E" matrix="0|-1|0|0|1|0|-1|0|0|0|1|0|93.5|1147.12|196.7156|1|" >
            //        <child id="I06_A.1" version="1" type="I06" />
            //    </instance>
            // </updateInstance>
            for (int i = 0; i < objectData.updateInstanceIds.length && i < objectData.updateInstanceTypes.length
                && i < objectData.updateInstanceNames.length && i < objectData.updateInstanceRevs.length
                && i < objectData.updateInstanceInstances.length; i++) {

                // The start tag ends with a closing bracket and no slash, so it stays open for the
                // nested instance elements and is closed after the inner loop.
                content.append("<updateInstance id=\"").append(objectData.updateInstanceNames[i]).append("\" ")
                    .append("version=\"").append(objectData.updateInstanceRevs[i]).append("\" ").append("type=\"")
                    .append(objectData.updateInstanceTypes[i]).append("\" ").append("ident=\"")
                    .append(objectData.updateInstanceIds[i]).append("\" >").append(NEWLINE);

                // Taken by the same index i as the other updateInstance arrays, so the nested
                // instances belong to this parent.
                InstanceChildInfo oneInstance = objectData.updateInstanceInstances[i];
                // The inner loop is bounded by the shortest of the five child arrays; if any of
                // them is empty, the updateInstance is written with no instance children.
                for (int j = 0; j < oneInstance.ids.length && j < oneInstance.matrixes.length && j < oneInstance.childTypes.length
                    && j < oneInstance.childNames.length && j < oneInstance.childRevs.length; j++) {
                    // The instance element is opened here, filled with exactly one child element
                    // and closed before index j moves on, so the three appends must stay in this
                    // order.
                    content.append("<instance id=\"").append(oneInstance.ids[j]).append("\" ").append("matrix=\"")
                        .append(oneInstance.matrixes[j]).append("\" >").append(NEWLINE);
                    content.append("<child id=\"").append(oneInstance.childNames[j]).append("\" ").append("version=\"")
                        .append(oneInstance.childRevs[j]).append("\" ").append("type=\"")
                        .append(oneInstance.childTypes[j]).append("\" />").append(NEWLINE);
                    content.append("</instance>").append(NEWLINE);
                }

                // Closes the element opened before the inner loop. It is written even when no
                // instances were appended.
                content.append("</updateInstance>").append(NEWLINE);
            }

            // The bound covers all six parent and child arrays, so a pair is written only when
            // both sides have an entry at index i.
            for (int i = 0; i < objectData.documentInstanceParentNames.length
                && i < objectData.documentInstanceParentTypes.length && i < objectData.documentInstanceParentRevs.length
                && i < objectData.documentInstanceChildNames.length && i < objectData.documentInstanceChildTypes.length
                && i < objectData.documentInstanceChildRevs.length; i++) {

                // Parent data fills id, version and type, while child data fills the doc-prefixed
                // attributes, all in a single self-closing element.
                content.append("<documentInstance id=\"").append(objectData.documentInstanceParentNames[i])
                    .append("\" ").append("version=\"").append(objectData.documentInstanceParentRevs[i]).append("\" ")
                    .append("type=\"").append(objectData.documentInstanceParentTypes[i]).append("\" ")
                    .append("docid=\"").append(objectData.documentInstanceChildNames[i]).append("\" ")
                    .append("docversion=\"").append(objectData.documentInstanceChildRevs[i]).append("\" ")
                    .append("doctype=\"").append(objectData.documentInstanceChildTypes[i]).append("\" ").append("/>")
                    .append(NEWLINE);
            }

            // Closes the root element after all the groups, with no trailing line separator.
            content.append("</TSI3DX>");

            // The file name is the temp name with _input.xml appended; for a temp name job42 it
            // becomes job42_input.xml, and the File from writeInputFile is returned to the caller.
            return TSI3DXBatchInputUtil.writeInputFile(sTransferDirCode, content.toString(),
                sTempFileName + "_input.xml");

        } finally {
            Tasklogger.endFunction(sMethodName);
        }
    }

}
