/*
 * Drives a set-filter batch job in three steps that share one work directory. prepareSetFilter
 * writes input.xml from the filter tree. setFilter builds the launcher command, runs it through
 * the inherited runXCI3DXBatchCommand and moves the job's output files up into the work directory.
 * finishSetFilter parses the <job>_result.xml found there and logs each Information and Error
 * entry. The steps must run in that order on the same directory, and setFilter and finishSetFilter
 * must get the same jobName, since both derive directory and file names from it.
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

public class EnoviaSetFilterBase extends XCI3DXBatchbase {
	private static final Logger LOG = LogManager.getLogger(EnoviaSetFilterBase.class);

	private static final String INPUT_FILE_NAME = "input.xml";
	public static final String JOB_NAME = "setf";
	public static final String SETFILTER_WORK_NAME = "setf_w";

	/**
	 * Returns the launcher command as separate tokens: the start path, -env and the env name, an
	 * optional -direnv pair, -run, and then one token holding the whole TSI3DXBatch call in outer
	 * quotes. Each inner value is wrapped in backslash-escaped quotes so it stays inside that
	 * single token. Example with jobName null and no server URL or environment: -run "TSI3DXBatch
	 * -User \"u\" -Passwd \"p\" -SecurityCtx \"c\" -JobName setf -WorkDir \"...\" -InputFile
	 * \"...\"".
	 */
	private static List<String> buildArgumentsFromSettings(EnoviaSetFilterParameter param, File workDir, File inputFile, String jobName) throws XciException {
		final String SIGNATURE = "EnoviaSetFilterBase.buildArgumentsFromSettings";
		Tasklogger.startFunction(SIGNATURE);
		try {
			List<String> cmd = new Vector<>();
			
			cmd.add(param.catStartPath);
			cmd.add("-env");
			cmd.add(param.env);
			// -direnv is passed only when both the directory and a file named <env>.txt inside it
			// exist; if either is missing, this throws before any command is returned.
			if ((param.dirEnv != null) && !param.dirEnv.isEmpty()) {
				if (!(new File(param.dirEnv)).exists()) {
					LOG.error("Specified direnv directory does not exist: " + param.dirEnv);
					throw new XciException("Specified direnv directory does not exist: " + param.dirEnv);
				}
				if (!(new File(param.dirEnv, param.env + ".txt")).exists()) {
					LOG.error("Specified environment " + param.env + " could not be found");
					throw new XciException("Specified environment " + param.env + " could not be found");
				}
				cmd.add("-direnv");
				cmd.add("\"" + param.dirEnv + "\"");
			}
			cmd.add("-run");
			
			String start = "TSI3DXBatch";
			StringBuilder execution = new StringBuilder();
			execution.append("\"" + start);
			// The literal user name LoginTicket switches to ticket login: passWord is sent as the
			// ticket, and -User, -Passwd and -SecurityCtx are left out.
			if ("LoginTicket".equals(param.userName)) {
				execution.append(" -LoginTicket \\\"" + param.passWord + "\\\"");
			} else {
				execution.append(" -User \\\"" + param.userName + "\\\"");
				execution.append(" -Passwd \\\"" + param.passWord + "\\\"");
				execution.append(" -SecurityCtx \\\"" + param.securityCtx + "\\\"");
			}
			// A null or empty jobName falls back to setf, the same default that setFilter and
			// finishSetFilter use for their directory and file names.
			execution.append(" -JobName " + (StringUtil.isNullOrEmpty(jobName) ? JOB_NAME : jobName));
			if ((param.serverUrl != null) && !param.serverUrl.isEmpty()) {
				execution.append(" -ServerUrl " + param.serverUrl);
			}
			if ((param.environment != null) && !param.environment.isEmpty()) {
				execution.append(" -Environment \\\"" + param.environment + "\\\"");
			}
			execution.append(" -WorkDir \\\"" + workDir.getAbsolutePath() + "\\\"");
			execution.append(" -InputFile \\\"" + inputFile.getAbsolutePath() + "\\\"");
			execution.append("\"");
			cmd.add(execution.toString());
			
			return cmd;
		} finally {
			Tasklogger.endFunction(SIGNATURE);
		}
	}
	
	/**
	 * Builds the request XML in memory and writes it as UTF-8 to input.xml in targetDirectory,
	 * replacing any existing file there; an IOException is logged and rethrown as XciException.
	 */
	private static File createInputFile(File targetDirectory, EnoviaSetFilterInput data) throws XciException {
		final String SIGNATURE = "EnoviaSetFilterBase.createInputFile";
		Tasklogger.startFunction(SIGNATURE);
		try {
			String newLine = System.getProperty("line.separator");
			StringBuilder xml = new StringBuilder();
			
			xml.append("<?xml version='1.0' encoding='UTF-8' ?>" + System.getProperty("line.separator"));
			xml.append("<TSI3DX request=\"getFiles\">" + System.getProperty("line.separator"));
			// The loop stops at the first null entry, so filters after a gap are never written.
			// Each filter becomes a <filter> element with escaped name, id, type and revision (as
			// the version attribute), with its child tree nested inside.
			for (int i = 0; (i < data.filters.length) && (data.filters[i] != null); i++) {
				xml.append("<filter name=\"" + XmlUtil.escape(data.filters[i].filterName) + "\" id=\"" + XmlUtil.escape(data.filters[i].id)
						+ "\" type=\"" + XmlUtil.escape(data.filters[i].type) + "\" version=\"" + XmlUtil.escape(data.filters[i].revision)
						+ "\" >" + newLine);
				addFilterChildren(xml, data.filters[i], newLine);
				xml.append("</filter>" + newLine);
			}
			xml.append("</TSI3DX>");
			
			String content = xml.toString();
			
			File f = new File(targetDirectory, INPUT_FILE_NAME);
			try {
				try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(f), "UTF-8")) {
					writer.write(content);
				}
			} catch (IOException e) {
				LOG.error(e.getMessage(), e);
				throw new XciException(e.getMessage(), e);
			}
			
			return f;
		} finally {
			Tasklogger.endFunction(SIGNATURE);
		}
	}
	
	/**
	 * Appends each non-null child as a <child> element and recurses into its own children, so the
	 * nesting depth follows the input tree. A null parent, null array or empty array appends
	 * nothing. Example: filter F with child A, which has child B, yields filter F > child A >
	 * child B.
	 */
	private static void addFilterChildren(StringBuilder xml, EnoviaSetFilterInput.EnoviaFilterObject parent, String newLine) {
		if ((parent == null) || (parent.children == null) || (parent.children.length <= 0)) {
			return;
		}
		
		for (EnoviaSetFilterInput.EnoviaFilterChild current : parent.children) {
			if (current != null) {
				xml.append("<child instance=\"" + XmlUtil.escape(current.instanceName)
						+ "\" id=\"" + XmlUtil.escape(current.id) + "\" type=\"" + XmlUtil.escape(current.type)
						+ "\" version=\"" + XmlUtil.escape(current.revision) + "\" >" + newLine);
				addFilterChildren(xml, current, newLine);
				xml.append("</child>" + newLine);
			}
		}
	}
	
	/**
	 * First step: workDir must already exist, since it is not created here, and input.xml is
	 * written into it. The returned file is not kept because setFilter rebuilds the same path.
	 */
	public static void prepareSetFilter(File workDir, EnoviaSetFilterInput param) throws XciException {
		final String SIGNATURE = "EnoviaSetFilterBase.prepareSetFilter";
		Tasklogger.startFunction(SIGNATURE);
		try {
			if (!workDir.exists()) {
				LOG.error("Specified workDir could not be created");
				throw new XciException("Specified workDir could not be created");
			}
			
			createInputFile(workDir, param);
		} finally {
			Tasklogger.endFunction(SIGNATURE);
		}
	}
	
	/**
	 * Runs the job in <jobName>_w under workDir (setf_w when jobName is null or empty). It then
	 * expects the tool's output in <jobDir>/<jobName> (setf_w/setf by default) and moves every
	 * entry found there directly into workDir. Example: jobName abc gives abc_w/abc, whose files
	 * land next to input.xml.
	 */
	public static void setFilter(File workDir, long timeout, String taskkillCommand, boolean disableTaskkill, EnoviaSetFilterParameter exportParam, String jobName) throws XciException {
		final String SIGNATURE = "EnoviaSetFilterBase.setFilter";
		Tasklogger.startFunction(SIGNATURE);
		try {
			// create work directory for wrapper
			File jobDir = new File(workDir, StringUtil.isNullOrEmpty(jobName) ? SETFILTER_WORK_NAME : jobName + "_w");
			if (!jobDir.exists()) {
				jobDir.mkdirs();
			}

			// build job commands
			List<String> cmd = buildArgumentsFromSettings(exportParam, jobDir, new File(workDir, INPUT_FILE_NAME), jobName);


			// execute job
			runXCI3DXBatchCommand(cmd, exportParam.passWord, timeout, taskkillCommand, disableTaskkill, jobDir);
			
			// process result
			File finalWorkDir = new File(workDir, StringUtil.isNullOrEmpty(jobName) ? SETFILTER_WORK_NAME : jobName + "_w");
			File exportDir = new File(finalWorkDir, StringUtil.isNullOrEmpty(jobName) ? JOB_NAME : jobName);
			// Without the output directory there is nothing to move, so this throws instead of
			// returning silently.
			if (!exportDir.exists() || !exportDir.isDirectory()) {
				throw new XciException("Cannot process set filter directory " + exportDir.getAbsolutePath());
			}
			File[] files = exportDir.listFiles();
			if (files != null) {
				for (File f : files) {
					File tf = new File(workDir, f.getName());
					// A plain file with the same name is removed first, because File.renameTo may
					// fail when the target exists. A deletion failure aborts the whole move, while
					// a failed rename is only logged and the loop goes on; a same-named directory
					// is not removed.
					if (tf.exists() && tf.isFile()) {
						try {
							FileUtil.remove(tf);
						} catch (IOException e) {
							String message = "Failed to delete: " + f.getAbsolutePath() + " : " + e.getMessage();
							LOG.warn(message, e);
							throw new XciException(message, e);
						}
					}
					if (!f.renameTo(tf)) {
						LOG.warn("Failed to rename: " + f.getAbsolutePath() + " to " + tf.getAbsolutePath());
					}
				}
			}
		} finally {
			Tasklogger.endFunction(SIGNATURE);
		}
	}
	
	/**
	 * Last step: parses <jobName>_result.xml from workDir (setf_result.xml by default), turning
	 * any read or parse error into an XciException. The outcome is only logged; nothing is
	 * returned.
	 */
	public static void finishSetFilter(File workDir, String jobName) throws XciException {
		final String SIGNATURE = "EnoviaSetFilterBase.finishSetFilter";
		Tasklogger.startFunction(SIGNATURE);
		try {
			// process result
			File resultFile = new File(workDir, (StringUtil.isNullOrEmpty(jobName) ? JOB_NAME : jobName) + "_result.xml");
			Document doc = null;
			try {
				doc = XmlUtil.readXmlDocument(resultFile);
			} catch (Exception e) {
				LOG.error("Error reading/parsing " + resultFile.getName() + " " + e.getMessage(), e);
				throw new XciException("Error reading/parsing " + resultFile.getName() + " " + e.getMessage(), e);
			}
			boolean result = true;
			List<String> errorMessages = new ArrayList<>();
			if (!result) {
				String errorMessage = "Failed to export all requested files";
				for (String further : errorMessages) {
					errorMessage += "\n" + further;
				}
				throw new XciException(errorMessage);
			}

			// Selects every Information and Error element at any depth below the TSI3DX root, in
			// document order, and labels each with its parent element's id and version attributes.
			// Example: a parent with id P1 and version A holding Information text done logs "P1 A:
			// done"; when version is null it logs "P1: done".
			NodeList nl = XmlUtil.getNodeList(doc, "/TSI3DX//*[self::Information or self::Error]", null);
			if (nl != null) {
				LOG.info("Found " + nl.getLength() + " info entries.");
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					String ename = e.getTagName();
					Node parent = e.getParentNode();
					String id = XmlUtil.getAttributeFromNode(parent, "id");
					String version = XmlUtil.getAttributeFromNode(parent, "version");
					if ("Information".equals(ename)) {
						String message = id + (version == null ? "" : (" " + version)) + ": " + e.getTextContent();
						LOG.info(message);
					} else if ("Error".equals(ename)) {
						String message = id + " " + (version == null ? "" : (" " + version)) + ": Error: " + e.getTextContent();
						LOG.error(message);
					}
				}
			}
		} finally {
			Tasklogger.endFunction(SIGNATURE);
		}
	}
}
