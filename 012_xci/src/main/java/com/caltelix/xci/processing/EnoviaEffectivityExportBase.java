/*
 * Runs an effectivity export in three static steps that callers invoke in order.
 * prepareExportEffectivities writes input.xml into an existing workDir from the parallel arrays of
 * an EnoviaEffectivityExportInput. exportEffectivities builds a command line, passes it to the
 * inherited runXCI3DXBatchCommand, and moves the files the batch produced up into workDir.
 * finishExportEffectivities parses <job>_result.xml from workDir and logs the CURRENT_EFFECTIVITY
 * values and the Information, Warning and Error entries it finds. The steps share no fields; they
 * rely only on the workDir layout and the same jobName, with "exp" and "effe_exp_w" used when
 * jobName is null or empty.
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
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EnoviaEffectivityExportBase extends XCI3DXBatchbase {
	private static final Logger LOG = LogManager.getLogger(EnoviaEffectivityExportBase.class);

	/**
	 * The same name is used when the file is written and when its path is passed to the batch, so
	 * both refer to one file in workDir.
	 */
	private static final String INPUT_FILE_NAME = "input.xml";
	/**
	 * Default job name, used for -JobName, for the output subfolder and as the result file prefix
	 * whenever jobName is null or empty.
	 */
	public static final String JOB_NAME = "exp";
	/**
	 * Default job work folder; with a job name the folder is jobName + "_w" instead.
	 */
	public static final String EXPORT_WORK_NAME = "effe_exp_w";

	/**
	 * Builds the argument list in a fixed order: catStartPath, -env env, optional -direnv "dir",
	 * -run, then the whole batch call as one double-quoted argument whose inner quotes are escaped
	 * as \" so they survive inside it. Example: userName "u", jobName null gives a last argument
	 * starting "TSI3DXBatch -User \"u\" ... -JobName exp.
	 */
	private static List<String> buildArgumentsFromSettings(EnoviaEffectivityExportParameter parameter, File workDir, File inputFile, String jobName) throws XciException{
		final String FUNCTION_NAME = "EnoviaEffectivityExportBase.buildArgumentsFromSettings";
		Tasklogger.startFunction(FUNCTION_NAME);
		try{
			List<String> args = new Vector<String>();
			
			args.add(parameter.catStartPath);
			
			args.add("-env");
			args.add(parameter.env);
			
			// dirEnv is checked only when it is non-empty: first the directory must exist, then
			// <env>.txt inside it, otherwise an XciException is thrown.
			if(parameter.dirEnv != null && parameter.dirEnv.isEmpty() == false){
				if(new File(parameter.dirEnv).exists() == false){
					LOG.error("Specified direnv directory does not exist: " + parameter.dirEnv);
					throw new XciException("Specified direnv directory does not exist: " + parameter.dirEnv);
				}
				if(new File(parameter.dirEnv, parameter.env + ".txt").exists() == false){
					LOG.error("Specified environment " + parameter.env + " could not be found");
					throw new XciException("Specified environment " + parameter.env + " could not be found");
				}
	
				args.add("-direnv");
				args.add("\"" + parameter.dirEnv + "\"");
			}
			
			args.add("-run");
			
			String batchName = "TSI3DXBatch";

			StringBuilder batchCall = new StringBuilder();
			batchCall.append("\"" + batchName);
			
			// A userName of exactly "LoginTicket" makes passWord act as the ticket; user, password
			// and security context are then not sent.
			if("LoginTicket".equals(parameter.userName)){
				batchCall.append(" -LoginTicket \\\"" + parameter.passWord + "\\\"");
			}else{
				batchCall.append(" -User \\\"" + parameter.userName + "\\\"");
				batchCall.append(" -Passwd \\\"" + parameter.passWord + "\\\"");
				batchCall.append(" -SecurityCtx \\\"" + parameter.securityCtx + "\\\"");
			}
			
			// Must resolve to the same name that exportEffectivities and finishExportEffectivities
			// use for folders and the result file.
			batchCall.append(" -JobName " + (StringUtil.isNullOrEmpty(jobName) ? JOB_NAME : jobName));
			
			// ServerUrl is appended without the escaped quotes the other values get.
			if(parameter.serverUrl != null && parameter.serverUrl.isEmpty() == false)
				batchCall.append(" -ServerUrl " + parameter.serverUrl);
			
			if(parameter.environment != null && parameter.environment.isEmpty() == false)
				batchCall.append(" -Environment \\\"" + parameter.environment + "\\\"");
			
			// Absolute paths are passed, so the batch does not depend on its own working
			// directory.
			batchCall.append(" -WorkDir \\\"" + workDir.getAbsolutePath() + "\\\"");
			
			batchCall.append(" -InputFile \\\"" + inputFile.getAbsolutePath() + "\\\"");
	
			batchCall.append("\"");
	
			args.add(batchCall.toString());
	
			return args;
		}finally{
			Tasklogger.endFunction(FUNCTION_NAME);
		}
		
	}
	
	/**
	 * Writes input.xml into workDir. Attribute values are XML escaped before they are written.
	 */
	private static File createInputFile(File workDir, EnoviaEffectivityExportInput input) throws XciException{
		final String FUNCTION_NAME = "EnoviaEffectivityExportBase.createInputFile";
		Tasklogger.startFunction(FUNCTION_NAME);
		try{
			// The platform line separator only affects whitespace between elements, not the
			// content the batch reads.
			String nl = System.getProperty("line.separator");
			StringBuilder xmlBuilder = new StringBuilder();
			xmlBuilder.append("<?xml version='1.0' encoding='UTF-8' ?>" + nl);
			xmlBuilder.append("<TSI3DX request=\"getEffectivities\">" + nl);
			
			// Stops at the shortest of the five reference arrays, so surplus entries in longer
			// arrays are dropped without notice; for example, 3 keys and 2 ids give 2 Reference
			// elements.
			for(int i = 0; i < input.referenceKey.length && i < input.referenceId.length && i < input.referenceVersion.length && i < input.referenceMinorrevision.length && i < input.referenceType.length; ++i){
				xmlBuilder.append("<Reference key=\"" + XmlUtil.escape(input.referenceKey[i]) + "\" id=\"" + XmlUtil.escape(input.referenceId[i]) + "\" version=\"" + XmlUtil.escape(input.referenceVersion[i]) + "\" minorrevision=\"" + XmlUtil.escape(input.referenceMinorrevision[i]) + "\" type=\"" + XmlUtil.escape(input.referenceType[i]) + "\"/>" + nl);
			}
			
			// Same rule for the four instance arrays; empty arrays produce a document with only
			// the root element.
			for(int i = 0; i < input.instanceKey.length && i < input.instanceId.length && i < input.instanceOwned.length && i < input.instanceInstancing.length; ++i){
				xmlBuilder.append("<Instance key=\"" + XmlUtil.escape(input.instanceKey[i]) + "\" id=\"" + XmlUtil.escape(input.instanceId[i]) + "\" owned=\"" + XmlUtil.escape(input.instanceOwned[i]) + "\" instancing=\"" + XmlUtil.escape(input.instanceInstancing[i]) + "\"/>" + nl);
			}
			xmlBuilder.append("</TSI3DX>");
			
			String xmlDocument = xmlBuilder.toString();
			
			File inputFile = new File(workDir, INPUT_FILE_NAME);
			
			// The writer uses UTF-8 to match the XML declaration. FileOutputStream replaces any
			// existing input.xml, and try-with-resources closes the writer before the file is
			// returned.
			try(OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(inputFile), "UTF-8");){
			
				osw.write(xmlDocument);
			
			} catch (IOException e) {
				LOG.error(e.getMessage(), e);
				throw new XciException(e.getMessage(), e);
			}
			
			return inputFile;
		}finally{
			Tasklogger.endFunction(FUNCTION_NAME);
		}
	}
	
	/**
	 * Creates initial export data
	 * 
	 * @param workDir
	 * @param input
	 * @throws XciException
	 */
	public static void prepareExportEffectivities(File workDir, EnoviaEffectivityExportInput input) throws XciException{
		final String FUNCTION_NAME = "EnoviaEffectivityExportBase.prepareExportEffectivities";
		Tasklogger.startFunction(FUNCTION_NAME);
		try{
		
			// workDir must already exist; this method does not create it and throws instead.
			if(workDir.exists() == false){
				LOG.error("Specified workDir could not be created");
				throw new XciException("Specified workDir could not be created");
			}
			
			// create input file for export with tswb
			createInputFile(workDir, input);
			
		}finally{
			Tasklogger.endFunction(FUNCTION_NAME);
		}
	}
	
	/**
	 * Exports the effectivities with tswb referenced in input
	 * 
	 * @param workDir
	 * @throws XciException
	 */
	public static void exportEffectivities(File workDir, long timeout, String taskkillCommand, boolean disableTaskkill, EnoviaEffectivityExportParameter parameter, String jobName) throws XciException{
		final String FUNCTION_NAME = "EnoviaEffectivityExportBase.exportEffectivities";
		Tasklogger.startFunction(FUNCTION_NAME);
		try{
			// export with tswb
			
			// the export folder for tswb, for this task it's the subdirectory of current task
			File workDirTswb = new File(workDir, StringUtil.isNullOrEmpty(jobName) ? EXPORT_WORK_NAME : jobName + "_w");
			if(workDirTswb.exists() == false){
				workDirTswb.mkdirs();
			}
			
			// The input path is rebuilt from workDir, so prepareExportEffectivities must have run
			// on the same workDir first. The password is also passed to the runner as a separate
			// argument.
			runXCI3DXBatchCommand(buildArgumentsFromSettings(parameter, workDirTswb, new File(workDir, INPUT_FILE_NAME), jobName), parameter.passWord, timeout, taskkillCommand, disableTaskkill, workDirTswb);
	
			// now we move contents of the export directory one level up
			
			// the export directory is the subdirectory of the workDirTswb in a subdirectory with the jobname as name
			File exportDirectory = new File(workDir, StringUtil.isNullOrEmpty(jobName) ? EXPORT_WORK_NAME : jobName + "_w");
			
			// now check if there is the export subdirectory
			File exportDirectorySub = new File(exportDirectory, StringUtil.isNullOrEmpty(jobName) ? JOB_NAME : jobName);
			// Expects the batch to have created a subfolder named after the job, e.g.
			// workDir/job1_w/job1. If it is missing, the whole export fails.
			if(exportDirectorySub.exists() && exportDirectorySub.isDirectory()){
			
				// move the contents of this directory to the export dir
				File[] files = exportDirectorySub.listFiles();
				
				// listFiles returns null on an I/O error; then nothing is moved and no error is
				// raised.
				if(files != null){
					// Each entry moves to workDir under its own name. A failed rename is only
					// logged and the loop goes on, so workDir can end up with only part of the
					// output.
					for(File f : files){
						// new file
						File targetFile = new File(workDir, f.getName());
						
						// first be sure to delete existing file
						if(targetFile.exists() && targetFile.isFile()){
							try{
								// A failed delete aborts the remaining moves, and files already
								// moved stay in workDir.
								FileUtil.remove(targetFile);
							}catch(IOException e){
								String msg = "Failed to delete: " + f.getAbsolutePath() + " : " + e.getMessage();
								LOG.warn("" + msg, e);
								throw new XciException("" + msg, e);
							}
						}
						
						// now move to target
						if(f.renameTo(targetFile) == false){
							// failed
							LOG.warn("Failed to rename: " + f.getAbsolutePath() + " to " + targetFile.getAbsolutePath());
						}
					}
				}
				
			}else{
				throw new XciException("Cannot process Export directory " + exportDirectorySub.getAbsolutePath());
			}
		}finally{
			Tasklogger.endFunction(FUNCTION_NAME);
		}
	}

	/**
	 * Finishes the export and logs the exported effectivities
	 * 
	 * @param workDir
	 * @param jobName
	 * @throws XciException
	 */
	public static void finishExportEffectivities(File workDir, String jobName) throws XciException{
		final String FUNCTION_NAME = "EnoviaEffectivityExportBase.finishExportEffectivities";
		Tasklogger.startFunction(FUNCTION_NAME);
		try{
			// For example, jobName null reads workDir/exp_result.xml and "job1" reads
			// workDir/job1_result.xml.
			File resultFile = new File(workDir, (StringUtil.isNullOrEmpty(jobName) ? JOB_NAME : jobName) + "_result.xml");
			
			Document resultDocument = null;
			try{
				resultDocument = XmlUtil.readXmlDocument(resultFile);
			}catch(Exception e){
				LOG.error("Error reading/parsing " + resultFile.getName() + " " + e.getMessage(), e);
				throw new XciException("Error reading/parsing " + resultFile.getName() + " " + e.getMessage(), e);
			}
			
			// The XPath selects only direct Instance children of the root; the tag check below
			// also guards the cast's intent.
			NodeList instances = XmlUtil.getNodeList(resultDocument, "/TSI3DX/*[self::Instance]", null);
			if(instances != null){
				LOG.info("Found " + instances.getLength() + " exported effectivities entries.");
				
				for(int i = 0; i < instances.getLength(); ++i){
					Element instance = (Element)instances.item(i);
					if("Instance".equals(instance.getTagName()) == false) continue;
					
					String instanceKey = instance.getAttribute("key");
					
					// getElementsByTagName searches all descendants, so Property elements nested
					// at any depth under the Instance are included.
					NodeList properties = instance.getElementsByTagName("Property");
					if(properties.getLength() == 0){
						LOG.debug("no effectivities for " + instanceKey);
						continue;
					}
					
					for(int pi = 0; pi < properties.getLength(); ++pi){
						Element property = (Element)properties.item(pi);
						
						String propertyName = property.getAttribute("name");
						String propertyDomain = property.getAttribute("domain");
						
						// Only CURRENT_EFFECTIVITY properties are logged; every other name is
						// skipped.
						if("CURRENT_EFFECTIVITY".equals(propertyName) == false){
							LOG.debug("skipping " + propertyName);
							continue;
						}
						
						NodeList valueNodes = property.getElementsByTagName("Value");
						if(valueNodes.getLength() == 0){
							LOG.debug("no value for " + instanceKey);
							continue;
						}
						
						// Only the first Value element is read, and any further values are
						// ignored.
						Element valueElement = (Element)valueNodes.item(0);
						String valueText = valueElement.getTextContent();
						
						LOG.debug("Value for " + instanceKey + " domain [" + propertyDomain + "]: " + valueText);
					}
				}
			}
			
			// Unlike the Instance query, this one matches entries at any depth below the root,
			// including inside Instance elements.
			NodeList result = XmlUtil.getNodeList(resultDocument, "/TSI3DX//*[self::Information or self::Warning or self::Error]", null);
			if (result != null) {
				LOG.info("Found " + result.getLength() + " info entries.");

				for (int i = 0; i < result.getLength(); i++) {
					Element node = (Element) result.item(i);
					String infoTagName = node.getTagName();

					// The message is prefixed with the parent element's id and version. Example:
					// id "P1", version "A", Information "done" logs "P1 A: done", while a Warning
					// logs "P1  A: Warning: done".
					Node parentObject = node.getParentNode();
					String parentId = XmlUtil.getAttributeFromNode(parentObject, "id");
					String parentVersion = XmlUtil.getAttributeFromNode(parentObject, "version");

					if ("Information".equals(infoTagName)) {
						String text = parentId + (parentVersion == null ? "" : " " + parentVersion) + ": " + node.getTextContent();
						LOG.info(text);
					} else if ("Warning".equals(infoTagName)) {
						String text = parentId + " " + (parentVersion == null ? "" : " " + parentVersion) + ": Warning: " + node.getTextContent();
						LOG.warn(text);
					} else if ("Error".equals(infoTagName)) {
						String text = parentId + " " + (parentVersion == null ? "" : " " + parentVersion) + ": Error: " + node.getTextContent();
						LOG.error(text);
					}					
				}
			}
			
		}finally{
			Tasklogger.endFunction(FUNCTION_NAME);
		}
	}
	
}
