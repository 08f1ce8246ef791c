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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs batch jobs that fetch mapping info files: prepareMappingInfo writes the request, mapInfo
 * runs the tool and moves its output up into the work directory, and finishMappingInfo checks the
 * result file.
 */
public class EnoviaMappingInfoBase extends XCI3DXBatchbase {
  
  private static final Logger LOG = LogManager.getLogger(EnoviaMappingInfoBase.class);
  private static final String INPUT_FILE_NAME = "input.xml";
  public static final String JOB_NAME = "minfo";
  public final static String MINFO_WORK_NAME = "minfo_w";

  /**
   * @param settings
   * @param jobName - the minfo job name
   * @return the call arguments 
   * @throws XciException 
   */
  private static List<String> buildArgumentsFromSettings(final EnoviaMappingInfoParameter settings, final File workDir, final File inputFile, final String jobName) throws XciException{
    final String METHODNAME = "EnoviaMappingInfoBase.buildArgumentsFromSettings";
    Tasklogger.startFunction(METHODNAME);
    List<String> arguments = null;
    try {
      // start building the command:
      arguments = new Vector<String>();

      // call cat_startup -env <ENV> [-direnv <ENVDIR>] -run "<PATHTORUNSCRIPT> <RUNSCRIPTARGUMENTS>
      // first the path to cat-startup:
      arguments.add(settings.catStartPath);

      // add the environment
      arguments.add("-env");
      arguments.add(settings.env);

      final String ENVLOCATION = settings.dirEnv;

      // The -direnv pair is added only when a directory is given, and only after both the
      // directory and the file named env plus ".txt" inside it are found; otherwise the call fails
      // before anything runs.
      if (null != ENVLOCATION && !ENVLOCATION.isEmpty()) {
        final File envDir = new File(ENVLOCATION);
        if (!envDir.exists()) {
          LOG.error("Specified direnv directory does not exist: " + ENVLOCATION);
          throw new XciException("Specified direnv directory does not exist: " + ENVLOCATION);
        }
        // if explicite environment
        // check that the specified environment exists in a direnv:
        final File envFile = new File(ENVLOCATION, settings.env + ".txt");
        if (!envFile.exists()) {
          LOG.error("Specified environment " + settings.env + " could not be found");
          throw new XciException("Specified environment " + settings.env + " could not be found");
        }
        arguments.add("-direnv");
        // The directory is wrapped in quotes so a path with spaces stays one argument for
        // cat_startup.
        arguments.add("\"" + ENVLOCATION + "\"");
      }
      
      // add the run command:
      arguments.add("-run");
      
      // the path to or the command for the script that is to be executed is now appended
      final String TOOLNAME = "TSI3DXBatch";
      StringBuilder runBuilder = new StringBuilder();
      // The whole tool call is one quoted -run value, so every inner value is quoted with escaped
      // quotes (\") to keep it inside that outer pair.
      runBuilder.append("\"" + TOOLNAME);
      // append the login information
      // append check for login with user/password or with logintick
      if ("LoginTicket".equals(settings.userName)) {
        runBuilder.append(" -LoginTicket \\\"" + settings.passWord + "\\\"");
      }
      else {
        runBuilder.append(" -User \\\"" + settings.userName + "\\\"");
        runBuilder.append(" -Passwd \\\"" + settings.passWord + "\\\"");
        runBuilder.append(" -SecurityCtx \\\"" + settings.securityCtx + "\\\"");        
      }
      // The job name decides where the tool writes its output, and mapInfo and finishMappingInfo
      // derive the same names, so all three must use the same default.
      runBuilder.append(" -JobName " + (StringUtil.isNullOrEmpty(jobName) ? JOB_NAME : jobName));
      // append optional parameters if supplied
      if (settings.serverUrl != null && !settings.serverUrl.isEmpty()) {
        // The server URL is appended without quotes, unlike the other values.
        runBuilder.append(" -ServerUrl " + settings.serverUrl);
      }
      if (settings.environment != null && !settings.environment.isEmpty()) {
        runBuilder.append(" -Environment \\\"" + settings.environment + "\\\"");
      }
      runBuilder.append(" -WorkDir \\\"" + workDir.getAbsolutePath() + "\\\"");
      runBuilder.append(" -InputFile \\\"" + inputFile.getAbsolutePath() + "\\\"");
      
      if (settings.mappingInfoResult != null && !settings.mappingInfoResult.isEmpty()) {
        runBuilder.append(" -MappingInfoResult \\\"" + settings.mappingInfoResult + "\\\"");
      }
      if (settings.mappingInfoExposed != null && !settings.mappingInfoExposed.isEmpty()) {
        runBuilder.append(" -MappingInfoExposed \\\"" + settings.mappingInfoExposed + "\\\"");
      }
      if (settings.contextName != null && !settings.contextName.isEmpty()) {
        runBuilder.append(" -SiteId \\\"" + settings.contextName + "\\\"");
      }
      // Closes the quote opened before the tool name; every option must be appended before this
      // line.
      runBuilder.append("\"");
      
      arguments.add(runBuilder.toString());
      
    }
    finally {
      Tasklogger.endFunction(METHODNAME);
    }
    // return what has been created here:
    return arguments;
  }

