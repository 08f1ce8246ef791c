/*
 * Drives a folder or bookmark export through an external batch application in three steps that
 * share one work directory. prepareExportFolder writes input.xml naming the object to export.
 * exportFolder builds the command line, runs it with the fexp_w subdirectory, and moves every
 * entry the job leaves in fexp_w/fexp up into the work directory. finishExportFolder then parses
 * fexp_result.xml from there into an EnoviaFolderExportOutput tree. The calls must come in that
 * order on the same directory, since each step reads only what the one before left behind. The
 * isBookmark flag picks bookmark or folder element names, both in the request and in the parsed
 * result.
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for Folder Export.
 *
 * Building of command for TSI3DXBatch, thus needs knowledge about the commandline
 */
public class EnoviaFolderExportBase extends XCI3DXBatchbase{

    private static final Logger LOG = LogManager.getLogger(EnoviaFolderExportBase.class);
    /**
     * Name of the request file. exportFolder rebuilds the path from this constant instead of using
     * the file createInputFile returns, so both steps depend on it.
     */
    private static final String INPUT_FILE_NAME = "input.xml";
    /**
     * Used for three things: the -JobName value, the output subdirectory exportFolder expects
     * under fexp_w, and the prefix of the result file finishExportFolder reads (fexp_result.xml).
     */
    public static final String JOB_NAME = "fexp";
    /**
     * Subdirectory of the work directory that is handed to the job as its -WorkDir.
     */
    public static final String EXPORT_WORK_NAME = "fexp_w";

    /**
     * Build arguments for command
     *
     * @param workDir Work directory
     * @param inputFile Input file
     * @return arguments List
     * @throws XciException
     */
    private static List<String>buildArgumentsFromSettings(EnoviaFolderExportParameter parameter, File workDir, File inputFile) throws XciException {

        final String sourceFName = "EnoviaFolderExportBase.buildArgumentsFromSettings";
        Tasklogger.startFunction(sourceFName);
        try{
            // Each list element becomes one argument. In order they are: the start path, -env and
            // its value, an optional -direnv pair, -run, and finally the whole batch invocation as
            // one quoted string.
            List<String> commandLine = new Vector<String>();

            commandLine.add(parameter.catStartPath);
            commandLine.add("-env");
            commandLine.add(parameter.env);

            // The -direnv pair is added only when dirEnv is set, and then both the directory and a
            // file named after env plus .txt must exist. For example, dirEnv D and env E1 require
            // D/E1.txt; otherwise an XciException is thrown before anything runs.
            if (parameter.dirEnv != null && !parameter.dirEnv.isEmpty()){
                File dirEnvFile = new File(parameter.dirEnv);
                if(!dirEnvFile.exists()) {
                    LOG.error("Specified direnv directory does not exist: " + parameter.dirEnv);
                    throw new XciException("Specified direnv directory does not exist: " + parameter.dirEnv);
                }
                File envFile = new File(parameter.dirEnv, parameter.env + ".txt");
                if(!envFile.exists()){
                    LOG.error("Specified environment " + parameter.env + " could not be found");
                    throw new XciException("Specified environment " + parameter.env + " could not be found");
                }
                commandLine.add("-direnv");
                commandLine.add("\"" + parameter.dirEnv + "\"");
            }

            commandLine.add("-run");

            final String APPNAME = "TSI3DXBatch";
            StringBuilder sb = new StringBuilder();
            // The invocation is a single argument that begins and ends with a double quote. Values
            // inside it are wrapped in backslash-escaped quotes so they appear as nested quotes
            // within that argument.
            sb.append("\"" + APPNAME);
            // A user name equal to LoginTicket switches to ticket login: passWord is sent as the
            // ticket, and no -User, -Passwd or -SecurityCtx is written.
            if ("LoginTicket".equals(parameter.userName)) {
                sb.append(" -LoginTicket \\\"" + parameter.passWord + "\\\"");
            } else {
                sb.append(" -User \\\"" + parameter.userName + "\\\"");
                sb.append(" -Passwd \\\"" + parameter.passWord + "\\\"");
                sb.append(" -SecurityCtx \\\"" + parameter.securityCtx + "\\\"");
            }
            sb.append(" -JobName " + JOB_NAME);

            // ServerUrl and Environment are optional and are left out when null or empty.
            // ServerUrl is appended without the escaped quotes that Environment gets.
            if (parameter.serverUrl != null && !parameter.serverUrl.isEmpty())
                sb.append(" -ServerUrl " + parameter.serverUrl);
            if (parameter.environment != null && !parameter.environment.isEmpty())
                sb.append(" -Environment \\\"" + parameter.environment + "\\\"");

            // Absolute paths keep these values independent of the launched process's current
            // directory.
            sb.append(" -WorkDir \\\"" + workDir.getAbsolutePath() + "\\\"");
            sb.append(" -InputFile \\\""+ inputFile.getAbsolutePath() + "\\\"");

            // Closes the quote opened at the start of the invocation string.
            sb.append("\"");

            commandLine.add(sb.toString());

            return commandLine;
        }finally {
            Tasklogger.endFunction(sourceFName);
        }
    }

