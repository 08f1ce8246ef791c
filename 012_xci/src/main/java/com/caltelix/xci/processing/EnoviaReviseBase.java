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
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs batch revise jobs: prepareRevise writes the request, revise runs the tool and moves its
 * output up, and finishRevise checks the result file.
 */
public class EnoviaReviseBase extends XCI3DXBatchbase {
  
  private static final Logger LOG = LogManager.getLogger(EnoviaReviseBase.class);
  private static final String INPUT_FILE_NAME = "input.xml";
  public static final String JOB_NAME = "revise";
  public final static String REVISE_WORK_NAME = "revise_w";

  /**
   * @param settings
   * @param jobName - the revise job name
   * @return the call arguments 
   * @throws XciException 
   */
  private static List<String> buildArgumentsFromSettings(final EnoviaReviseParameter settings, final File workDir, final File inputFile, final String jobName) throws XciException{
    final String METHODNAME = "EnoviaReviseBase.buildArgumentsFromSettings";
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
      // directory and the file named env plus ".txt" inside it are found.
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
        arguments.add("\"" + ENVLOCATION + "\"");
      }
      
      // add the run command:
      arguments.add("-run");
      
      // the path to or the command for the script that is to be executed is now appended
      final String TOOLNAME = "TSI3DXBatch";
      StringBuilder runBuilder = new StringBuilder();
      // The whole tool call is one quoted -run value, so inner values use escaped quotes (\") to
      // stay inside that outer pair.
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
      // The job name decides the output folders and result file name; revise and finishRevise must
      // derive the same names.
      runBuilder.append(" -JobName " + (StringUtil.isNullOrEmpty(jobName) ? JOB_NAME : jobName));
      // append optional parameters if supplied
      if (settings.serverUrl != null && !settings.serverUrl.isEmpty()) {
        runBuilder.append(" -ServerUrl " + settings.serverUrl);
      }
      if (settings.environment != null && !settings.environment.isEmpty()) {
        runBuilder.append(" -Environment \\\"" + settings.environment + "\\\"");
      }
      runBuilder.append(" -WorkDir \\\"" + workDir.getAbsolutePath() + "\\\"");
      runBuilder.append(" -InputFile \\\"" + inputFile.getAbsolutePath() + "\\\"");
      // Closes the quote opened before the tool name; all options must come before this line.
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
   * Method to create the input file for the revise.
   * @param workdir
   * @param reviseInfoData
   * @return the created input file
   * @throws XciException
   */
  private static File createInputFile(final File workdir, final EnoviaReviseInput reviseInfoData) throws XciException {
    final String METHODNAME = "EnoviaReviseBase.createInputFile";
    Tasklogger.startFunction(METHODNAME);

    File inputFile = null;
    
    try {
      final String NL = System.getProperty("line.separator");
      // access the revise properties and wrap them in the revise tags
      
      StringBuilder sb = new StringBuilder();
      sb.append("<?xml version='1.0' encoding='UTF-8' ?>" + System.getProperty("line.separator"));
      sb.append("<TCIV6>" + System.getProperty("line.separator"));
      
      // append the revise requests:
      for (int endLength = 0, i = endLength; endLength < reviseInfoData.reviseId.length && endLength < reviseInfoData.reviseVersion.length && endLength < reviseInfoData.reviseMinorrevision.length 
            && endLength < reviseInfoData.reviseType.length; endLength++, i = endLength) {
        // Each value is escaped for a double quoted attribute; a null entry is written as "null".
        sb.append("<revise id=\"" + escapeAttribute(reviseInfoData.reviseId[i]) + "\" version=\"" + escapeAttribute(reviseInfoData.reviseVersion[i]) + "\" minorrevision=\""+ escapeAttribute(reviseInfoData.reviseMinorrevision[i]) + "\" type=\"" + escapeAttribute(reviseInfoData.reviseType[i]) + "\" />" + NL);
      }
      
      // append the end of the request -> </TCIV6>
      sb.append("</TCIV6>");
      
      String inputContent = sb.toString();
      
      inputFile = new File (workdir, INPUT_FILE_NAME);

      // output the whole input file content to "input.xml" in the workdir:
      try {
    	  // The declaration says UTF-8, so the writer uses the same encoding.
    	  try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(inputFile),"UTF-8")) {
              osw.write(inputContent);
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
    // String.valueOf turns null into "null", so null never throws here.
    final String text = String.valueOf(value);
    final StringBuilder out = new StringBuilder(text.length());
    for (int k = 0; k < text.length(); k++) {
      final char c = text.charAt(k);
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
  
  /**
   * Prepare the inputfile for the Enovia revise command
   * @param workDir the work-directory used for storing the job context
   * @param reviseInfoData the enovia object context required for the input definition.
   * @throws XciException 
   */
  public static void prepareRevise(final File workDir, final EnoviaReviseInput reviseInfoData) throws XciException {
    final String METHDOWN = "EnoviaReviseBase.prepareRevise";
    Tasklogger.startFunction(METHDOWN);
   try {
      // check if the workdir is createad: 
      if (!workDir.exists()) {
        LOG.error("Specified workDir could not be created");
        throw new XciException("Specified workDir could not be created");
      }
      
      // create inputFile: 
      createInputFile(workDir, reviseInfoData);

     }
    finally {
      Tasklogger.endFunction(METHDOWN);
    }
  }

  /**
   * Perform the revise operation via XCI launcher
   * @param workDir the work-directory used for storing the job output
   * @param timeout time to wait for the task to finish
   * @param taskkillCommand the command that kills the batch process after a timeout
   * @param jobName the job name that is used to store the job output
   * @param settings the revise configuration
   * @throws XciException 
   */
  public static void revise(final File workDir, final long timeout, final String taskkillCommand, final boolean disableTaskkill, final EnoviaReviseParameter settings, final String jobName) throws XciException {
    final String METHDOWN = "EnoviaReviseBase.revise";
        
    Tasklogger.startFunction(METHDOWN);
    
    try {
      // this is a single step, being revise:
      File reviseWorkDir = new File(workDir,(StringUtil.isNullOrEmpty(jobName) ? REVISE_WORK_NAME : jobName+"_w"));
      if (!reviseWorkDir.exists()) {
        reviseWorkDir.mkdirs();
      }
      
      // build the argument list with the script arguments
      List<String> arguments = buildArgumentsFromSettings(settings, reviseWorkDir, new File(workDir, INPUT_FILE_NAME), jobName);

      // actually call the cat_starter with all the arguments
      runXCI3DXBatchCommand(arguments,settings.passWord, timeout, taskkillCommand, disableTaskkill, reviseWorkDir);

      // the workdir is still named with the jobName (added _w)
      File parentReviseDir = new File (workDir,(StringUtil.isNullOrEmpty(jobName) ? REVISE_WORK_NAME : jobName+"_w"));
      // the link where the files are in:
      File reviseDir = new File(parentReviseDir,(StringUtil.isNullOrEmpty(jobName) ? JOB_NAME : jobName));
      
      // A missing output folder, for example workDir/b_w/b, is treated as a failed run.
      if (!(reviseDir.exists() && reviseDir.isDirectory())) {
        throw new XciException ("Cannot process Revise directory " + reviseDir.getAbsolutePath());
      }
      
      // move the revise output files into the workdir, replacing existing files
      File[] reviseFiles = reviseDir.listFiles();
      if ( reviseFiles != null) {
        for (File file : reviseFiles) {
          File setFile = new File(workDir,file.getName());
          // A same-named file in workDir is deleted first so renameTo can succeed; a failed delete
          // aborts the move.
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
          // A failed move is only logged, not raised.
          if (!file.renameTo(setFile)) {
            LOG.warn("Failed to rename: " + file.getAbsolutePath() + " to " + setFile.getAbsolutePath());
          }  
        }  
      }

    }
    finally {
      Tasklogger.endFunction(METHDOWN);
    }
  }
  
  /**
   * This method checks the result file for completeness and fails if any requested object was not revised
   * @param workDir
   * @throws XciException
   */
  public static void finishRevise(final File workDir, final String jobName) throws XciException {
    final String METHDOWN = "EnoviaReviseBase.finishRevise";
    Tasklogger.startFunction(METHDOWN);

    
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

      // harvest the result xml file and check if everything was done.
      boolean reviseSuccess = true;
      List<String> errorMessages = new ArrayList<String>();
      
      // Only direct revise children of the TCIV6 root are checked.
      NodeList reviseNodes = XmlUtil.getNodeList(resultDoc, "/TCIV6/revise", null);
      if (reviseNodes != null) {
        LOG.info("Found " + reviseNodes.getLength() + " revised entries.");
        for (int i = 0; i < reviseNodes.getLength(); i++) {
          Element element = (Element)reviseNodes.item(i);
          // get the id, revision and type of the entry:
          String reviseId = element.getAttribute("id");
          String reviseVersion = element.getAttribute("version");
          String reviseMinor = element.getAttribute("minorrevision");
          String reviseType = element.getAttribute("type");
          // if the revise was successful, there will be a nested 
          //<newobject id="..." minorrevision="..." state="..." type="..." version="..." />
          NodeList tmpNL = element.getElementsByTagName("newobject");
          if (tmpNL.getLength() > 0) {
            for (int j = 0; j < tmpNL.getLength(); j++) {
              Element newObjectElement = (Element)tmpNL.item(j);
              // get the ids of the new object
              LOG.info("Revised [" + reviseType + "][" + reviseId + "][" + reviseVersion + "." + reviseMinor + "] to [" + newObjectElement.getAttribute("type") + "][" + newObjectElement.getAttribute("id") + "][" + newObjectElement.getAttribute("version") + "." + newObjectElement.getAttribute("minorrevision") + "]");
            }
          }
          else {
            // check if there was an error.
             tmpNL = element.getElementsByTagName("Error");
             if (tmpNL.getLength() > 0) {
               reviseSuccess = false;
               String errorMessage = "Revise Error for object [" + reviseType + "][" + reviseId + "][" + reviseVersion + "." + reviseMinor + "]:";
               for (int j = 0; j < tmpNL.getLength(); j++) {
                 errorMessage += " " + tmpNL.item(j).getTextContent().trim();
               }
               errorMessages.add(errorMessage);
             }
             else {
               reviseSuccess = false;
               errorMessages.add("Revise Error for object [" + reviseType + "][" + reviseId + "][" + reviseVersion + "." + reviseMinor + "]: no new object returned");
             }
            
          }
        }
      }
      // compare the number of result entries with the number of requested objects
      File inputFile = new File(workDir, INPUT_FILE_NAME);
      if (inputFile.exists()) {
        NodeList requestNodes = null;
        try {
          requestNodes = XmlUtil.getNodeList(XmlUtil.readXmlDocument(inputFile), "/TCIV6/revise", null);
        }
        catch (Exception ex) {
          LOG.error("Error reading/parsing " + inputFile.getName() + " " + ex.getMessage(), ex);
          throw new XciException("Error reading/parsing " + inputFile.getName() + " " + ex.getMessage(), ex);
        }
        int resultCount = (reviseNodes == null) ? 0 : reviseNodes.getLength();
        if (requestNodes != null && requestNodes.getLength() > resultCount) {
          reviseSuccess = false;
          errorMessages.add("Only " + resultCount + " of " + requestNodes.getLength() + " requested objects found in the result.");
        }
      }
      // All errors are collected first so one exception lists every failed object.
      if (!reviseSuccess) {
        String errorMessage = "Failed to revise all requested objects.";
        for (Iterator<String> iterator = errorMessages.iterator(); iterator.hasNext();) {
          errorMessage += "\n" + iterator.next() ;          
        }
        throw new XciException(errorMessage);
      }
      
    }
    finally {
      Tasklogger.endFunction(METHDOWN);
    }
    
  }

}
