/*
 * Runs an export batch job in three steps on one work directory. prepareXPDMExports saves the
 * object type, id, revision, expand level and optional custom config to cmd.properties. exportXPDM
 * reads these back, builds the launcher command, runs it through the inherited
 * runXCI3DXBatchCommand and moves the output from exp_w/exp into the work directory.
 * finishExportXPDM deletes cmd.properties and renames the exported metadata. The properties file
 * carries the object values from the first step to the second, so prepareXPDMExports must run
 * before exportXPDM on the same directory.
 */
package com.caltelix.xci.processing;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnoviaXPDMExportBase extends XCI3DXBatchbase {
	private static final Logger LOG = LogManager.getLogger(EnoviaXPDMExportBase.class);
	
	private static final String PROPERTIES_FILE = "cmd.properties";
	
	public static final String JOB_NAME = "exp";
	public static final String EXPORT_WORK_NAME = "exp_w";

	/**
	 * Uses the same token layout as the set-filter command, but the job name is always exp. The
	 * single -run token also carries object type, id, version, site id, the optional 3D/2D format
	 * and geometry values, the expand level, and the with-files, documents, PLM params and
	 * effectivity flags, each value inside backslash-escaped quotes.
	 */
	private static List<String> buildArgumentsFromSettings(EnoviaXPDMExportParameter param, File workDir, String type, String part,
															String version, Integer level) throws XciException {
		final String SIGNATURE = "EnoviaXPDMExportBase.buildArgumentsFromSettings";
		Tasklogger.startFunction(SIGNATURE);
		try {
			List<String> cmd = new Vector<>();
			
			cmd.add(param.catStartPath);
			cmd.add("-env");
			cmd.add(param.env);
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
			if ("LoginTicket".equals(param.userName)) {
				execution.append(" -LoginTicket \\\"" + param.passWord + "\\\"");
			} else {
				execution.append(" -User \\\"" + param.userName + "\\\"");
				execution.append(" -Passwd \\\"" + param.passWord + "\\\"");
				execution.append(" -SecurityCtx \\\"" + param.securityCtx + "\\\"");
			}
			execution.append(" -JobName " + JOB_NAME);
			if ((param.serverUrl != null) && !param.serverUrl.isEmpty()) {
				execution.append(" -ServerUrl " + param.serverUrl);
			}
			if ((param.environment != null) && !param.environment.isEmpty()) {
				execution.append(" -Environment \\\"" + param.environment + "\\\"");
			}
			execution.append(" -WorkDir \\\"" + workDir.getAbsolutePath() + "\\\"");
			// Type, id and version pass through checkQuotedValue, which throws before the command
			// is returned if any of them would break out of its quotes.
			execution.append(" -Type \\\"" + checkQuotedValue(type) + "\\\"");
			execution.append(" -Id \\\"" + checkQuotedValue(part) + "\\\"");
			execution.append(" -Version \\\"" + checkQuotedValue(version) + "\\\"");
			execution.append(" -SiteId \\\"" + param.siteId + "\\\"");
			if ((param.fileFormat3D != null) && !param.fileFormat3D.isEmpty()) {
				execution.append(" -FileFormat3D \\\"" + param.fileFormat3D + "\\\"");
			}
			if ((param.geometryType3D != null) && !param.geometryType3D.isEmpty()) {
				execution.append(" -GeometryType3D \\\"" + param.geometryType3D + "\\\"");
			}
			if ((param.fileFormat2D != null) && !param.fileFormat2D.isEmpty()) {
				execution.append(" -FileFormat2D \\\"" + param.fileFormat2D + "\\\"");
			}
			// A level of -1 or lower leaves out -CompletionType; 0 and above is sent as
			// Expand=<level>, so level 2 gives -CompletionType \"Expand=2\".
			if (level.intValue() > -1) {
				execution.append(" -CompletionType \\\"Expand=" + level + "\\\"");
			}
			// EventBusConnectivity is always sent as FALSE, whatever the parameters hold.
			execution.append(" -EventBusConnectivity \\\"FALSE\\\"");
			execution.append(" -WithFiles \\\"" + param.withFiles + "\\\"");
			execution.append(" -WithDocuments \\\"" + param.withDocuments + "\\\"");
			execution.append(" -WithPLMParams \\\"" + param.withPLMParams + "\\\"");
			execution.append(" -EffectivityExport \\\"" + param.effectivityExport + "\\\"");
			execution.append("\"");
			cmd.add(execution.toString());
			
			return cmd;
		} finally {
			Tasklogger.endFunction(SIGNATURE);
		}
	}
	
	/**
	 * Rejects a value that contains a double quote or ends with a backslash, because the value is
	 * placed between \" and \": a quote would close it early, and a trailing backslash would
	 * escape the closing quote. A null value passes unchanged and ends up in the command as the
	 * text null.
	 */
	private static String checkQuotedValue(String value) throws XciException {
		if ((value != null) && ((value.indexOf('"') >= 0) || value.endsWith("\\"))) {
			LOG.error("Invalid character in command argument value: " + value);
			throw new XciException("Invalid character in command argument value: " + value);
		}
		return value;
	}
	
	/**
	 * Requires an existing workDir and writes the request there as UTF-8 cmd.properties, with the
	 * values also repeated in the file's header comment; the job itself is not started here.
	 */
	public static void prepareXPDMExports(File workDir, String type, String part, String version, Integer level, String exportCustomConfig) throws XciException {
		final String SIGNATURE = "EnoviaXPDMExportBase.prepareXPDMExports";
		Tasklogger.startFunction(SIGNATURE);
		try {
			if (!workDir.exists()) {
				LOG.error("Specified workDir could not be created");
				throw new XciException("Specified workDir could not be created");
			}
			
			// store command in file for later re-use
			try {
				// Properties rejects null values, so a null type, part or version, a null level,
				// or any write error ends in the XciException below. The pdmCustConfig key is
				// written only when a config is given.
				Properties props = new Properties();
				props.setProperty("objectType", type);
				props.setProperty("objectName", part);
				props.setProperty("objectRevision", version);
				props.setProperty("expandLevel", level.toString());
				if (exportCustomConfig != null) {
					props.setProperty("pdmCustConfig", exportCustomConfig);
				}
				OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(workDir, PROPERTIES_FILE)), "UTF-8");
				props.store(writer, type + " " + part + " " + version + " " + level.toString());
				writer.close();
			} catch (Exception e) {
				throw new XciException("Failed to store command properties: " + e.getMessage());
			}
		} finally {
			Tasklogger.endFunction(SIGNATURE);
		}
	}
	
	/**
	 * Second step: reads the request back from cmd.properties, runs the job in exp_w under
	 * workDir, and moves every entry of exp_w/exp into workDir.
	 */
	public static void exportXPDM(File workDir, long timeout, String taskkillCommand, boolean disableTaskkill, EnoviaXPDMExportParameter exportParam) throws XciException {
		final String SIGNATURE = "EnoviaXPDMExportBase.exportXPDM";
		Tasklogger.startFunction(SIGNATURE);
		try {
			// create work directory for wrapper
			File jobDir = new File(workDir, EXPORT_WORK_NAME);
			if (!jobDir.exists()) {
				jobDir.mkdirs();
			}
			
			// read command parameters from file
			String type = null;
			String part = null;
			String version = null;
			Integer level = null;
			String exportCustomConfig = null;
			try {
				BufferedReader readerProps = new BufferedReader(new InputStreamReader(new FileInputStream(new File(workDir, PROPERTIES_FILE)), "UTF-8"));
				Properties props = new Properties();
				props.load(readerProps);
				readerProps.close();
				type = props.getProperty("objectType");
				part = props.getProperty("objectName");
				version = props.getProperty("objectRevision");
				// A missing or non-numeric expandLevel throws here and is reported as a load
				// failure, just like a missing properties file.
				level = Integer.valueOf(props.getProperty("expandLevel"));
				if (props.containsKey("pdmCustConfig")) {
					exportCustomConfig =  props.getProperty("pdmCustConfig");
				}
			} catch (Exception e) {
				throw new XciException("Failed to load command properties: " + e.getMessage(), e);
			}

			// build job commands
			List<String> cmd = buildArgumentsFromSettings(exportParam, jobDir, type, part, version, level);
			
			// write the custom config file and point XPG_CLIENTCONFIG_DIR to its directory
			if (!StringUtil.isNullOrEmpty(exportCustomConfig)) {
				// The custom config text is written into jobDir, and the job gets
				// XPG_CLIENTCONFIG_DIR pointing at jobDir through the extra environment map.
				// Without a non-empty config, the overload without an environment map is used.
				File tmpCustConfig = new File(jobDir, PDM_CUST_CONFIG_XML);
				try (FileOutputStream fos = new FileOutputStream(tmpCustConfig); Writer writer = new OutputStreamWriter(fos, "UTF-8")) {
					writer.write(exportCustomConfig);
					writer.flush();
				} catch (Exception e) {
					String message = "Failed to write the " + PDM_CUST_CONFIG_XML + " file: " + e.getMessage();
					LOG.error(message, e);
					throw new XciException(message, e);
				}
				Map<String, String> addEnv = new HashMap<>();
				addEnv.put("XPG_CLIENTCONFIG_DIR", tmpCustConfig.getParentFile().getAbsolutePath());
				// execute job
				runXCI3DXBatchCommand(cmd, exportParam.passWord, timeout, taskkillCommand, disableTaskkill, jobDir, addEnv);
			} else {
				// execute job
				runXCI3DXBatchCommand(cmd, exportParam.passWord, timeout, taskkillCommand, disableTaskkill, jobDir);
			}

			// process result
			File finalWorkDir = new File(workDir, EXPORT_WORK_NAME);
			File exportDir = new File(finalWorkDir, JOB_NAME);
			// Without the exp output directory there is nothing to move, so this throws.
			if (!exportDir.exists() || !exportDir.isDirectory()) {
				throw new XciException("Cannot process Export directory " + exportDir.getAbsolutePath());
			}
			File[] files = exportDir.listFiles();
			if (files != null) {
				for (File f : files) {
					File tf = new File(workDir, f.getName());
					// Same replace-then-rename rule as the set-filter move: a same-named plain
					// file is removed first, a delete failure aborts, and a rename failure is only
					// logged.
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
	 * Third step: removes cmd.properties, where a failed delete is only logged. It then renames
	 * exp_MetaData.xml to metadata.xml, replacing any earlier metadata.xml; a missing source or a
	 * failed move throws.
	 */
	public static void finishExportXPDM(File workDir) throws XciException {
		final String SIGNATURE = "EnoviaXPDMExportBase.finishExportXPDM";
		Tasklogger.startFunction(SIGNATURE);
		try {
			// delete command file
			File props = new File(workDir, PROPERTIES_FILE);
			if (props.exists()) {
				if (!props.delete()) {
					LOG.warn("cannot delete command file " + props.getAbsolutePath());
				}
			}
			
			// move the exported exp_MetaData.xml to metadata.xml
			File src = new File(workDir, "exp_MetaData.xml");
			File plmXml = new File(workDir, "metadata.xml");
			try {
				Files.move(src.toPath(), plmXml.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new XciException("Failed to copy exported XPDMXML file: " + e.getMessage(), e);
			}
			
			// copy the metadata for archival
			File archival = new File(workDir, "metadata.xml".substring(0, "metadata.xml".lastIndexOf(".")) + ".ds.xml");
			try {
				Files.copy(plmXml.toPath(), archival.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				LOG.atError().withThrowable(e).log("failed to copy metadata.xml for archival after XPDM export from [{}] to [{}]: {}", plmXml.getAbsolutePath(), archival.getAbsolutePath(), e.getMessage());
			}
		} finally {
			Tasklogger.endFunction(SIGNATURE);
		}
	}
}