    /**
     * Create input file
     *
     * @param workDir Work Directory
     * @param bookmarkId Bookmark OBID
     * @return Input file
     * @throws XciException
     */
    private static File createInputFile(File workDir, String bookmarkId, String bookmarkType, boolean isBookmark ) throws XciException {

        final String sourceFName = "EnoviaFolderExportBase.createInputFile";
        Tasklogger.startFunction(sourceFName);

        File inputFile;

        try {
            // Lines are separated with the platform line separator.
            String crLf = System.getProperty("line.separator");
            StringBuilder sb = new StringBuilder();
            // The request is always a getFiles request holding exactly one export element.
            // isBookmark chooses exportbookmark or exportfolder, and its id and type attributes
            // take bookmarkId and bookmarkType.
            sb.append("<?xml version='1.0' encoding='UTF-8' ?>" + crLf);
            sb.append("<TSI3DX request=\"getFiles\">" + crLf);
            if( isBookmark) {
                sb.append("<exportbookmark id=\"" + bookmarkId + "\" type=\"" + bookmarkType + "\" />" + crLf);
            }else{
                sb.append("<exportfolder id=\"" + bookmarkId + "\" type=\"" + bookmarkType + "\" />" + crLf);
            }
            sb.append("</TSI3DX>");
            String xml = sb.toString();

            // Writes input.xml in workDir, replacing any existing file. The text is encoded as
            // UTF-8 to match the XML declaration.
            inputFile = new File(workDir, INPUT_FILE_NAME);

            try {
                OutputStreamWriter streamWriter = new OutputStreamWriter( new FileOutputStream(inputFile), "UTF-8");
                streamWriter.write(xml);
                streamWriter.close();
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
                throw new XciException(e.getMessage(), e);
            }

        } finally{
            Tasklogger.endFunction(sourceFName);
        }

        return inputFile;
    }

    /**
     * Check the root directory and create the input file in it
     *
     * @param rootPath Root Directory
     * @param bookmarkId Object Id
     * @throws XciException
     */
    public static void prepareExportFolder(File rootPath, String bookmarkId, String bookmarkType, boolean isBookmark) throws XciException {

        // rootPath must already exist, because this method creates no directory. The returned
        // input file is discarded, since exportFolder rebuilds the same path.
        if( !rootPath.exists() ) {
            LOG.error("Specified workDir could not be created");
            throw new XciException("Specified workDir could not be created");
        }
        createInputFile(rootPath, bookmarkId, bookmarkType, isBookmark);
    }

