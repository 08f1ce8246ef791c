/*
 * Exports structure files for the root products of an XPDM document through the batch converter
 * server, then reads the converter's global XML report and attaches file refs to matching Product,
 * Rep3D and Drawing objects. The root products' type, id, trimmed revision and internal id go into
 * parallel arrays on the task input. The "expsf" prefix ties the export call, the result
 * processing and the report file name together. Each Reference or Representation entry in the
 * report that names an existing file in tmpFilesDir gets a new FileRef on every object whose id
 * and trimmed revision match. Any failure surfaces as an XciException.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.converterserver.TSI3DXBatchConverterServerManager;
import com.caltelix.xci.convertertask.TSI3DXBatchFileExportTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchFileExportTaskResult;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless holder for one static entry point; all working state lives in locals of
 * exportStructureFiles.
 */
public class DwcProductStructureExportUtil {

    public static void exportStructureFiles(XpdmXml xpdmXml, OperationContext context, Logger log, String xpdmXmlFileName,
                                            File tmpFilesDir, Report report, String dirName) throws XciException {
        log.debug("start export of structure files...");
        try {
            // With no roots nothing is exported or read, and only the start and finish debug lines
            // are logged.
            List roots = xpdmXml.getProductStructure().getRoots();
            if (!roots.isEmpty()) {
                HashMap idFileRefMap = new HashMap<>();
                HashMap nameFileRefMap = new HashMap<>();
                HashMap oidFileRefMap = new HashMap<>();
                TSI3DXBatchFileExportTaskInput con = new TSI3DXBatchFileExportTaskInput();
                List<String> repTypes = new ArrayList<>();
                List<String> repNames = new ArrayList<>();
                List<String> repRevs = new ArrayList<>();
                List<String> repIds = new ArrayList<>();
                List<Boolean> repFlags = new ArrayList<>();
                // The five lists are parallel: index i in each describes the same product. A
                // product without VPLMtyp is logged and left out of every list, so the alignment
                // holds.
                for (Product product : (List<Product>) roots) {
                    if (product.getCustomAttrs().containsKey("VPLMtyp")) {
                        repTypes.add(product.getCustomAttrs().getValue("VPLMtyp"));
                        repNames.add(product.getId());
                        String r = product.getRevisionName();
                        // Drops the text after the last dot, so "B.1" becomes "B" and "A.1.2"
                        // becomes "A.1". A revision without a dot is kept as is, and null becomes
                        // "" so the arrays carry no nulls.
                        if (r != null && r.lastIndexOf(".") != -1) {
                            r = r.substring(0, r.lastIndexOf("."));
                        } else if (r == null) {
                            r = "";
                        }
                        repRevs.add(r);
                        repIds.add(product.getInternalId());
                        // Every exported entry is sent with tnrIgnoreError set to true.
                        repFlags.add(true);
                    } else {
                        log.error("no type found for " + product.getInternalId());
                    }
                }
                con.repTypes = repTypes.toArray(new String[0]);
                con.repNames = repNames.toArray(new String[0]);
                con.repRevs = repRevs.toArray(new String[0]);
                con.repIds = repIds.toArray(new String[0]);
                con.tnrIgnoreError = repFlags.toArray(new Boolean[0]);
                List batchMessages = new ArrayList<>();
                // The export writes its results into tmpFilesDir under the "expsf" prefix. The
                // following calls read them back from there, so the prefix and directory must stay
                // the same in all three places.
                TSI3DXBatchConverterServerManager.getInstance().fileExport(context, "expsf", tmpFilesDir.getAbsolutePath(),
                    con, batchMessages, dirName);
                TSI3DXBatchFileExportTaskResult.processBatchResultFile("expsf", tmpFilesDir, idFileRefMap, oidFileRefMap,
                    nameFileRefMap, batchMessages);
                // Batch messages reach the report only when a report is given; otherwise they are
                // dropped.
                if (report != null && !batchMessages.isEmpty()) report.getMessages().addAll(batchMessages);
                File resultFile = new File(tmpFilesDir, "expsf_global-report.xml");
                Document document = null;
                // A missing report file is logged as an error but does not throw, so the method
                // returns without adding any file refs.
                if (resultFile.exists()) {
                    try {
                        document = XmlUtil.readXmlDocument(resultFile);
                    } catch (Exception e) {
                        log.error("Error reading/parsing {} {}", resultFile.getName(), e.getMessage(), e);
                        throw new XciException("Error reading/parsing " + resultFile.getName() + " " + e.getMessage(), e);
                    }
                    // Selects the Object children of any Set element named ObjectSet directly
                    // under the Execution root. A null result skips the loop.
                    NodeList objSetList = XmlUtil.getNodeList(document, "/Execution/*[self::Set and @Name='ObjectSet']/Object", null);
                    if (objSetList != null) {
                        log.info("Found {} Object entries.", objSetList.getLength());
                        for (int i=0; i<objSetList.getLength(); i++) {
                            Element ele = (Element) objSetList.item(i);
                            String eleId = ele.getAttribute("Id");
                            String eleName = ele.getAttribute("Name");
                            String eleOid = ele.getAttribute("Oid");
                            String eleType = ele.getAttribute("type");
                            String eleFrom = ele.getAttribute("from");
                            String eleTo = ele.getAttribute("to");
                            log.debug("Id [{}] Name [{}] Oid [{}] type [{}] from [{}] to [{}]", eleId, eleName, eleOid, eleType, eleFrom, eleTo);
                            // filter elements
                            switch (eleType) {
                                // Both types need a file and a name-revision match before a file
                                // ref is attached; all other types are only logged.
                                case "Reference":
                                case "Representation":
                                    // check for filename and tnr
                                    log.debug("working on [" + eleName + "] [" + eleType + "]");
                                    String filename = null;
                                    String externalId = null;
                                    String majorRev = null;
                                    String minorRev = null;
                                    Node[] attributes = XmlUtil.getTypedChildren(ele, "Attribute");
                                    // Only the three named attributes are kept. If one appears
                                    // more than once, the last value wins.
                                    for (Node attribute : attributes) {
                                        if (attribute != null) {
                                            String name = XmlUtil.getAttributeFromNode(attribute, "Name");
                                            String value = XmlUtil.getAttributeFromNode(attribute, "value");
                                            switch(name) {
                                                case "PLM_ExternalID":
                                                    externalId = value;
                                                    break;
                                                case "majorrevision":
                                                    majorRev = value;
                                                    break;
                                                case "minorrevision":
                                                    minorRev = value;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                    Node[] mappings = XmlUtil.getTypedChildren(ele, "Mapping");
                                    // Only the first Mapping is used. Its Oid is treated as a
                                    // path, and only its file name part is looked up in
                                    // tmpFilesDir. filename stays null unless that file exists,
                                    // which blocks the update below.
                                    if (mappings.length > 0) {
                                        String oid = XmlUtil.getAttributeFromNode(mappings[0], "Oid");
                                        String innerHref = FileUtil.getFileNameFromPath(oid);
                                        File file = new File(tmpFilesDir, innerHref);
                                        if (file.exists()) filename = file.getName();
                                    }
                                    log.debug("found [{}] [{}] [{}] [{}]", externalId, majorRev, minorRev, filename);
                                    // All three values must be non-empty. For example, an entry
                                    // with an external id and a file but no majorrevision is
                                    // skipped without a log line.
                                    if (!StringUtil.isNullOrEmpty(externalId) && !StringUtil.isNullOrEmpty(majorRev)
                                            && !StringUtil.isNullOrEmpty(filename)) {
                                        // collect all objects that may carry a file ref
                                        List<XpdmFileObject> xpdmFileObjects = new ArrayList<>();
                                        // The candidate list is rebuilt from the whole document
                                        // for each qualifying report entry, so file refs set by
                                        // earlier entries are already visible.
                                        xpdmFileObjects.addAll(xpdmXml.getAll(Product.class));
                                        xpdmFileObjects.addAll(xpdmXml.getAll(Rep3D.class));
                                        xpdmFileObjects.addAll(xpdmXml.getAll(Drawing.class));
                                        // add the file ref
                                        for (XpdmFileObject xpdmFileObject : xpdmFileObjects) {
                                            // Uses the same trimming as the export input, so an
                                            // object with revision "B.1" matches a report
                                            // majorrevision of "B".
                                            String r = xpdmFileObject.getRevisionName();
                                            if (r != null && r.lastIndexOf(".") != -1) {
                                                r = r.substring(0, r.lastIndexOf("."));
                                            } else if (r == null) {
                                                r = "";
                                            }
                                            // Every object that matches gets its own new FileRef.
                                            // An existing ref is replaced, not merged, so a later
                                            // report entry with the same id and revision
                                            // overwrites an earlier one.
                                            if (externalId.equals(xpdmFileObject.getId()) && majorRev.equals(r)) {
                                                if (xpdmFileObject.getFileRef() != null) {
                                                    log.debug("overwriting existing file ref for {} [{}]", xpdmFileObject.getInternalId(), externalId);
                                                }
                                                FileRef fileRef = xpdmXml.newFileRef();
                                                // The format content is derived from the file name
                                                // by XpdmXmlUtil; name and file name both carry the
                                                // bare file name, not a path.
                                                String formatName = XpdmXmlUtil.getFormatFromFileName(filename);
                                                fileRef.getFormat().setContent(formatName);
                                                fileRef.setName(filename);
                                                fileRef.setFileName(filename);
                                                // The ref is registered in the document before it is
                                                // linked to the object.
                                                xpdmXml.put(fileRef);
                                                xpdmFileObject.setFileRef(fileRef);
                                                log.debug("Added [{}] as File ref to {}", filename, xpdmFileObject.getInternalId());
                                            }
                                        }
                                    }
                                    break;
                                case "RepInstance":
                                case "Instance":
                                // Instances, rep instances and entries whose type is missing
                                // (empty string) are only logged.
                                default:
                                    log.debug("working on [" + eleName + "] [" + eleType + "]");
                                    break;
                            }
                        }
                    }
                } else {
                    log.error("resultfile {} not found!", resultFile.getAbsolutePath());
                }
            }
        } catch (XciException e) {
            throw e;
        } catch (Exception e) {
            throw new XciException("failed to exportStructureFiles: " + e.getMessage(), e);
        } finally {
            // Runs on success and on failure alike, so the finish line is always logged.
            log.debug("finished export of structure files.");
        }
    }
}
