/*
 * Drives a folder or bookmark import through an external batch application in three steps that
 * share one work directory. prepareImportFolder turns an EnoviaFolderImportInput tree into
 * input.xml. importFolder runs the job with fimp_w and moves every entry it leaves in fimp_w/fimp
 * up into the work directory. finishImportFolder reads fimp_result.xml from there and turns its
 * Information, Warning and Error elements into messages. The steps must run in this order on the
 * same directory, and isBookmark switches the element names written to the request between
 * bookmark and folder forms.
 */
package com.caltelix.xci.processing;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EnoviaFolderImportBase extends XCI3DXBatchbase {

    private static final Logger LOG = LogManager.getLogger(EnoviaFolderImportBase.class);
    /**
     * Name of the request file. importFolder rebuilds the path from this constant instead of using
     * the file createInputFile returns.
     */
    private static final String INPUT_FILE_NAME = "input.xml";
    /**
     * Used for three things: the -JobName value, the output subdirectory importFolder expects
     * under fimp_w, and the prefix of fimp_result.xml.
     */
    public static final String JOB_NAME = "fimp";
    /**
     * Subdirectory of the work directory that is handed to the job as its -WorkDir.
     */
    public static final String IMPORT_WORK_NAME = "fimp_w";

    /**
     * Produces the same argument layout as the export side and differs only in the parameter type
     * and the -JobName value. The last element is the whole invocation as one quoted string, with
     * inner values in backslash-escaped quotes.
     */
    private static List<String>buildArgumentsFromSettings(EnoviaFolderImportParameter parameter, File workDir, File inputFile) throws XciException {

        final String sourceFName = "EnoviaFolderImportBase.buildArgumentsFromSettings";
        Tasklogger.startFunction(sourceFName);

        try{
            List<String> commandLine = new Vector<String>();

            commandLine.add(parameter.catStartPath);
            commandLine.add("-env");
            commandLine.add(parameter.env);

            // When dirEnv is set, both it and a file named after env plus .txt must exist. For
            // example, dirEnv D with env E1 requires D/E1.txt; otherwise an XciException is
            // thrown.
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
            sb.append("\"" + APPNAME);
            // A user name equal to LoginTicket sends passWord as a login ticket and skips -User,
            // -Passwd and -SecurityCtx.
            if ("LoginTicket".equals(parameter.userName)) {
                sb.append(" -LoginTicket \\\"" + parameter.passWord + "\\\"");
            } else {
                sb.append(" -User \\\"" + parameter.userName + "\\\"");
                sb.append(" -Passwd \\\"" + parameter.passWord + "\\\"");
                sb.append(" -SecurityCtx \\\"" + parameter.securityCtx + "\\\"");
            }
            sb.append(" -JobName " + JOB_NAME);

            // ServerUrl and Environment are left out when null or empty. Only Environment gets the
            // escaped quotes.
            if (parameter.serverUrl != null && !parameter.serverUrl.isEmpty())
                sb.append(" -ServerUrl " + parameter.serverUrl);
            if (parameter.environment != null && !parameter.environment.isEmpty())
                sb.append(" -Environment \\\"" + parameter.environment + "\\\"");

            sb.append(" -WorkDir \\\"" + workDir.getAbsolutePath() + "\\\"");
            sb.append(" -InputFile \\\""+ inputFile.getAbsolutePath() + "\\\"");

            sb.append("\"");


            commandLine.add(sb.toString());

            return commandLine;
        }finally {
            Tasklogger.endFunction(sourceFName);
        }
    }

    private static File createInputFile(File workDir, EnoviaFolderImportInput folderImportInput, boolean isBookmark ) throws XciException {

        final String sourceFName = "EnoviaFolderImportBase.createInputFile";
        Tasklogger.startFunction(sourceFName);

        File inputFile;

        try {
            String crLf = System.getProperty("line.separator");
            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version='1.0' encoding='UTF-8' ?>" + crLf);
            sb.append("<TSI3DX request=\"getFiles\">" + crLf);

            // Walks the roots by index only up to the shortest of rootFolderNames, rootFolderTypes
            // and folders. For example, three names, three types and two folders write two roots;
            // rootFolderUid is not read.
            for( int i=0; i<folderImportInput.rootFolderNames.length && i<folderImportInput.rootFolderTypes.length && i< folderImportInput.folders.length; i++ ){
                // build rootfolder
                if( isBookmark) {
                    // Every attribute value here and in addChildren goes through XmlUtil.escape
                    // before it is inserted.
                    sb.append("<rootbookmark id=\"" + XmlUtil.escape(folderImportInput.rootFolderNames[i]) + "\" type=\"" + XmlUtil.escape(folderImportInput.rootFolderTypes[i]) + "\" >" + crLf);
                }else{
                    sb.append("<rootfolder id=\"" + XmlUtil.escape(folderImportInput.rootFolderNames[i]) + "\" type=\"" + XmlUtil.escape(folderImportInput.rootFolderTypes[i]) + "\" >" + crLf);
                }
                EnoviaFolderImportInput.EnoviaFolder rootFolder = folderImportInput.folders[i];
                if( isBookmark) {
                    sb.append("<bookmark id=\"" + XmlUtil.escape(rootFolder.folderName) + "\" type=\"" + XmlUtil.escape(rootFolder.folderType) + "\" >" + crLf);
                }else{
                    sb.append("<folder id=\"" + XmlUtil.escape(rootFolder.folderName) + "\" type=\"" + XmlUtil.escape(rootFolder.folderType) + "\" >" + crLf);
                }
                addChildren(sb, rootFolder, crLf, isBookmark);
                if( isBookmark) {
                    sb.append("</bookmark>" + crLf);
                    sb.append("</rootbookmark>" + crLf);
                }else{
                    sb.append("</folder>" + crLf);
                    sb.append("</rootfolder>" + crLf);
                }
            }

            sb.append("</TSI3DX>");
            String xml = sb.toString();

            // Writes input.xml in workDir as UTF-8, replacing any existing file. IO failures
            // become XciException.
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
     * Writes the children in array order. Folders become open and close tags around their
     * recursively written children, and designs become a self-closing design element with id,
     * version and type. An object that is neither kind is skipped together with anything under it,
     * and physicalId is never written.
     */
    private static void addChildren(StringBuilder sb, EnoviaFolderImportInput.EnoviaFolder folderObject, String crLf, boolean isBookmark) {
        if( folderObject.children != null && folderObject.children.length > 0 ){
            for( EnoviaFolderImportInput.EnoviaObject eo: folderObject.children ){
                if( eo instanceof EnoviaFolderImportInput.EnoviaFolder ){
                    if( isBookmark) {
                        sb.append("<bookmark id=\"" + XmlUtil.escape(((EnoviaFolderImportInput.EnoviaFolder) eo).folderName) + "\" type=\"" + XmlUtil.escape(((EnoviaFolderImportInput.EnoviaFolder) eo).folderType) + "\" >" + crLf);
                    }else{
                        sb.append("<folder id=\"" + XmlUtil.escape(((EnoviaFolderImportInput.EnoviaFolder) eo).folderName) + "\" type=\"" + XmlUtil.escape(((EnoviaFolderImportInput.EnoviaFolder) eo).folderType) + "\" >" + crLf);
                    }
                    addChildren( sb, (EnoviaFolderImportInput.EnoviaFolder) eo, crLf, isBookmark);
                    if( isBookmark) {
                        sb.append("</bookmark>" + crLf);
                    }else{
                        sb.append("</folder>" + crLf);
                    }
                }else if( eo instanceof EnoviaFolderImportInput.EnoviaDesign ){
                    sb.append("<design id=\"" + XmlUtil.escape(((EnoviaFolderImportInput.EnoviaDesign)eo).designName) + "\" version=\"" + XmlUtil.escape(((EnoviaFolderImportInput.EnoviaDesign) eo).designRevision) + "\" type=\"" + XmlUtil.escape(((EnoviaFolderImportInput.EnoviaDesign) eo).designType) +"\" />" + crLf );
                }
            }
        }
    }

    /**
     * Check the root directory and create the input file in it
     * @param rootPath Root Directory
     * @param folders Object Tree
     * @throws XciException
     */
    public static void prepareImportFolder(File rootPath, EnoviaFolderImportInput folders, boolean isBookmark) throws XciException {

        final String sourceFName = "EnoviaFolderImportBase.prepareImportFolder";
        Tasklogger.startFunction(sourceFName);
        try {
            // rootPath must already exist, because nothing here creates it.
            if( !rootPath.exists() ) {
                LOG.error("Specified workDir could not be created");
                throw new XciException("Specified workDir could not be created");
            }
            createInputFile(rootPath, folders, isBookmark);
        } finally{
            Tasklogger.endFunction(sourceFName);
        }
    }

    /**
     * Must run after prepareImportFolder on the same workDir, because the command points at
     * workDir/input.xml. The job must leave a directory fimp_w/fimp, whose entries are then moved
     * up into workDir for finishImportFolder.
     */
    public static void importFolder( File workDir, long jobTimeout, String taskkillCommand, boolean disableTaskkill, EnoviaFolderImportParameter parameter) throws XciException {

        final String sourceFName = "EnoviaFolderImportBase.importFolder";

        Tasklogger.startFunction(sourceFName);

        List<String> commandLine;
        try {
            // import work directory
            File child = new File(workDir, IMPORT_WORK_NAME);
            // Created on demand. An existing fimp_w is reused as it is.
            if (!child.exists())
                child.mkdirs();

            commandLine = buildArgumentsFromSettings(parameter, child, new File(workDir, INPUT_FILE_NAME));

            // Runs the built command with child as its directory argument, passing the password,
            // timeout and taskkill settings with it.
            runXCI3DXBatchCommand(commandLine, parameter.passWord, jobTimeout, taskkillCommand, disableTaskkill, child);

            File driectoryWorkPath = new File(workDir, IMPORT_WORK_NAME);
            File fimpDir = new File(driectoryWorkPath, JOB_NAME);

            // A missing or non-directory fimp output aborts the import with XciException.
            if( !fimpDir.exists() || !fimpDir.isDirectory() ){
                throw new XciException("Cannot process Export directory " + fimpDir.getAbsolutePath());
            }
            File[] listOfFiles = fimpDir.listFiles();
            if(listOfFiles != null){
                // Each entry is moved by name into workDir. A regular file already there is
                // removed first, and a failed removal aborts. A failed rename is only logged, and
                // that entry stays under fimp.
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
     * Reads workDir/fimp_result.xml after importFolder has moved it there and appends message
     * lines to infoList, which must be non-null and modifiable. Read or parse exceptions become
     * XciException.
     */
    public static void finishImportFolder( File workDir, List<String> infoList, boolean isBookmark) throws XciException {
        Document xmlDoc;
        final String sourceFName = "EnoviaFolderImportBase.finishImportFolder";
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

            // Selects every Information, Warning and Error element at any depth below the TSI3DX
            // root, in document order.
            folderList = XmlUtil.getNodeList(xmlDoc, "/TSI3DX//*[self::Information or self::Warning or self::Error]", null);

            String info;
            if (folderList != null) {
                LOG.info("Found " + folderList.getLength() + " info entries.");
                for( int i=0; i<folderList.getLength(); i++) {
                    Element element = (Element) folderList.item(i);
                    String nodeName = element.getTagName();
                    // Each message is labelled with its parent element's id and version
                    // attributes.
                    Node parent = element.getParentNode();
                    String parentId = XmlUtil.getAttributeFromNode(parent, "id");
                    String parentVersion = XmlUtil.getAttributeFromNode(parent, "version");

                    if ("Information".equals(nodeName)) {
                        // Information lines read "id version: text", or "id: text" when version is
                        // null.
                        info = parentId + ((parentVersion == null) ? "" : " " + parentVersion) + ": " + element.getTextContent();
                        infoList.add(info);
                        LOG.info(info);
                    }else if ("Warning".equals(nodeName)){
                        // Warnings go only to the log and are not added to infoList.
                        info = parentId + " " + ((parentVersion == null) ? "" : " " + parentVersion) + ": Warning: " + element.getTextContent();
                        LOG.warn(info);
                    }else if ("Error".equals(nodeName)){
                        // Warning and Error lines put an extra space after the id. For example, id
                        // P1 and version A give "P1  A: Error: text", and a null version gives "P1
                        // : Error: text".
                        info = parentId + " " + ((parentVersion == null) ? "" : " " + parentVersion) + ": Error: " + element.getTextContent();
                        infoList.add(info);
                        LOG.error(info);
                    }
                }
            }
        }finally {
            Tasklogger.endFunction(sourceFName);
        }
    }

}