    /**
     * Must run after prepareExportFolder on the same workDir, because the command points at
     * workDir/input.xml. The job must leave a directory fexp_w/fexp. Its entries are moved up into
     * workDir, which is where finishExportFolder looks for fexp_result.xml.
     */
    public static void exportFolder( File workDir, long jobTimeout, String taskkillCommand, boolean disableTaskkill, EnoviaFolderExportParameter parameter) throws XciException {

        final String sourceFName = "EnoviaFolderExportBase.exportFolder";

        Tasklogger.startFunction(sourceFName);

        List<String> commandLine;
        try {
            // export work directory
            File child = new File(workDir, EXPORT_WORK_NAME);
            // Created on demand. An existing fexp_w from an earlier run is reused as it is.
            if (!child.exists())
                child.mkdirs();

            commandLine = buildArgumentsFromSettings(parameter, child, new File(workDir, INPUT_FILE_NAME));

            // Runs the built command with child as its directory argument. The password, timeout
            // and taskkill settings are passed alongside it.
            runXCI3DXBatchCommand(commandLine, parameter.passWord, jobTimeout, taskkillCommand, disableTaskkill, child);

            // Same path as child. If the job's fexp subdirectory is missing or is not a directory,
            // the export fails.
            File driectoryWorkPath = new File(workDir, EXPORT_WORK_NAME);
            File fexpDir = new File(driectoryWorkPath, JOB_NAME);

            if( !fexpDir.exists() || !fexpDir.isDirectory() ){
                throw new XciException("Cannot process Export directory " + fexpDir.getAbsolutePath());
            }
            File[] listOfFiles = fexpDir.listFiles();
            if(listOfFiles != null){
                // Each entry, file or directory, is moved by name into workDir. A regular file of
                // the same name already there is removed first, and a failed removal aborts with
                // XciException. A directory of that name is not removed. A failed rename is only
                // logged, so the loop goes on and that entry stays under fexp.
                for( int i=0; i<listOfFiles.length; i++ ){
                    File aFile = listOfFiles[i];
                    File newFile = new File(workDir, aFile.getName());
                    if( newFile.exists() && newFile.isFile() ) {
                        try {
                            FileUtil.remove(newFile);
                        } catch (IOException e) {
                            String errMessage = "Failed to delete: " + aFile.getAbsolutePath() + " : " + e.getMessage();
                            LOG.warn(errMessage, e);
                            throw new XciException(errMessage, e);
                        }

                    }

                    boolean success = aFile.renameTo(newFile);
                    if(!success) {
                        LOG.warn("Failed to rename: " + aFile.getAbsolutePath() + " to " + newFile.getAbsolutePath());
                    }

                }
            }
        }finally {
           Tasklogger.endFunction(sourceFName);
        }
    }

    /**
     * Reads workDir/fexp_result.xml, which exportFolder left there, and fills
     * folderExportOutput.rootFolder. Any read or parse exception becomes an XciException.
     */
    public static void finishExportFolder( File workDir, EnoviaFolderExportOutput folderExportOutput, boolean isBookmark) throws XciException {
        Document xmlDoc;
        final String sourceFName = "EnoviaFolderExportBase.finishExportFolder";
        Tasklogger.startFunction(sourceFName);
        try {
            File resultF = new File(workDir, JOB_NAME + "_result.xml");
            try {
                xmlDoc = XmlUtil.readXmlDocument(resultF);
            } catch (Exception e) {
                String errMsg = "Error reading/parsing " + resultF.getName() + " " + e.getMessage();
                LOG.error(errMsg, e);
                throw new XciException(errMsg, e);
            }

            NodeList folderList;

            // Only the first exportbookmark or exportfolder element is used. When there is none,
            // rootFolder keeps its earlier value, and dumpToSA and getDesignObjects read that
            // value.
            if( isBookmark) {
                folderList = XmlUtil.getNodeList(xmlDoc, "/TSI3DX/exportbookmark", null);
            }else{
                folderList = XmlUtil.getNodeList(xmlDoc, "/TSI3DX/exportfolder", null);
            }
            if (folderList != null) {
                LOG.info("Found " + folderList.getLength() + " exportfolder entries. using first");
                if( folderList.getLength() > 0 ) {
                    Node folderNode = folderList.item(0);

                    // The output's inner classes are non-static, so each object is created through
                    // the output instance.
                    folderExportOutput.rootFolder = folderExportOutput.new EnoviaFolder();
                    folderExportOutput.rootFolder.folderName = XmlUtil.getAttributeFromNode(folderNode, "id");
                    folderExportOutput.rootFolder.folderType = XmlUtil.getAttributeFromNode(folderNode, "type");

                    // Recursion fills the whole subtree beneath the root entry.
                    handleChildren(folderNode, folderExportOutput, folderExportOutput.rootFolder, isBookmark);
                }
            }
        }finally {
            Tasklogger.endFunction(sourceFName);
        }
    }

