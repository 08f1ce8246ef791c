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
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EnoviaFileExportBase extends XCI3DXBatchbase {

    private static final Logger LOG = LogManager.getLogger(EnoviaFileExportBase.class);

    private static final String INPUT_FILE_NAME = "input.xml";

    public static final String JOB_NAME = "exp";
    public static final String EXPORT_WORK_NAME = "exp_w";
    public static final String ADDITIONAL_FILE_EXT = "AFE";

    private static List<String> buildArgumentsFromSettings(EnoviaFileExportParameter param, File workDir, File inputFile, String jobName) throws XciException {
        String methodName = "EnoviaFileExportBase.buildArgumentsFromSettings";
        Tasklogger.startFunction(methodName);
        try {
            List<String> arguments = new Vector<>();
            arguments.add(param.catStartPath);
            arguments.add("-env");
            arguments.add(param.env);
            if (param.dirEnv != null && !param.dirEnv.isEmpty()) {
                if (!new File(param.dirEnv).exists()) {
                    LOG.error("Specified direnv directory does not exist: " + param.dirEnv);
                    throw new XciException("Specified direnv directory does not exist: " + param.dirEnv);
                }
                if (!new File(param.dirEnv, param.env + ".txt").exists()) {
                    LOG.error("Specified environment " + param.env + " could not be found");
                    throw new XciException("Specified environment " + param.env + " could not be found");
                }
                arguments.add("-direnv");
                arguments.add("\"" + param.dirEnv + "\"");
            }
            arguments.add("-run");
            final String batchExecutable = "TSI3DXBatch";
            StringBuilder batchArguments = new StringBuilder();
            batchArguments.append("\"" + batchExecutable);
            if ("LoginTicket".equals(param.userName)) {
                batchArguments.append(" -LoginTicket \\\"" + param.passWord + "\\\"");
            } else {
                batchArguments.append(" -User \\\"" + param.userName + "\\\"");
                batchArguments.append(" -Passwd \\\"" + param.passWord + "\\\"");
                batchArguments.append(" -SecurityCtx \\\"" + param.securityCtx + "\\\"");
            }
            batchArguments.append(" -JobName " + (StringUtil.isNullOrEmpty(jobName) ? JOB_NAME : jobName));
            if (param.serverUrl != null && !param.serverUrl.isEmpty()) batchArguments.append(" -ServerUrl " + param.serverUrl);
            if (param.environment != null && !param.environment.isEmpty()) batchArguments.append(" -Environment \\\"" + param.environment + "\\\"");
            batchArguments.append(" -WorkDir \\\"" + workDir.getAbsolutePath() + "\\\"");
            batchArguments.append(" -InputFile \\\"" + inputFile.getAbsolutePath() + "\\\"");
            if (param.dwcFileFormat != null && !param.dwcFileFormat.isEmpty()) batchArguments.append(" -FileFormat3D \\\"" + param.dwcFileFormat + "\\\"");
            if (param.dwcGeometryType3D != null && !param.dwcGeometryType3D.isEmpty()) batchArguments.append(" -GeometryType3D \\\"" + param.dwcGeometryType3D + "\\\"");
            if (param.dwcTemplateCATPart != null && !param.dwcTemplateCATPart.isEmpty()) batchArguments.append(" -TemplateCATPart \\\"" + param.dwcTemplateCATPart + "\\\"");
            if (param.dwcMappingContextName != null && !param.dwcMappingContextName.isEmpty()) batchArguments.append(" -DwcMapping \\\"" + param.dwcMappingContextName + "\\\"");
            if (param.dwcRetryGeometryExport) batchArguments.append(" -RetryGeometryExport");
            if (param.dwcExportJtV5 != null && !param.dwcExportJtV5.isEmpty()) batchArguments.append(" -JTV5 \\\"" + param.dwcExportJtV5 + "\\\"");
            if (param.dwcJtContinueOnError) batchArguments.append(" -JT_ContinueOnError");
            if (param.dwcJtCreateClasses != null && !param.dwcJtCreateClasses.isEmpty()) batchArguments.append(" -CreateJtForClass \\\"" + param.dwcJtCreateClasses + "\\\"");
            if (param.dwcJtCatFileFormat != null && !param.dwcJtCatFileFormat.isEmpty()) batchArguments.append(" -CATFileFormatForJt \\\"" + param.dwcJtCatFileFormat + "\\\"");
            if (param.xcadMaxCadBatchObjects > 0) batchArguments.append(" -MaxXCadBatchObjects " + param.xcadMaxCadBatchObjects);
            if (param.xcadInvalidChars != null && !param.xcadInvalidChars.isEmpty()) batchArguments.append(" -XCadInvalidCharacters \\\"" + param.xcadInvalidChars + "\\\"");
            if (param.printTemplate != null && !param.printTemplate.isEmpty()) batchArguments.append(" -PrintTemplate \\\"" + param.printTemplate + "\\\"");
            if (param.tdxmlRepresentationExport != null && !param.tdxmlRepresentationExport.isEmpty()) batchArguments.append(" -Export3DXML_REP3DShapeObject \\\"" + param.tdxmlRepresentationExport + "\\\"");
            if (param.tdxmlMode != null && !param.tdxmlMode.isEmpty()) batchArguments.append(" -Export3DXML_Mode \\\"" + param.tdxmlMode + "\\\"");
            if (param.tdxmlFormat != null && !param.tdxmlFormat.isEmpty()) batchArguments.append(" -Export3DXML_Format \\\"" + param.tdxmlFormat + "\\\"");
            if (param.tdxmlPropagateDepth != null && !param.tdxmlPropagateDepth.isEmpty()) batchArguments.append(" -Export3DXML_PropagateDepth \\\"" + param.tdxmlPropagateDepth + "\\\"");
            if (param.tdxmlWithoutWireFrame != null && !param.tdxmlWithoutWireFrame.isEmpty()) batchArguments.append(" -Export3DXML_WithoutWireFrame \\\"" + param.tdxmlWithoutWireFrame + "\\\"");
            if (param.tdxmlSendConfiguration != null && !param.tdxmlSendConfiguration.isEmpty()) batchArguments.append(" -Export3DXML_SendConfiguration \\\"" + param.tdxmlSendConfiguration + "\\\"");
            if (param.tdxmlLibraryContent != null && !param.tdxmlLibraryContent.isEmpty()) batchArguments.append(" -Export3DXML_LibraryContent \\\"" + param.tdxmlLibraryContent + "\\\"");
            if (param.tdxmlExportSplit != null && !param.tdxmlExportSplit.isEmpty()) batchArguments.append(" -Export3DXML_EXPORT_SPLIT \\\"" + param.tdxmlExportSplit + "\\\"");
            if (param.tdxmlCompatibilityMode != null && !param.tdxmlCompatibilityMode.isEmpty()) batchArguments.append(" -Export3DXML_COMPATIBILITY_MODE \\\"" + param.tdxmlCompatibilityMode + "\\\"");
            if (param.tdxmlCompatibilityLevel != null && !param.tdxmlCompatibilityLevel.isEmpty()) batchArguments.append(" -Export3DXML_COMPATIBILITY_LEVEL \\\"" + param.tdxmlCompatibilityLevel + "\\\"");
            batchArguments.append("\"");
            arguments.add(batchArguments.toString());
            return arguments;
        } finally {
            Tasklogger.endFunction(methodName);
        }

    }

    private static File createInputFile(File workDir, EnoviaFileExportInput input) throws XciException {
        String methodName = "EnoviaFileExportBase.createInputFile";
        Tasklogger.startFunction(methodName);
        try {

            String lineSep = System.getProperty("line.separator");
            StringBuilder inputBuilder = new StringBuilder();
            inputBuilder.append("<?xml version='1.0' encoding='UTF-8' ?>")
                    .append(System.getProperty("line.separator"));
            inputBuilder.append("<TSI3DX request=\"getFiles\">")
                    .append(System.getProperty("line.separator"));
            for (int i = 0; i < input.repNames.length && i < input.repRevs.length && i < input.repTypes.length && i < input.repIds.length; ++i) {
                //<object id = "IC-1000182353-" version = "A" type = "Rep Document"/>
                inputBuilder.append("<object ").append("id=\"").append(input.repNames[i]).append("\" ")
                        .append("version=\"").append(input.repRevs[i]).append("\" ")
                        .append("type=\"").append(input.repTypes[i]).append("\" ")
                        .append("ident=\"").append(input.repIds[i]).append("\" ")
                        .append("ignoreError=\"").append(Boolean.toString(input.tnrIgnoreError[i])).append("\" ")
                        .append("/>").append(lineSep);
            }
            for (int i = 0; i < input.tnNames.length && i < input.tnRevs.length && i < input.tnTypes.length && i < input.tnIds.length && i < input.tnTNSizes.length && i < input.tnTNFormats.length; ++i) {
                //<viewable id="D-000000000001-00000" version="" type="Document" ident="#100" />
                inputBuilder.append("<viewable ")
                        .append("id=\"").append(input.tnNames[i]).append("\" ")
                        .append("version=\"").append(input.tnRevs[i]).append("\" ")
                        .append("type=\"").append(input.tnTypes[i]).append("\" ")
                        .append("ident=\"").append(input.tnIds[i]).append("\" ")
                        .append("ignoreError=\"").append(Boolean.toString(input.tnIgnoreError[i])).append("\" ")
                        .append("size=\"").append(input.tnTNSizes[i]).append("\" ")
                        .append("format=\"").append(input.tnTNFormats[i]).append("\" ")
                        .append("/>").append(lineSep);
            }
            for (int i = 0; i < input.xcadNames.length && i < input.xcadRevs.length && i < input.xcadTypes.length && i < input.xcadIds.length && i < input.xcadExporters.length && i < input.xcadFormats.length; ++i) {
                //<xcad id="DL-100318-PartBody_planes" version="" type="Geometrical Set" ident="#204" exporter="ACIS_V12" format="ASM" />
                String f = "";
                if (input.xcadFormats[i] != null && input.xcadFormats[i].trim().length() > 0)
                    f = "format=\"" + input.xcadFormats[i] + "\"";
                inputBuilder.append("<xcad ")
                        .append("id=\"").append(input.xcadNames[i]).append("\" ")
                        .append("version=\"").append(input.xcadRevs[i]).append("\" ")
                        .append("type=\"").append(input.xcadTypes[i]).append("\" ")
                        .append("ident=\"").append(input.xcadIds[i]).append("\" ")
                        .append("ignoreError=\"").append(Boolean.toString(input.xcadIgnoreError[i])).append("\" ")
                        .append("exporter=\"").append(input.xcadExporters[i]).append("\" ")
                        .append(f).append(" ")
                        .append("/>").append(lineSep);
            }
            for (int i = 0; i < input.tdxmlNames.length && i < input.tdxmlRevs.length && i < input.tdxmlTypes.length && i < input.tdxmlIds.length; i++) {
                inputBuilder.append("<cat3dxml ")
                        .append("id=\"").append(input.tdxmlNames[i]).append("\" ")
                        .append("version=\"").append(input.tdxmlRevs[i]).append("\" ")
                        .append("type=\"").append(input.tdxmlTypes[i]).append("\" ")
                        .append("ident=\"").append(input.tdxmlIds[i]).append("\" ")
                        .append("ignoreError=\"").append(Boolean.toString(input.tdxmlIgnoreError[i])).append("\" ")
                        .append("/>").append(lineSep);
            }
            for (int i = 0; i < input.printNames.length && i < input.printRevs.length && i < input.printTypes.length && i < input.printIds.length; ++i) {
                inputBuilder.append("<print ")
                        .append("id=\"").append(input.printNames[i]).append("\" ")
                        .append("version=\"").append(input.printRevs[i]).append("\" ")
                        .append("type=\"").append(input.printTypes[i]).append("\" ")
                        .append("ident=\"").append(input.printIds[i]).append("\" ")
                        .append("ignoreError=\"").append(Boolean.toString(input.printIgnoreError[i])).append("\" ")
                        .append("/>").append(lineSep);
            }
            for (int i = 0; i < input.parentDocNames.length && i < input.parentDocRevs.length && i < input.parentDocTypes.length && i < input.parentDocIds.length; i++) {
                inputBuilder.append("<documentparent ")
                        .append("id=\"").append(input.parentDocNames[i]).append("\" ")
                        .append("version=\"").append(input.parentDocRevs[i]).append("\" ")
                        .append("type=\"").append(input.parentDocTypes[i]).append("\" ")
                        .append("ident=\"").append(input.parentDocIds[i]).append("\" ")
                        .append("/>").append(lineSep);
            }
            for (int i = 0; i < input.docNames.length && i < input.docRevs.length && i < input.docTypes.length && i < input.docIds.length; i++) {
                inputBuilder.append("<document ")
                        .append("id=\"").append(input.docNames[i]).append("\" ")
                        .append("version=\"").append(input.docRevs[i]).append("\" ")
                        .append("type=\"").append(input.docTypes[i]).append("\" ")
                        .append("ident=\"").append(input.docIds[i]).append("\" ")
                        .append("/>").append(lineSep);
            }
            for (int i = 0; i < input.infoNames.length && i < input.infoRevs.length && i < input.infoTypes.length && i < input.infoIds.length && i < input.infoTagName.length; ++i) {
                inputBuilder.append("<").append(input.infoTagName[i]).append(" ")
                        .append("id=\"").append(input.infoNames[i]).append("\" ")
                        .append("version=\"").append(input.infoRevs[i]).append("\" ")
                        .append("type=\"").append(input.infoTypes[i]).append("\" ")
                        .append("ident=\"").append(input.infoIds[i]).append("\" ")
                        .append("/>").append(lineSep);
            }
            for (int i = 0; i < input.updateInstanceIds.length
                    && i < input.updateInstanceTypes.length
                    && i < input.updateInstanceNames.length
                    && i < input.updateInstanceRevs.length
                    && i < input.updateInstanceInstances.length; ++i) {
                inputBuilder.append("<updateInstance ")
                        .append("id=\"").append(input.updateInstanceNames[i]).append("\" ")
                        .append("version=\"").append(input.updateInstanceRevs[i]).append("\" ")
                        .append("type=\"").append(input.updateInstanceTypes[i]).append("\" ")
                        .append("ident=\"").append(input.updateInstanceIds[i]).append("\" >")
                        .append(lineSep);
                EnoviaFileExportInput.InstanceChildInfo instanceChildInfo = input.updateInstanceInstances[i];
                for (int j = 0; j < instanceChildInfo.ids.length
                        && j < instanceChildInfo.matrixes.length
                        && j < instanceChildInfo.childTypes.length
                        && j < instanceChildInfo.childNames.length
                        && j < instanceChildInfo.childRevs.length; j++) {
                    inputBuilder.append("<instance ")
                            .append("id=\"").append(instanceChildInfo.ids[j]).append("\" ")
                            .append("matrix=\"").append(instanceChildInfo.matrixes[j]).append("\" >")
                            .append(lineSep);
                    inputBuilder.append("<child ")
                            .append("id=\"").append(instanceChildInfo.childNames[j]).append("\" ")
                            .append("version=\"").append(instanceChildInfo.childRevs[j]).append("\" ")
                            .append("type=\"").append(instanceChildInfo.childTypes[j]).append("\" />")
                            .append(lineSep);
                    inputBuilder.append("</instance>").append(lineSep);
                }
                inputBuilder.append("</updateInstance>").append(lineSep);
            }
            for (int i = 0; i < input.documentInstanceParentNames.length
                    && i < input.documentInstanceParentTypes.length
                    && i < input.documentInstanceParentRevs.length
                    && i < input.documentInstanceChildNames.length
                    && i < input.documentInstanceChildTypes.length
                    && i < input.documentInstanceChildRevs.length; i++) {
                inputBuilder.append("<documentInstance ")
                        .append("id=\"").append(input.documentInstanceParentNames[i]).append("\" ")
                        .append("version=\"").append(input.documentInstanceParentRevs[i]).append("\" ")
                        .append("type=\"").append(input.documentInstanceParentTypes[i]).append("\" ")
                        .append("docid=\"").append(input.documentInstanceChildNames[i]).append("\" ")
                        .append("docversion=\"").append(input.documentInstanceChildRevs[i]).append("\" ")
                        .append("doctype=\"").append(input.documentInstanceChildTypes[i]).append("\" ")
                        .append("/>").append(lineSep);
            }
            inputBuilder.append("</TSI3DX>");
            String inputString = inputBuilder.toString();
            File inputFile = new File(workDir, INPUT_FILE_NAME);
            try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(inputFile), "UTF-8");) {
                out.write(inputString);
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
                throw new XciException(e.getMessage(), e);
            }
            return inputFile;
        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    public static void prepareExportFiles(File workDir, EnoviaFileExportInput input) throws XciException {
        String methodName = "EnoviaFileExportBase.prepareExportFiles";
        Tasklogger.startFunction(methodName);
        try {
            if (!workDir.exists()) {
                LOG.error("Specified workDir could not be created");
                throw new XciException("Specified workDir could not be created");
            }
            createInputFile(workDir, input);
        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    public static void exportFiles(File workDir, long timeout, String taskkillCommand, boolean disableTaskkill, EnoviaFileExportParameter param, String jobName) throws XciException {
        String functionName = "EnoviaFileExportBase.exportFiles";
        Tasklogger.startFunction(functionName);
        try {
            File exportWorkDir = new File(workDir, StringUtil.isNullOrEmpty(jobName) ? EXPORT_WORK_NAME : jobName + "_w");
            if (!exportWorkDir.exists()) {
                exportWorkDir.mkdirs();
            }
            File inputFile = new File(workDir, INPUT_FILE_NAME);
            List<String> arguments = buildArgumentsFromSettings(param, exportWorkDir, inputFile, jobName);
            runXCI3DXBatchCommand(arguments, param.passWord, timeout, taskkillCommand, disableTaskkill, exportWorkDir);
            File jobNameWorkDir = new File(workDir, StringUtil.isNullOrEmpty(jobName) ? EXPORT_WORK_NAME : jobName + "_w");
            File jobNameDir = new File(jobNameWorkDir, StringUtil.isNullOrEmpty(jobName) ? JOB_NAME : jobName);
            if (!jobNameDir.exists() || !jobNameDir.isDirectory()) {
                throw new XciException("Cannot process Export directory " + jobNameDir.getAbsolutePath());
            }
            File result_l1 = new File(jobNameDir, (StringUtil.isNullOrEmpty(jobName) ? JOB_NAME : jobName) + "_result.xml");
            try {
                Document resultXmlDoc = XmlUtil.readXmlDocument(result_l1);
                NodeList reportNodes = XmlUtil.getNodeList(resultXmlDoc, "/TSI3DX/*[self::DwcReportName]", null);
                if (reportNodes != null && reportNodes.getLength() > 0) {
                    Element el = (Element) reportNodes.item(0);
                    String reportFileName = el.getAttribute("name");
                    if (!StringUtil.isNullOrEmpty(reportFileName)) {
                        File report = new File(reportFileName + ".xml");
                        if (report.exists()) {
                            File globalReport = new File(workDir, (StringUtil.isNullOrEmpty(jobName) ? JOB_NAME : jobName) + "_global-report.xml");
                            if (globalReport.exists() && globalReport.isFile()) {
                                try {
                                    FileUtil.remove(globalReport);
                                } catch (IOException e) {
                                    String message = "Failed to delete: " + globalReport.getAbsolutePath() + " : " + e.getMessage();
                                    LOG.warn(message, e);
                                    throw new XciException(message, e);
                                }
                            }
                            if (!FileUtil.copyTo(report, globalReport.getParentFile(), globalReport.getName()).exists()) {
                                LOG.warn("Failed to copy: " + report.getAbsolutePath() + " to " + globalReport.getAbsolutePath());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LOG.error("Error reading GlobalReport from DWC " + result_l1.getName() + " " + e.getMessage(), e);
            }
            File[] outputFileArray = jobNameDir.listFiles();
            if (outputFileArray != null) {
                for (File filePath : outputFileArray) {
                    File f = new File(workDir, filePath.getName());
                    if (f.exists() && f.isFile()) {
                        try {
                            FileUtil.remove(f);
                        } catch (IOException e) {
                            String message = "Failed to delete: " + f.getAbsolutePath() + " : " + e.getMessage();
                            LOG.warn(message);
                            throw new XciException(message);
                        }
                    }
                    if (!filePath.renameTo(f)) {
                        LOG.warn("Failed to rename: " + filePath.getAbsolutePath() + " to " + f.getAbsolutePath());
                    }
                }
            }
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    public static void finishExportFiles(File workDir, Map<String, String> fileNameMap, Map<String, EnoviaFileExportDocumentResult[]> documentUpdateResultMap, Map<String, String> secFileNameMap, String jobName, List<String> warningOrInfoMessages) throws XciException {
        String functionName = "EnoviaFileExportBase.finishExportFiles";
        Tasklogger.startFunction(functionName);
        try {
            File result_l1 = new File(workDir, (StringUtil.isNullOrEmpty(jobName) ? JOB_NAME : jobName) + "_result.xml");
            //<TSI3DX>
            //  <object id="X" version="" type="Part" ident="#114" ignoreError="false">
            //    <File location="D:\DownBat\DownBat_s314.xml" name="D:\test\InstanceMatrix\IC-101111-PartBody.rep" />
            //  </object>
            //  <xcad id="E-100715-00004" version="" type="DrawingSheet" ident="#110" format="CATDrawingExporter" exporter="CATDrawingExporter" ignoreError="false">
            //    <File location="D:\DownBat\DownBat_s140.xml" name="D:\test\InstanceMatrix\E-100715-00004.CATDrawingExporter" />
            //  </xcad>
            //  <print id="1111" version="" type="CATPrint" ident="#1" ignoreError="false">
            //    <File location="D:\111.pdf" name="D:\111.pdf" />                  <- From TemplateFileName
            //    <File location="D:\111.pdfSheet1.pdf" name="D:\111.pdfSheet1.pdf" />
            //    <File location="D:\111.pdfSheet2.pdf" name="D:\111.pdfSheet2.pdf" />
            //    <File location="D:\111_42750 AM.pdf" name="D:\111_42750 AM.pdf" />
            //  </print>
            //</TSI3DX>
            Document resultXmlDoc;
            try {
                resultXmlDoc = XmlUtil.readXmlDocument(result_l1);
            } catch (Exception e) {
                LOG.error("Error reading/parsing " + result_l1.getName() + " " + e.getMessage(), e);
                throw new XciException("Error reading/parsing " + result_l1.getName() + " " + e.getMessage(), e);
            }
            boolean allFilesFound = true;
            List<String> errorMessages = new ArrayList<>();
            NodeList objectNodes = XmlUtil.getNodeList(resultXmlDoc, "/TSI3DX/*[self::object or self::viewable or self::xcad or self::print or self::cat3dxml or self::documentparent or self::document]", null);
            if (objectNodes != null) {
                LOG.info("Found " + objectNodes.getLength() + " exported file entries.");
                for (int i = 0; i < objectNodes.getLength(); i++) {
                    Element objectEl = (Element) objectNodes.item(i);
                    String ident = objectEl.getAttribute("ident");
                    String ignoreErrorStr = objectEl.getAttribute("ignoreError");
                    boolean ignoreError = StringUtil.isNullOrEmpty(ignoreErrorStr) ? false : Boolean.valueOf(ignoreErrorStr).booleanValue();
                    String objectId = objectEl.getAttribute("id");
                    String objectVersion = objectEl.getAttribute("version");
                    String objectType = objectEl.getAttribute("type");
                    String objectTagName = objectEl.getTagName();
                    //Part / Rep Downloads
                    if ("object".equals(objectTagName)) {
                        NodeList fileNodes = objectEl.getElementsByTagName("File");
                        if (fileNodes.getLength() == 0) {
                            String message;
                            if (ignoreError) {
                                message = "Failed to export id: [" + objectId + "] version [" + objectVersion + "] type [" + objectType + "]" + " ... ignoring this error.";
                            } else {
                                message = "Failed to export id: [" + objectId + "] version [" + objectVersion + "] type [" + objectType + "]";
                                allFilesFound = false;
                            }
                            LOG.error(message);
                            errorMessages.add(message);
                            continue;
                        } else {
                            String fullFileName = ((Element) fileNodes.item(0)).getAttribute("name");
                            fullFileName = new File(fullFileName).getName();
                            LOG.debug("exportedFileName: [" + fullFileName + "] id: [" + objectId + "] version [" + objectVersion + "] type [" + objectType + "]");
                            File fullFile = new File(workDir, fullFileName);
                            if (fullFile.exists() && fullFile.isFile()) {
                                fileNameMap.put(ident, fullFile.getName());
                            } else {
                                LOG.warn("Cannot read/find [" + fullFile.getAbsolutePath() + "] for id: [" + objectId + "] version [" + objectVersion + "] type [" + objectType + "]");
                                errorMessages.add("Cannot read/find [" + fullFile.getAbsolutePath() + "] for id: [" + objectId + "] version [" + objectVersion + "] type [" + objectType + "]");
                            }
                        }
                    }

                    // "object" represents a 3dpart (object -> MaterialRepresentation)
                    if ("object".equals(objectTagName)) {
                        //<object id="VUA18-102507BP">
                        //    <File name="C:\Temp\DS\Download_2\VUA18-102507BP\taskrun0\VUA18-102507BP_Ø 18.jt" location="C:\Temp\DS\Download_2\VUA18-102507BP\VUA18-102507BP_Ø 18.jt"/>
                        //    <JT name="C:\Temp\DS\Download_2\VUA18-102507BP\taskrun0\VUA18-102507BP.jt" location="C:\Temp\DS\Download_2\VUA18-102507BP\VUA18-102507BP.jt"/>
                        //</object>
                        NodeList jtNodes = objectEl.getElementsByTagName("JT");
                        if (jtNodes.getLength() == 0) {
                            continue;
                        } else {
                            String fullFileName = ((Element) jtNodes.item(0)).getAttribute("name");
                            fullFileName = new File(fullFileName).getName();
                            LOG.debug("exportedFileName: [" + fullFileName + "] id: [" + objectId + "] version [" + objectVersion + "] type [" + objectType + "]");
                            File fullFile = new File(workDir, fullFileName);
                            if (fullFile.exists() && fullFile.isFile()) {
                                String str = fullFile.getName();
                                secFileNameMap.put(ident + ".JT", str);
                            } else {
                                LOG.warn("Cannot read/find [" + fullFile.getAbsolutePath() + "] for id: [" + objectId + "] version [" + objectVersion + "] type [" + objectType + "]");
                                errorMessages.add("Cannot read/find [" + fullFile.getAbsolutePath() + "] for id: [" + objectId + "] version [" + objectVersion + "] type [" + objectType + "]");
                            }
                        }
                    }

                    // DOCUMENT
                    if ("documentparent".equals(objectTagName) || "document".equals(objectTagName)) {
                        List<EnoviaFileExportDocumentResult> documentUpdateResults = new ArrayList<>();
                        NodeList documentNodes = objectEl.getElementsByTagName("document");
                        for (int j = 0; documentNodes != null && j < documentNodes.getLength(); ++j) {
                            //  <document name="Programm" revision="2" type="Cabinet">
                            //    <Attribute name="attribute 2" value="att 2"/>
                            //    <Attribute name="attribute 3" value="att 3"/>
                            //    <Attribute name="Art (DE)" value="cad"/>
                            //    <File location="download\22903\66788-Programm-cad-#2.CB2"  name="Programm-cad.CB2"/>
                            //  </document>
                            Element documentNode = (Element) documentNodes.item(j);
                            String documentType = documentNode.getAttribute("type");
                            String documentName = documentNode.getAttribute("name");
                            String documentRevision = documentNode.getAttribute("revision");
                            NodeList fileNodes = documentNode.getElementsByTagName("File");
                            if (fileNodes.getLength() == 0) {
                                String message = "Failed to export document: [" + documentName + "] version [" + documentRevision + "] type [" + documentType + "]" + (ignoreError ? " ... ignoring this error." : "");
                                LOG.error(message);
                                errorMessages.add(message);
                                allFilesFound &= ignoreError;
                            } else {
                                EnoviaFileExportDocumentResult result = new EnoviaFileExportDocumentResult();
                                result.type = documentType;
                                result.name = documentName;
                                result.revision = documentRevision;
                                NodeList attributeNodes = documentNode.getElementsByTagName("Attribute");
                                for (int k = 0; attributeNodes != null && k < attributeNodes.getLength(); ++k) {
                                    Element attributeNode = (Element) attributeNodes.item(k);
                                    String attName = attributeNode.getAttribute("name");
                                    String attValue = attributeNode.getAttribute("value");
                                    if (StringUtil.isNullOrEmpty(attName) || StringUtil.isNullOrEmpty(attValue)) {
                                        continue;
                                    }
                                    result.attributes.put(attName, attValue);
                                }
                                documentUpdateResults.add(result);
                                for (int k = 0; fileNodes != null && k < fileNodes.getLength(); ++k) {
                                    Element fileNode = (Element) fileNodes.item(k);
                                    String downloadTicketName = fileNode.getAttribute("name");
                                    String fullFileName = fileNode.getAttribute("location");
                                    fullFileName = new File(fullFileName).getName();
                                    LOG.debug("exportedFileName: [" + fullFileName + "] document: [" + documentName + "] version [" + documentRevision + "] type [" + documentType + "]");
                                    File fullFile = new File(workDir, fullFileName);
                                    if (fullFile.exists() && fullFile.isFile()) {
                                        result.fileNameList.add(downloadTicketName);
                                        result.originalFileNameList.add(fullFileName);
                                    } else {
                                        String errorMessage = "Cannot read/find [" + fullFile.getAbsolutePath() + "] for document: [" + documentName + "] version [" + documentRevision + "] type [" + documentType + "]";
                                        LOG.warn(errorMessage);
                                        errorMessages.add(errorMessage);
                                    }
                                }

                            }
                        }
                        documentUpdateResultMap.put(ident, documentUpdateResults.toArray(new EnoviaFileExportDocumentResult[documentUpdateResults.size()]));
                    }

                    //<xcad id="E-100247-00400" version="" type="DrawingSheet" ident="#315" format="CGR" exporter="CGR" ignoreError="false">
                    //    <File location="D:\export_e1ef4321-0cca-4025-b273-af4af1f3c6dc\E-100247-00400_CGR_1_5765A6700000 54595.REM" name="D:\export_e1ef4321-0cca-4025-b273-af4af1f3c6dc\E-100247-00400.CGR" />
                    //    <File location="D:\export_e1ef4321-0cca-4025-b273-af4af1f3c6dc\E-100247-00400_CGR_2_AE8B0AC400000 54595.REM" name="D:\export_e1ef4321-0cca-4025-b273-af4af1f3c6dc\E-100247-00400.CGR" />
                    //  </xcad>
                    // <viewable id="D-000000000001-00000" version="" type="Document" ident="#100" ignoreError="true">
                    //    <File location="D:\DownBat\DownBat_s153.xml" name="D:\test\InstanceMatrix\D-000000000001-00000.TN3" />
                    //  </viewable>
                    if ("viewable".equals(objectTagName) || "xcad".equals(objectTagName) || "print".equals(objectTagName) || "cat3dxml".equals(objectTagName)) {
                        NodeList fileNodes = objectEl.getElementsByTagName("File");
                        if (fileNodes.getLength() == 0) {
                            String message;
                            if (ignoreError) {
                                message = "Failed to export id: [" + objectId + "] version [" + objectVersion + "] type [" + objectType + "]" + " ... ignoring this error.";
                            } else {
                                message = "Failed to export id: [" + objectId + "] version [" + objectVersion + "] type [" + objectType + "]";
                                allFilesFound = false;
                            }
                            LOG.error(message);
                            errorMessages.add(message);
                        } else {
                            // "xcad" im Ergebnisdokument hat alle Uebersetzungsdateien unter <xcad> zusammengefasst.
                            // Deshalb muss ueber mehrere Childnodes File gelesen werden. Die Informationen wie exporter und Extension
                            // werden vom umschliessenden "xcad" gelesen.
                            for (int j = 0; j < fileNodes.getLength(); j++) {
                                String fullFileName = ((Element) fileNodes.item(j)).getAttribute("name");
                                fullFileName = new File(fullFileName).getName();
                                LOG.debug("exportedFileName: [" + fullFileName + "] id: [" + objectId + "] version [" + objectVersion + "] type [" + objectType + "]");
                                File fullFile = new File(workDir, fullFileName);
                                if (fullFile.exists() && fullFile.isFile()) {
                                    if ("viewable".equals(objectTagName)) {
                                        String format = objectEl.getAttribute("format");
                                        String str = fullFile.getName();
                                        if (j == 0) {
                                            secFileNameMap.put(ident + "." + format, str);
                                        } else {
                                            secFileNameMap.put(ident + "." + format + "." + j + "." + ADDITIONAL_FILE_EXT, str);
                                        }
                                    } else if ("xcad".equals(objectTagName)) {
                                        String exporter = objectEl.getAttribute("exporter");
                                        String str = fullFile.getName();
                                        if (j == 0) {
                                            secFileNameMap.put(ident + "." + exporter, str);
                                        } else {
                                            secFileNameMap.put(ident + "." + exporter + "." + j + "." + ADDITIONAL_FILE_EXT, str);
                                        }
                                    } else if ("print".equals(objectTagName)) {
                                        String str = fullFile.getName();
                                        if (j == 0) {
                                            secFileNameMap.put(ident + ".PRINT", str);
                                        } else {
                                            secFileNameMap.put(ident + ".PRINT." + j + "." + ADDITIONAL_FILE_EXT, str);
                                        }
                                    } else if ("cat3dxml".equals(objectTagName)) {
                                        String str = fullFile.getName();
                                        if (j == 0) {
                                            secFileNameMap.put(ident + ".3DXML", str);
                                        } else {
                                            secFileNameMap.put(ident + ".3DXML." + j + "." + ADDITIONAL_FILE_EXT, str);
                                        }
                                    }
                                } else {
                                    LOG.warn("Cannot read/find [" + fullFile.getAbsolutePath() + "] for id: [" + objectId + "] version [" + objectVersion + "] type [" + objectType + "]");
                                    errorMessages.add("Cannot read/find [" + fullFile.getAbsolutePath() + "] for id: [" + objectId + "] version [" + objectVersion + "] type [" + objectType + "]");
                                }
                            }
                        }
                    }
                }
            }
            if (!allFilesFound) {
                String errorMessage = "Failed to export all requested files";
                for (String msg : errorMessages) errorMessage += "\n" + msg;
                throw new XciException(errorMessage);
            }
            //<TSI3DX>
            //  <Information/Warning/Error>lkjlkj</Information/Warning/Error>
            //</TSI3DX>
            NodeList infoNodes = XmlUtil.getNodeList(resultXmlDoc, "/TSI3DX//*[self::Information or self::Warning or self::Error]", null);
            if (infoNodes != null) {
                LOG.info("Found " + infoNodes.getLength() + " info entries.");
                for (int i = 0; i < infoNodes.getLength(); i++) {
                    Element infoNode = (Element) infoNodes.item(i);
                    String infoType = infoNode.getTagName();
                    Node parentNode = infoNode.getParentNode();
                    String id = XmlUtil.getAttributeFromNode(parentNode, "id");
                    String version = XmlUtil.getAttributeFromNode(parentNode, "version");
                    if ("Information".equals(infoType)) {
                        String message = id + (version == null ? "" : (" " + version)) + ": " + infoNode.getTextContent();
                        warningOrInfoMessages.add(message);
                        LOG.info(message);
                    } else if ("Warning".equals(infoType)) {
                        String message = id + " " + (version == null ? "" : (" " + version)) + ": Warning: " + infoNode.getTextContent();
                        warningOrInfoMessages.add(message);
                        LOG.warn(message);
                    } else if ("Error".equals(infoType)) {
                        String message = id + " " + (version == null ? "" : (" " + version)) + ": Error: " + infoNode.getTextContent();
                        warningOrInfoMessages.add(message);
                        LOG.error(message);
                    }
                }
            }
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }
}
