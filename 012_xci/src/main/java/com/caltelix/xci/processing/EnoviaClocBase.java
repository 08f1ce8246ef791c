/*
 * Runs a change-ownership ("cloc") batch through the external TSI3DXBatch command and collects its
 * results. prepareCloc writes input.xml from an EnoviaClocInput. cloc builds the launcher command
 * from EnoviaClocParameter and runs it through the inherited runXCI3DXBatchCommand in a "<job>_w"
 * folder under topdir, then moves the output of its "<job>" subfolder up into topdir. finishCloc
 * parses "<job>_result.xml" from the top directory into EnoviaClocResult entries and logs each
 * Information, Warning and Error message. cloc reads input.xml from topdir, so prepareCloc must be
 * given that same directory first. Each method brackets its work with Tasklogger.startFunction and
 * endFunction in try/finally.
 */
package com.caltelix.xci.processing;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EnoviaClocBase extends XCI3DXBatchbase {

        private static final Logger LOG = LogManager.getLogger(EnoviaClocBase.class);

        private static final String INPUT_FILE_NAME = "input.xml";
        public static final String JOB_NAME = "cloc";
        public static final String CLOC_WORK_NAME = "cloc_w";
        public static final String V5V6MASTER = "V5V6Master";
        public static final String V6V5MASTER = "V6V5Master";

        /**
         * Builds the launcher arguments: catStartPath, -env with its value, an optional -direnv
         * pair, -run, then one quoted string holding the whole TSI3DXBatch command with its inner
         * quotes escaped as \". Example with user u, password p, context c, no jobName and no
         * optional values: "TSI3DXBatch -User \"u\" -Passwd \"p\" -SecurityCtx \"c\" -JobName cloc
         * -WorkDir \"<workDir>\" -InputFile \"<inputFile>\"".
         */
        private static List<String> buildArgumentsFromSettings(final EnoviaClocParameter ep, final File workDir, final File inputFile, final String jobName)
                        throws XciException {
                final String method = "EnoviaClocBase.buildArgumentsFromSettings";
                Tasklogger.startFunction(method);
                try {
                    List<String> retVal = new Vector<String>();
                    retVal.add(ep.catStartPath);

                    retVal.add("-env");
                    retVal.add(ep.env);
                    // With a dirEnv given, both the directory and the file <env>.txt inside it
                    // must exist, or XciException is thrown before any command is built; without
                    // dirEnv the env value is passed unchecked.
                    if (ep.dirEnv != null && !ep.dirEnv.isEmpty()) {

                        if (!new File(ep.dirEnv).exists()) {
                            LOG.error("Specified direnv directory does not exist: " + ep.dirEnv);
                            throw new XciException("Specified direnv directory does not exist: " + ep.dirEnv);
                        }
                        if (!(new File(ep.dirEnv, ep.env + ".txt")).exists()) {
                            LOG.error("Specified environment " + ep.env + " could not be found");
                            throw new XciException("Specified environment " + ep.env + " could not be found");
                        }
                        retVal.add("-direnv");
                        retVal.add("\"" + ep.dirEnv + "\"");
                    }
                    retVal.add("-run");

                    String startCommand = "TSI3DXBatch";

                    final StringBuilder args = new StringBuilder();
                    args.append("\"" + startCommand);
                    // The literal user name LoginTicket switches to ticket login, passing passWord
                    // as the ticket and omitting user, password and security context.
                    if ("LoginTicket".equals(ep.userName))
                        args.append(" -LoginTicket \\\"" + ep.passWord + "\\\"");
                    else {
                        args.append(" -User \\\"" + ep.userName + "\\\"");
                        args.append(" -Passwd \\\"" + ep.passWord + "\\\"");
                        args.append(" -SecurityCtx \\\"" + ep.securityCtx + "\\\"");
                    }
                    // Falls back to the job name "cloc" when jobName is null or empty.
                    args.append(" -JobName " + (StringUtil.isNullOrEmpty(jobName) ? JOB_NAME : jobName));
                    if ((ep.serverUrl != null) && !ep.serverUrl.isEmpty())
                        args.append(" -ServerUrl " + ep.serverUrl);
                    if ((ep.environment != null) && !ep.environment.isEmpty())
                        args.append(" -Environment \\\"" + ep.environment + "\\\"");
                    args.append(" -WorkDir \\\"" + workDir.getAbsolutePath() + "\\\"");
                    args.append(" -InputFile \\\"" + inputFile.getAbsolutePath() + "\\\"");

                    if ((ep.contextName != null) && !ep.contextName.isEmpty())
                        args.append(" -SiteId \\\"" + ep.contextName + "\\\"");

                    // Adds the propagation option only when isClocAllChildren is set.
                    if (ep.isClocAllChildren) {
                        args.append(" -CoexAdmin_Propagate All");
                    }
                    // This closing quote ends the single -run argument that was opened before
                    // TSI3DXBatch.
                    args.append("\"");
                    retVal.add(args.toString());

                    return retVal;
                } finally {
                    Tasklogger.endFunction(method);
                }

        }

        // Escapes characters that would break a double-quoted XML attribute value
        private static String escapeXmlAttribute(final String value) {
                if (value == null)
                    return null;
                // & must be replaced first, otherwise the & of each entity added later would be
                // escaped again. Example: a<"b becomes a&lt;&quot;b.
                return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        /**
         * Writes input.xml in workDir as UTF-8, overwriting any existing file. clocNames drives
         * the loop, and an index is written only if all five arrays reach it. Example: three names
         * but two revisions produce two changeownership elements, and the third name is skipped
         * silently.
         */
        private static File createInputFile(final File workDir, final EnoviaClocInput inObj) throws XciException {
                final String method = "EnoviaClocBase.createInputFile";
                Tasklogger.startFunction(method);
                try {
                    final String lineSeperator = System.getProperty("line.separator");
                    StringBuilder xml = new StringBuilder();
                    xml.append("<?xml version='1.0' encoding='UTF-8' ?>" + System.getProperty("line.separator"));
                    xml.append("<TSI3DX request=\"getFiles\">" + System.getProperty("line.separator"));
                    for (int i = 0; i < inObj.clocNames.length; ++i) {
                        if (i < inObj.clocRevs.length && i < inObj.clocTypes.length && i < inObj.clocIds.length && i < inObj.clocModes.length)
                            xml.append("<changeownership id=\"" + escapeXmlAttribute(inObj.clocNames[i]) + "\" " + "version=\"" + escapeXmlAttribute(inObj.clocRevs[i]) + "\" " + "type=\"" + escapeXmlAttribute(inObj.clocTypes[i]) + "\" " + "ident=\""
                                            + escapeXmlAttribute(inObj.clocIds[i]) + "\" " + "mode=\"" + escapeXmlAttribute(inObj.clocModes[i]) + "\"/>" + lineSeperator);
                    }
                    xml.append("</TSI3DX>");

                    final String xmlString = xml.toString();
                    final File inputFile = new File(workDir, INPUT_FILE_NAME);
                    // The writer is closed by try-with-resources; a write or open failure is
                    // logged and rethrown as XciException carrying the IOException.
                    try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(inputFile), "UTF-8")) {
                        outputStreamWriter.write(xmlString);
                    } catch (IOException ex) {
                        LOG.error(ex.getMessage(), ex);
                        throw new XciException(ex.getMessage(), ex);
                    }
                    return inputFile;
                } finally {
                    Tasklogger.endFunction(method);
                }
        }

        /**
         * workDir must already exist; a missing directory throws XciException instead of being
         * created, and the input file goes directly into workDir.
         */
        public static void prepareCloc(final File workDir, EnoviaClocInput inObj) throws XciException {
                final String method = "EnoviaClocBase.prepareCloc";
                Tasklogger.startFunction(method);
                try {
                    if (!workDir.exists()) {
                        LOG.error("Specified workDir could not be created");
                        throw new XciException("Specified workDir could not be created");
                    }
                    createInputFile(workDir, inObj);
                } finally {
                    Tasklogger.endFunction(method);
                }
        }

        public static void cloc(final File topdir, final long timeout, final String taskkillCommand, final boolean disableTaskkill,
                        final EnoviaClocParameter parameter, final String jobName) throws XciException {
                final String method = "EnoviaClocBase.cloc";
                Tasklogger.startFunction(method);
                try {

                    // The work folder is <jobName>_w, or cloc_w when jobName is null or empty; for
                    // example jobName j1 gives topdir/j1_w.
                    final File clocWorkDir =
                                    new File(topdir, StringUtil.isNullOrEmpty(jobName) ? CLOC_WORK_NAME : jobName + "_w");

                    if (!clocWorkDir.exists())
                        clocWorkDir.mkdirs();

                    // The input file is expected in topdir itself, not in the work folder, which
                    // is why prepareCloc must have been called on topdir.
                    List<String> argumentsList = buildArgumentsFromSettings(parameter, clocWorkDir, new File(topdir, INPUT_FILE_NAME), jobName);
                    runXCI3DXBatchCommand(argumentsList, parameter.passWord, timeout, taskkillCommand, disableTaskkill, clocWorkDir);

                    // Recomputes the same path as clocWorkDir; the batch output is then expected
                    // in a subfolder named after the job (cloc by default), such as
                    // topdir/j1_w/j1, otherwise XciException is thrown.
                    final File filesWorkDir =
                                    new File(topdir, StringUtil.isNullOrEmpty(jobName) ? CLOC_WORK_NAME : jobName + "_w");
                    final File filesDir =
                                    new File(filesWorkDir, StringUtil.isNullOrEmpty(jobName) ? JOB_NAME : jobName);
                    if (!filesDir.exists() || !filesDir.isDirectory()) {
                        throw new XciException("Cannot process Cloc directory " + filesDir.getAbsolutePath());
                    }
                    // move files
                    final File[] children = filesDir.listFiles();
                    // listFiles returns null on an I/O error, in which case nothing is moved.
                    if (children != null) {
                        for (final File child : children) {
                            final File target = new File(topdir, child.getName());
                            // A plain file of the same name in topdir is removed first so the move
                            // can replace it; a failed removal aborts with XciException, while a
                            // same-named directory is left in place.
                            if (target.exists() && target.isFile()) {
                                try {
                                    FileUtil.remove(target);
                                } catch (IOException ioex) {
                                    final String errorMsg = "Failed to delete: " + child.getAbsolutePath() + " : " + ioex.getMessage();
                                    LOG.warn(errorMsg, ioex);
                                    throw new XciException(errorMsg, ioex);
                                }
                            }
                            // A failed move is only logged, so a later reader of topdir may not
                            // find that file.
                            if (!child.renameTo(target)) {
                                LOG.warn("Failed to rename: " + child.getAbsolutePath() + " to " + target.getAbsolutePath());
                            }
                        }
                    }
                } finally {
                    Tasklogger.endFunction(method);
                }

        }

        /**
         * Reads <job>_result.xml from topDir (cloc_result.xml without a job name); a read or parse
         * failure becomes XciException. With a null result list, no entries are collected and only
         * the messages are logged.
         */
        public static void finishCloc(final File topDir, final List<EnoviaClocResult> result, final String jobName) throws XciException {
                final String method = "EnoviaClocBase.finishCloc";
                Tasklogger.startFunction(method);
                try {
                    File resultFile = new File(topDir, (StringUtil.isNullOrEmpty(jobName) ? JOB_NAME : jobName) + "_result.xml");
                    Document doc;
                    try {
                        doc = XmlUtil.readXmlDocument(resultFile);
                    } catch (Exception ex) {
                        LOG.error("Error reading/parsing " + resultFile.getName() + " " + ex.getMessage(), ex);
                        throw new XciException("Error reading/parsing " + resultFile.getName() + " " + ex.getMessage(), ex);
                    }

                    // 1. Nodelist of object information
                    boolean resultHtml = true;
                    List<String> errorStringsList = new ArrayList<String>();
                    NodeList nl;
                    // Each ChangeOwnership element in the V5V6Master result section becomes one
                    // EnoviaClocResult with mode V5V6Master; absent attributes come back from DOM
                    // as empty strings, and the element's text becomes the notification.
                    if (result != null) {
                        nl = XmlUtil.getNodeList(doc, "/TSI3DX/ChangeOwnershipV5V6MasterResult/ChangeOwnership", null);
                        if (nl != null) {
                            LOG.info("Found " + nl.getLength() + " V5V6Master entries.");
                            for (int loop = 0; loop < nl.getLength(); loop++) {
                                final Element element = (Element) nl.item(loop);

                                EnoviaClocResult clocObject = new EnoviaClocResult();
                                clocObject.oid = element.getAttribute("Oid");
                                clocObject.type = element.getAttribute("type");
                                clocObject.v6Type = element.getAttribute("V6Type");
                                clocObject.plmExternalID = element.getAttribute("PLMExternalID");
                                clocObject.majorVersion = element.getAttribute("MajorVersion");
                                clocObject.minorVersion = element.getAttribute("MinorVersion");
                                clocObject.notification = element.getTextContent();
                                clocObject.mode = V5V6MASTER;
                                result.add(clocObject);

                            }
                        }
                    }

                    // The same mapping for the V6V5Master section; these entries are appended
                    // after the V5V6Master ones.
                    if (result != null) {
                        nl = XmlUtil.getNodeList(doc, "/TSI3DX/ChangeOwnershipV6V5MasterResult/ChangeOwnership", null);
                        if (nl != null) {
                            LOG.info("Found " + nl.getLength() + " V6V5Master entries.");
                            for (int loop = 0; loop < nl.getLength(); loop++) {
                                final Element element = (Element) nl.item(loop);

                                EnoviaClocResult rObject = new EnoviaClocResult();
                                rObject.oid = element.getAttribute("Oid");
                                rObject.type = element.getAttribute("type");
                                rObject.v6Type = element.getAttribute("V6Type");
                                rObject.plmExternalID = element.getAttribute("PLMExternalID");
                                rObject.majorVersion = element.getAttribute("MajorVersion");
                                rObject.minorVersion = element.getAttribute("MinorVersion");
                                rObject.notification = element.getTextContent();
                                rObject.mode = V6V5MASTER;
                                result.add(rObject);

                            }
                        }
                    }

                    if (!resultHtml) {
                        String errorString = "Failed to cloc all requested objects";
                        for (String line : errorStringsList) {
                            errorString += "\n" + line;
                        }
                        throw new XciException(errorString);
                    }

                    // Finds Information, Warning and Error elements at any depth under the root
                    // and logs each at the matching level, prefixed with its parent's id and
                    // version. Example: parent id A, version 1, Warning text x gives "A  1:
                    // Warning: x", with two spaces because of the extra space after the id;
                    // Information gives "A 1: x".
                    nl = XmlUtil.getNodeList(doc, "/TSI3DX//*[self::Information or self::Warning or self::Error]", null);
                    if (nl != null) {
                        LOG.info("Found " + nl.getLength() + " info entries.");
                        for (int loop = 0; loop < nl.getLength(); loop++) {
                            final Element element = (Element) nl.item(loop);
                            final String tag = element.getTagName();
                            final Node parent = element.getParentNode();
                            String id = XmlUtil.getAttributeFromNode(parent, "id");
                            String version = XmlUtil.getAttributeFromNode(parent, "version");
                            if ("Information".equals(tag)) {
                                final String info = id + (version == null ? "" : " " + version) + ": " + element.getTextContent();
                                LOG.info(info);
                            } else if ("Warning".equals(tag)) {
                                final String info = id + " " + (version == null ? "" : " " + version) + ": Warning: " + element.getTextContent();
                                LOG.warn(info);
                            } else if ("Error".equals(tag)) {
                                final String info = id + " " + (version == null ? "" : " " + version) + ": Error: " + element.getTextContent();
                                LOG.error(info);
                            }
                        }
                    }
                } finally {
                    Tasklogger.endFunction(method);
                }

        }
}