  /**
   * Method to create the input file for the mapping info request.
   * @param workdir
   * @param mappingInfoData
   * @return the created input file
   * @throws XciException
   */
  private static File createInputFile(final File workdir, final EnoviaMappingInfoInput mappingInfoData) throws XciException {
    final String METHODNAME = "EnoviaMappingInfoBase.createInputFile";
    Tasklogger.startFunction(METHODNAME);

    File inputFile = null;
    
    try {
      final String NL = System.getProperty("line.separator");
      // access the mapping info properties and wrap them in the mappinginfo tags
      
      StringBuilder sb = new StringBuilder();
      sb.append("<?xml version='1.0' encoding='UTF-8' ?>" + System.getProperty("line.separator"));
      sb.append("<TSI3DX request=\"getFiles\">" + System.getProperty("line.separator"));
      
      // append the mappinginfo requests:
      for (int endLength = 0, i = endLength; endLength < mappingInfoData.mappingInfoNames.length && endLength < mappingInfoData.mappingInfoRevs.length && endLength < mappingInfoData.mappingInfoTypes.length 
          && endLength < mappingInfoData.mappingInfoIds.length; endLength++, i = endLength) {
        // Each value is escaped because it goes inside a double quoted attribute; a null entry is
        // written as the text "null".
        sb.append("<mappinginfo id=\"" + escapeAttribute(mappingInfoData.mappingInfoNames[i]) + "\" version=\"" + escapeAttribute(mappingInfoData.mappingInfoRevs[i]) + "\" type=\"" + escapeAttribute(mappingInfoData.mappingInfoTypes[i]) + "\" ident=\"" + escapeAttribute(mappingInfoData.mappingInfoIds[i]) + "\"/>" + NL);
      }
      
      // append the end of the request -> </TSI3DX>
      sb.append("</TSI3DX>");
      
      String exportContent = sb.toString();
      
      // The file is always named input.xml directly in the work directory, which is the path
      // mapInfo passes as -InputFile; an existing file is overwritten.
      inputFile = new File (workdir, INPUT_FILE_NAME);

      // output the whole input file content to "input.xml" in the workdir:
      try {
    	  // The declaration above says UTF-8, so the writer must use the same encoding instead of
    	  // the platform default.
    	  try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(inputFile),"UTF-8")) {
    		 osw.write(exportContent); 
          }
      }
      catch (IOException ioex) {
          LOG.error(ioex.getMessage(), ioex);
        throw new XciException(ioex.getMessage(), ioex);
      }
      
    }
    finally {
      Tasklogger.endFunction(METHODNAME);
    }

    return inputFile;
  }

  /**
   * Encodes a value for use inside a double quoted XML attribute.
   * @param value
   * @return the encoded value
   */
  private static String escapeAttribute(final String value) {
    // String.valueOf turns null into "null", so a null value never throws here.
    final String text = String.valueOf(value);
    final StringBuilder out = new StringBuilder(text.length());
    for (int k = 0; k < text.length(); k++) {
      final char c = text.charAt(k);
      switch (c) {
        case '&': out.append("&amp;"); break;
        case '<': out.append("&lt;"); break;
        case '>': out.append("&gt;"); break;
        case '"': out.append("&quot;"); break;
        // Both quote kinds are escaped, so the result also fits an attribute in single quotes.
        case '\'': out.append("&apos;"); break;
        default: out.append(c);
      }
    }
    return out.toString();
  }
  
  /**
   * Must run before mapInfo because the tool reads input.xml from this work directory; the
   * directory is not created here and must already exist.
   */
  public static void prepareMappingInfo(final File workDir, final EnoviaMappingInfoInput mappingInfoData) throws XciException {
    final String METHODNAME = "EnoviaMappingInfoBase.prepareMappingInfo";
    Tasklogger.startFunction(METHODNAME);
   try {
      // check if the workdir is createad: 
      if (!workDir.exists()) {
        LOG.error("Specified workDir could not be created");
        throw new XciException("Specified workDir could not be created");
      }
      
      // create inputFile: 
      createInputFile(workDir, mappingInfoData);

     }
    finally {
      Tasklogger.endFunction(METHODNAME);
    }
  }  

  /**
   * Perform the map info operation via XCI launcher
   * @param workDir - the work-directory used for storing the job output
   * @param timeout - time to wait for the task to finish
   * @param taskkillCommand - the command that kills the batch process after a timeout
   * @param jobName - the job name that is used to store the job output
   * @param settings - the mapping info configuration
   * @throws XciException 
   */
  public static void mapInfo(final File workDir, final long timeout, final String taskkillCommand, final boolean disableTaskkill, final EnoviaMappingInfoParameter settings, final String jobName) throws XciException {
    final String METHODNAME = "EnoviaMappingInfoBase.mapInfo";
        
    Tasklogger.startFunction(METHODNAME);
    
    try {
      // this is a single step, being the mapping info request:
      File infoWorkDir = new File(workDir,(StringUtil.isNullOrEmpty(jobName) ? MINFO_WORK_NAME: jobName+"_w"));
      if (!infoWorkDir.exists()) {
        infoWorkDir.mkdirs();
      }
      
      // build the argument list with the script arguments
      List<String> arguments = buildArgumentsFromSettings(settings, infoWorkDir, new File(workDir, INPUT_FILE_NAME), jobName);
      
      // actually call the cat_starter with all the arguments
      runXCI3DXBatchCommand(arguments,settings.passWord, timeout, taskkillCommand, disableTaskkill, infoWorkDir);

      // the workdir is still named with the jobName (added _w)
      File parentExportDir = new File (workDir,(StringUtil.isNullOrEmpty(jobName) ? MINFO_WORK_NAME: jobName+"_w"));
      // the link where the files are in:
      File exportDir = new File(parentExportDir,(StringUtil.isNullOrEmpty(jobName) ? JOB_NAME: jobName));
      
      // A missing output folder is treated as a failed run, even when the tool itself returned
      // normally.
      if (!(exportDir.exists() && exportDir.isDirectory())) {
        throw new XciException ("Cannot process Export directory " + exportDir.getAbsolutePath());
      }
      
      // move the exported files into the workdir, replacing existing files
      File[] exportedFiles = exportDir.listFiles();
      if ( exportedFiles != null) {
        for (File file : exportedFiles) {
          File setFile = new File(workDir,file.getName());
          // An older file of the same name in workDir is deleted first because renameTo may fail
          // when the target exists; a failed delete aborts the move.
          if (setFile.exists() && setFile.isFile()) {
            try {
              FileUtil.remove(setFile);  
            }
            catch (IOException ioex) {
              final String errLine = "Failed to delete: " + file.getAbsolutePath() + " : " + ioex.getMessage();
              LOG.warn(errLine, ioex);
              throw new XciException(errLine, ioex);
            }          
          }
          // A failed move is only logged; finishMappingInfo later reports the file as missing.
          if (!file.renameTo(setFile)) {
            LOG.warn("Failed to rename: " + file.getAbsolutePath() + " to " + setFile.getAbsolutePath());
          }  
        }  
      }

    }
    finally {
      Tasklogger.endFunction(METHODNAME);
    }
  }  
  
  /**
   * This method checks the result file for completeness and collects the files to be further processed
   * @param workDir
   * @throws XciException
   */
  public static void finishMappingInfo(final File workDir, final Map<String, String> exportFileNames, final String jobName) throws XciException {
    final String METHODNAME = "EnoviaMappingInfoBase.finishExportFiles";
    Tasklogger.startFunction(METHODNAME);
    
    try {
      // first read the result file and check the content
      File catStartupFile = new File(workDir,(StringUtil.isNullOrEmpty(jobName) ? JOB_NAME : jobName)+"_result.xml");
      Document resultDoc = null;
      try{
        resultDoc = XmlUtil.readXmlDocument(catStartupFile);  
      }
      catch (Exception ex) {
        LOG.error("Error reading/parsing " + catStartupFile.getName() + " " + ex.getMessage(), ex);
        throw new XciException("Error reading/parsing " + catStartupFile.getName() + " " + ex.getMessage(), ex);
      }

      // harvest the result xml file
      // check if each requested entry is exported
      // for each exported add the file name to the list
      boolean exportSuccess = true;
      List<String> errorMessages = new ArrayList<String>();
      
      // Only direct mappinginfo children of the TSI3DX root are read; a document without them
      // leaves exportFileNames unchanged and passes.
      NodeList fileNodes = XmlUtil.getNodeList(resultDoc, "/TSI3DX/*[self::mappinginfo]", null);
      if (fileNodes != null) {
        LOG.info("Found " + fileNodes.getLength() + " exported file entries.");
        for (int i = 0; i < fileNodes.getLength(); i++) {
          Element element = (Element)fileNodes.item(i);
          // get the ident, id, revision and type of the entry:
          String exportIdent = element.getAttribute("ident");
          String exportId = element.getAttribute("id");
          String exportRevision = element.getAttribute("version");
          String exportType = element.getAttribute("type");
          if ("mappinginfo".equals(element.getTagName())) {
              // search for a nested <File> </File> tag
            NodeList tmpNL = element.getElementsByTagName("File");
            if (tmpNL.getLength() == 0) {
              LOG.error("Failed to export id: [" + exportId + "] version [" + exportRevision + "] type [" + exportType + "]");
              exportSuccess = false;
              // add the id and version to the error message
              errorMessages.add("Failed to export id: [" + exportId + "] version [" + exportRevision + "] type [" + exportType + "]");
            }
            else {
              // now extract the name and construct the file name
              String entityName = ((Element)tmpNL.item(0)).getAttribute("name");
              // Only the last path part of the reported name is kept, since mapInfo moved the
              // files flat into workDir.
              String exportedFileName = new File(entityName).getName();
              LOG.debug("exportedFileName: [" + exportedFileName + "] id: [" + exportId + "] version [" + exportRevision + "] type [" + exportType + "]");
              File exportedFile = new File(workDir,exportedFileName);
              if (exportedFile.exists() && exportedFile.isFile()) {
                // success
                exportFileNames.put(exportIdent, exportedFile.getName());
              }
              else {
                LOG.warn("Cannot read/find [" + exportedFile.getAbsolutePath() +"] for id: [" + exportId + "] version [" + exportRevision + "] type [" + exportType + "]");
                exportSuccess = false;
                errorMessages.add("Cannot read/find [" + exportedFile.getAbsolutePath() +"] for id: [" + exportId + "] version [" + exportRevision + "] type [" + exportType + "]");
              }
            }
          }
        }
      }
      if (!exportSuccess) {
        String errorMessage = "Failed to export all requested files";
        for (Iterator<String> iterator = errorMessages.iterator(); iterator.hasNext();) {
          errorMessage += "\n" + iterator.next() ;          
        }
        throw new XciException(errorMessage);
      }
      
      // Messages are only logged, never raised; this runs only after all entries passed the check
      // above.
      NodeList errorNodes = XmlUtil.getNodeList(resultDoc, "/TSI3DX//*[self::Information or self::Warning or self::Error]", null);
      if (errorNodes != null) {
        LOG.info("Found " + errorNodes.getLength() + " info entries.");
        for (int j = 0; j < errorNodes.getLength(); j++) {
          // evaluate the text content of the node
          Element element = (Element)errorNodes.item(j);
          String elName = element.getTagName();
          
          // get the parent node of the message
          Node fileNode = element.getParentNode();
          
          // get the source's id and revision
          String exportId = XmlUtil.getAttributeFromNode(fileNode, "id");
          String exportRev = XmlUtil.getAttributeFromNode(fileNode, "version");
          
          if ("Information".equals(elName)) {
              String infoMsg = exportId + (exportRev == null ? "" : " "+exportRev)+": " + element.getTextContent();
              LOG.info(infoMsg);
          }
          else if ("Warning".equals(elName)) {
            String warnMsg = exportId + " " + (exportRev == null ? "" : " "+exportRev) + ": Warning: " + element.getTextContent();
            LOG.warn(warnMsg);
          }
          else if ("Error".equals(elName)) {
            String errMsg = exportId + " " + (exportRev == null ? "" : " "+exportRev)  + ": Error: " + element.getTextContent();
            LOG.error(errMsg);
          }
            
        }
      }
      
    }
    finally {
      Tasklogger.endFunction(METHODNAME);
    }
    
  }  

}