    /**
     * Builds folderObject.children from the direct children of rootNode, recursing into each sub
     * folder or bookmark so the tree is filled depth-first. It always assigns a new array, which
     * is empty when nothing matches; the recursion depth follows the XML nesting.
     */
    private static void handleChildren(Node rootNode, EnoviaFolderExportOutput folderExportOutput, EnoviaFolderExportOutput.EnoviaFolder folderObject, boolean isBookmark) {
        List<EnoviaFolderExportOutput.EnoviaObject> list = new ArrayList<EnoviaFolderExportOutput.EnoviaObject>();
        // In bookmark mode only bookmark elements become containers and folder elements are
        // ignored; otherwise the reverse holds. Design elements are read in both modes.
        if( isBookmark ) {
            Node[] folderChildren = XmlUtil.getTypedChildren(rootNode, "bookmark");
            if (folderChildren != null && folderChildren.length > 0) {
                for (Node bookmarknode : folderChildren) {
                    EnoviaFolderExportOutput.EnoviaFolder subFolder = folderExportOutput.new EnoviaFolder();
                    subFolder.folderName = XmlUtil.getAttributeFromNode(bookmarknode, "id");
                    subFolder.folderType = XmlUtil.getAttributeFromNode(bookmarknode, "type");
                    list.add(subFolder);

                    handleChildren(bookmarknode, folderExportOutput, subFolder, isBookmark);
                }
            }
        }else{
            Node[] folderChildren = XmlUtil.getTypedChildren(rootNode, "folder");
            if (folderChildren != null && folderChildren.length > 0) {
                for (Node foldernode : folderChildren) {
                    EnoviaFolderExportOutput.EnoviaFolder subFolder = folderExportOutput.new EnoviaFolder();
                    subFolder.folderName = XmlUtil.getAttributeFromNode(foldernode, "id");
                    subFolder.folderType = XmlUtil.getAttributeFromNode(foldernode, "type");
                    list.add(subFolder);

                    handleChildren(foldernode, folderExportOutput, subFolder, isBookmark);
                }
            }
        }
        // Designs are appended after all sub containers, so children lists containers first
        // whatever their order in the XML.
        Node[] designChildren = XmlUtil.getTypedChildren(rootNode, "design");
        if( designChildren != null && designChildren.length > 0 ){
            for( Node designNode : designChildren ){
                EnoviaFolderExportOutput.EnoviaDesign subDesign = folderExportOutput.new EnoviaDesign();
                subDesign.designName = XmlUtil.getAttributeFromNode(designNode, "id");
                subDesign.designType = XmlUtil.getAttributeFromNode(designNode, "type");
                subDesign.designRevision = XmlUtil.getAttributeFromNode(designNode, "version");
                subDesign.designTitle = XmlUtil.getAttributeFromNode(designNode, "title");

                // A design needs non-empty id, type and version. For example, one with version=""
                // is logged at debug level and left out, while an empty title is kept.
                if(StringUtil.isNullOrEmpty(subDesign.designName) || StringUtil.isNullOrEmpty(subDesign.designType) || StringUtil.isNullOrEmpty(subDesign.designRevision) ){
                    LOG.debug("skipping node [" + subDesign.designName + "][" + subDesign.designType + "][" + subDesign.designRevision + "]");
                }else {
                    list.add(subDesign);
                }
            }
        }
        folderObject.children = list.toArray(new EnoviaFolderExportOutput.EnoviaObject[list.size()]);
    }


}
