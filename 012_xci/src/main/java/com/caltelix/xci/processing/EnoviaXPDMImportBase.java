/*
 * Runs an XPDM import through the external TSI3DXBatch command in three separately called steps
 * that share state only through files in a work directory. prepareXPDMImports records the metadata
 * file name, the two import flags and an optional customisation text in cmd.properties. importXPDM
 * must run after it: it reads those values back, builds the command line with
 * buildArgumentsFromSettings, runs it in the imp_w subdirectory and moves the produced files from
 * imp_w/imp up into the work directory. finishImportXPDM then deletes cmd.properties.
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnoviaXPDMImportBase extends XCI3DXBatchbase
{
	private static final Logger LOG = LogManager.getLogger(EnoviaXPDMImportBase.class);

	/**
	 * Properties file inside the work directory that carries the settings from prepareXPDMImports
	 * to importXPDM; finishImportXPDM removes it.
	 */
	private static final String PROPERTIES_FILE = "cmd.properties";
	
	/**
	 * Passed to the batch command as -JobName, and also the subdirectory name under imp_w where
	 * importXPDM looks for the import results.
	 */
	public static final String JOB_NAME = "imp";
	public static final String IMPORT_WORK_NAME = "imp_w";
	
	/**
	 * Builds the process argument list in this order: the CAT start path, -env with its name, an
	 * optional -direnv pair, and finally the whole TSI3DXBatch call as one element. When dirEnv is
	 * set, both the directory and the file named after env plus .txt inside it must exist,
	 * otherwise an XciException is thrown before anything runs.
	 */
	private static List<String> buildArgumentsFromSettings(final EnoviaXPDMImportParameter parameter, final File workDir, final String metaDataFileName, final boolean powerByImport, final boolean forceUpdateMode) throws XciException
	{
		final String __FUNCTION_NAME = "EnoviaXPDMImportBase.buildArgumentsFromSettings";
		Tasklogger.startFunction(__FUNCTION_NAME);
		
		try
		{
			List<String> argVector = new Vector<String>();
        	
        	argVector.add(parameter.catStartPath);
        	
        	argVector.add("-env");
        	argVector.add(parameter.env);
        	
        	if (parameter.dirEnv != null && !parameter.dirEnv.isEmpty())
    		{
    			if (!new File(parameter.dirEnv).exists())
    			{
    				LOG.error("Specified direnv directory does not exist: " + parameter.dirEnv);
    				throw new XciException("Specified direnv directory does not exist: " + parameter.dirEnv);
    			}
    			if (!new File(parameter.dirEnv, parameter.env + ".txt").exists())
    			{
    				LOG.error("Specified environment " + parameter.env + " could not be found");
    				throw new XciException("Specified environment " + parameter.env + " could not be found");
    			}

    			argVector.add("-direnv");
    			argVector.add("\"" + parameter.dirEnv + "\"");
    		}
			
			// TSI3DXBatch -ImportXpdm -User \"<user>\" -Passwd \"<password>\" -SecurityCtx \"<securityCtx>\" -JobName imp -ServerUrl <url> -Environment <env> -WorkDir \"<dir>\" -MetaDataFile \"<file>\" -ForceUpdateMode \"Yes\" -SiteId \"0\" -AuthoringCAD \"NativeCAD\" -EventBusConnectivity \"FALSE\"

			String cmdName = "TSI3DXBatch";

        	// The batch call is a single argument enclosed in outer double quotes, with the values
        	// inside wrapped in escaped quotes, e.g. "TSI3DXBatch -ImportXpdm  -User \"u\" ...
        	// -EventBusConnectivity \"FALSE\"".
        	StringBuilder importFileCmd = new StringBuilder();
			importFileCmd.append("\"" + cmdName);
			importFileCmd.append(" -ImportXpdm ");
			// A user name of exactly LoginTicket switches to ticket login: the password field is
			// sent as -LoginTicket, and no user, password or security context flags are added.
			if ("LoginTicket".equals(parameter.userName))
			{
				importFileCmd.append(" -LoginTicket \\\"" + parameter.passWord + "\\\"");
			}
			else
			{
				importFileCmd.append(" -User \\\"" + parameter.userName + "\\\"");
				importFileCmd.append(" -Passwd \\\"" + parameter.passWord + "\\\"");
				importFileCmd.append(" -SecurityCtx \\\"" + parameter.securityCtx + "\\\"");
			}
			importFileCmd.append(" -JobName " + JOB_NAME);
			// Server URL and environment are optional; a null or empty value leaves the flag out
			// entirely. The URL and the job name are the only values not put in escaped quotes.
			if (parameter.serverUrl != null && !parameter.serverUrl.isEmpty()) importFileCmd.append(" -ServerUrl " + parameter.serverUrl);
			if (parameter.environment != null && !parameter.environment.isEmpty()) importFileCmd.append(" -Environment \\\"" + parameter.environment + "\\\"");
			importFileCmd.append(" -WorkDir \\\"" + workDir.getAbsolutePath() + "\\\"");
			importFileCmd.append(" -MetaDataFile \\\"" + metaDataFileName + "\\\"");
			// The flag becomes the literal Yes or No, so forceUpdateMode true gives
			// -ForceUpdateMode \"Yes\".
			importFileCmd.append(" -ForceUpdateMode \\\"" + ((forceUpdateMode) ? "Yes" : "No") + "\\\"");
			importFileCmd.append(" -SiteId \\\"" + parameter.siteId + "\\\"");
			if (powerByImport) importFileCmd.append(" -AuthoringCAD \\\"NativeCAD\\\"");
			importFileCmd.append(" -EventBusConnectivity \\\"FALSE\\\"");
			
			importFileCmd.append("\"");
			
			argVector.add(importFileCmd.toString());
			
			return argVector;
		}
		finally
		{
			Tasklogger.endFunction(__FUNCTION_NAME);
		}
	}

	/**
	 * Writes the settings importXPDM needs into cmd.properties in workDir, which must already
	 * exist. metadataFilename is stored as given and later resolved against workDir, and the flags
	 * are stored as true or false. A null pdmCustConfig leaves its key out, which importXPDM reads
	 * as no customisation. Any write failure becomes an XciException.
	 */
	public static void prepareXPDMImports(File workDir, String metadataFilename, boolean powerByImport, boolean forceUpdateMode, String pdmCustConfig) throws XciException
	{
		final String __FUNCTION_NAME = "EnoviaXPDMImportBase.prepareXPDMImports";
		Tasklogger.startFunction(__FUNCTION_NAME);
		
		try
		{
			if (!workDir.exists())
			{
				LOG.error("Specified workDir could not be created");
				throw new XciException("Specified workDir could not be created");
			}

			// store properties
			try
			{
				Properties prop = new Properties();
				prop.setProperty("metadataFilename", metadataFilename);
				prop.setProperty("powerByImport", new Boolean(powerByImport).toString());
				prop.setProperty("forceUpdateMode", new Boolean(forceUpdateMode).toString());
				if (pdmCustConfig != null)
				{
					prop.setProperty("pdmCustConfig", pdmCustConfig);
				}

				Writer writer = new OutputStreamWriter(new FileOutputStream(new File(workDir, PROPERTIES_FILE)), "UTF-8");
				// The absolute metadata path goes only into the header comment line of the file;
				// it is not read back.
				prop.store(writer, new File(workDir, metadataFilename).getAbsolutePath());
				writer.close();
			}
			catch (Exception e)
			{
				throw new XciException("Failed to store command properties: " + e.getMessage(), e);
			}
		}
		finally
		{
			Tasklogger.endFunction(__FUNCTION_NAME);
		}
	}

	/**
	 * Runs the import for a work directory already prepared by prepareXPDMImports. It loads
	 * cmd.properties, runs the batch command in workDir/imp_w with the given timeout and taskkill
	 * settings, then moves every entry of workDir/imp_w/imp into workDir, replacing files with the
	 * same name. An unreadable properties file or a missing result directory raises an
	 * XciException.
	 */
	public static void importXPDM(File workDir, long importTimeout, String taskkillCommand, boolean disableTaskkill, EnoviaXPDMImportParameter importSettings) throws XciException
	{
		final String __FUNCTION_NAME = "EnoviaXPDMImportBase.importXPDM";
		Tasklogger.startFunction(__FUNCTION_NAME);
		
		try
		{
				// create import directory
			File importDir = new File(workDir, IMPORT_WORK_NAME);
			if (!importDir.exists()) importDir.mkdirs();

			String metadataFilename;
			boolean powerByImport;
			boolean forceUpdateMode;
			String pdmCustConfig = null;
			
				// load properties
			try
			{
				InputStream is = new FileInputStream(new File(workDir, PROPERTIES_FILE));

				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				Properties prop = new Properties();
				prop.load(reader);

				reader.close();

				metadataFilename = prop.getProperty("metadataFilename");
				// Boolean parsing yields true only for the text true in any letter case; a missing
				// key gives null and therefore false.
				powerByImport = new Boolean(prop.getProperty("powerByImport")).booleanValue();
				forceUpdateMode = new Boolean(prop.getProperty("forceUpdateMode")).booleanValue();
				if (prop.containsKey("pdmCustConfig"))
				{
					pdmCustConfig = prop.getProperty("pdmCustConfig");
				}
			}
			catch (Exception e)
			{
				throw new XciException("Failed to load command properties: " + e.getMessage(), e);
			}
			
			// The command runs with imp_w as its work directory, while the metadata file is passed
			// as an absolute path inside workDir itself.
			List<String> importFileArgs = buildArgumentsFromSettings(importSettings, importDir, new File(workDir, metadataFilename).getAbsolutePath(), powerByImport, forceUpdateMode);

			// An empty customisation text counts as none. Otherwise the text is written as
			// PDM_CUST_CONFIG_XML into imp_w, and the extra map passes imp_w, the parent of that
			// file, as XPG_CLIENTCONFIG_DIR.
			if (!StringUtil.isNullOrEmpty(pdmCustConfig))
			{
				File xpgClientConfigDir = new File(importDir, PDM_CUST_CONFIG_XML);
				try (FileOutputStream configOutputStream = new FileOutputStream(xpgClientConfigDir); Writer writer = new OutputStreamWriter(configOutputStream, "UTF-8"))
				{
					writer.write(pdmCustConfig);
					writer.flush();
				}
				catch (Exception e)
				{
					String errorMessage = "Failed to write the " + PDM_CUST_CONFIG_XML + " file: " + e.getMessage();
					LOG.error(errorMessage, e);
					throw new XciException(errorMessage, e);
				}
				Map<String, String> extEnv = new HashMap<String, String>();
				extEnv.put("XPG_CLIENTCONFIG_DIR", xpgClientConfigDir.getParentFile().getAbsolutePath());
				runXCI3DXBatchCommand(importFileArgs, importSettings.passWord, importTimeout, taskkillCommand, disableTaskkill, importDir, extEnv);
			}
			else
			{
				runXCI3DXBatchCommand(importFileArgs, importSettings.passWord, importTimeout, taskkillCommand, disableTaskkill, importDir);
			}
				
				// the import should now have created import files

			File importWorkDir = new File(workDir, IMPORT_WORK_NAME);
			File importActivityDir = new File(importWorkDir, JOB_NAME);

				// the import results must be moved to the main work directory
			if (importActivityDir.exists() && importActivityDir.isDirectory())
			{
				File[] importFileArr = importActivityDir.listFiles();
				if (importFileArr != null)
				{
					for (int i = 0; i < importFileArr.length; i++)
					{
						File toFile = new File(workDir, importFileArr[i].getName());

						// A regular file of the same name in workDir is deleted first so the
						// rename can take its place. If that delete fails, the whole move aborts
						// with an XciException, and files moved earlier in the loop stay where
						// they are.
						if (toFile.exists() && toFile.isFile())
						{
							try
							{
								FileUtil.remove(toFile);
							}
							catch (IOException e)
							{
								String errorMessage = "Failed to delete: " + importFileArr[i].getAbsolutePath() + " : " + e.getMessage();
								LOG.warn(errorMessage, e);
								throw new XciException(errorMessage, e);
							}
						}
						
						// A failed rename is only logged, so the method can return normally with
						// some results still in imp_w/imp.
						boolean rcRename = importFileArr[i].renameTo(toFile);
						if (!rcRename) LOG.warn("Failed to rename: " + importFileArr[i].getAbsolutePath() + " to " + toFile.getAbsolutePath());
					}
				}
			}
			else
			{
				// Reaching this branch means the command left no imp_w/imp directory, which is
				// treated as a failed import.
				throw new XciException("Cannot process Import directory " + importActivityDir.getAbsolutePath());
			}
		}
		finally
		{
			Tasklogger.endFunction(__FUNCTION_NAME);
		}
	}
	
	/**
	 * Deletes cmd.properties once the import is done. A missing file is ignored, and a failed
	 * delete is only logged, not thrown.
	 */
	public static void finishImportXPDM(File workDir) throws XciException
	{
		final String __FUNCTION_NAME = "EnoviaXPDMImportBase.finishImportXPDM";
		Tasklogger.startFunction(__FUNCTION_NAME);

		try
		{
			File cmdFile = new File(workDir, PROPERTIES_FILE);

			if (cmdFile.exists())
			{
				boolean rcDel = cmdFile.delete();
				if (!rcDel) LOG.warn("cannot delete command file " + cmdFile.getAbsolutePath());
			}
		}
		finally
		{
			Tasklogger.endFunction(__FUNCTION_NAME);
		}
	}
}
