/*
 * Runs an external preprocessing command on a preprocessing directory and turns its exit code into
 * a success flag and user-facing messages. The static getters build the absolute paths of the
 * fixed files inside that directory. doV5Preprocessing hands those paths to the child through
 * XCI_* environment variables and waits for it, with an optional timeout. When the exit code
 * counts as a failure, it reads CatUpdateError.txt from the same directory. Tasklogger start and
 * end calls bracket the run.
 */
package com.caltelix.xci.processing;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.ProcessOutputReader;
import com.caltelix.xci.commons.SystemUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PreprocessingBase
{
	private static final Logger LOG = LogManager.getLogger(PreprocessingBase.class);

	/**
	 * These are fixed file names inside the preprocessing directory; the getters below join each
	 * one to the directory's absolute path with FileUtil.makePath.
	 */
	public static final String EVENT_DATA_FILE_NAME = "metadata.xml";
	public static final String PREPROCESSING_FILES_NEW_FILE_NAME = "files.new";
	public static final String PREPROCESSING_PRODUCTS_SIMPLE_FILE_NAME = "products.simple";
	public static final String PREPROCESSING_ELEC_TYPES_FILE_NAME = "elec.types";
	public static final String PREPROCESSING_INPUT_FILE_NAME_EXTENSION = ".xpdm";

	public static String getPreprocessingFilesNewFileName(File preprocessDirectory)
	{
		return FileUtil.makePath(preprocessDirectory.getAbsolutePath(), PREPROCESSING_FILES_NEW_FILE_NAME);
	}

	public static String getPreprocessingElecTypesFileName(File preprocessDirectory)
	{
		return FileUtil.makePath(preprocessDirectory.getAbsolutePath(), PREPROCESSING_ELEC_TYPES_FILE_NAME);
	}

	public static String getPreprocessingProductsSimpleFileName(File preprocessDirectory)
	{
		return FileUtil.makePath(preprocessDirectory.getAbsolutePath(), PREPROCESSING_PRODUCTS_SIMPLE_FILE_NAME);
	}

	public static String getPreprocessingMetadataFileName(File preprocessDirectory)
	{
		return FileUtil.makePath(preprocessDirectory.getAbsolutePath(), EVENT_DATA_FILE_NAME);
	}

	/**
	 * The name comes from EVENT_DATA_FILE_NAME. "metadata.xml" is cut at its last dot to
	 * "metadata", then ".pre.in" and ".xpdm" are appended, giving "metadata.pre.in.xpdm" in the
	 * given directory.
	 */
	public static String getPreprocessingInputFileName(File preprocessDirectory)
	{
		String fileName = EVENT_DATA_FILE_NAME.substring(0, EVENT_DATA_FILE_NAME.lastIndexOf(".")) + ".pre.in" + PREPROCESSING_INPUT_FILE_NAME_EXTENSION;

		return FileUtil.makePath(preprocessDirectory.getAbsolutePath(), fileName);
	}

	/**
	 * Returns true for exit codes 0, 202 and 203, and false for any other code, including -1 after
	 * a timeout. Every code except 0 appends lines to messages, so it must be a non-null,
	 * modifiable list. timeout is in seconds, and 0 means wait without limit.
	 */
	public static boolean doV5Preprocessing(File preProcessingDir, String preprocessingCommand, long timeout, String terminateWarnings,
			boolean disableTaskkill, List<String> messages) throws XciException
	{
		boolean result = false;
		final String methodName = "PreprocessingBase.doV5Preprocessing";
		Tasklogger.startFunction(methodName);

		try
		{
			LOG.debug("PreprocessingBase.doV5Preprocessing start");

			try
			{
				if (preProcessingDir == null)
				{
					throw new XciException("preprocessDirectory is null in finishV5Preprocessing");
				}
				// Any inherited entry that starts with one of the five XCI_ names is removed, so
				// the values set below are the only ones the child sees. Walking from the end
				// keeps the indexes of entries not yet visited valid after each remove.
				List<String> environment = SystemUtil.getCurrentEnvironment();
				for (int i = (environment.size() - 1); i >= 0; i--)
				{
					String oneVar = environment.get(i);
					if (oneVar.startsWith("XCI_INFILE") || oneVar.startsWith("XCI_LOGFILE") || oneVar.startsWith("XCI_CATUPDATENEWFILES")
							|| oneVar.startsWith("XCI_CATUPDATEELECTYPES") || oneVar.startsWith("XCI_CATUPDATESIMPLEPRODUCTS"))
					{
						environment.remove(i);
					}
				}

				String preprocessingFilesNewFileName = getPreprocessingFilesNewFileName(preProcessingDir);
				String preprocessingElecTypesFileName = getPreprocessingElecTypesFileName(preProcessingDir);
				String preprocessingProductsSimpleFileName = getPreprocessingProductsSimpleFileName(preProcessingDir);
				String preprocessingInputFileName = getPreprocessingInputFileName(preProcessingDir);

				environment.add("XCI_INFILE=" + preprocessingInputFileName);
				LOG.debug("XCI_INFILE=" + preprocessingInputFileName);
				// The log file is the input file's path plus ".log", for example
				// ".../metadata.pre.in.xpdm.log"; the rc 202 and 203 messages name the same file.
				environment.add("XCI_LOGFILE=" + preprocessingInputFileName + ".log");
				LOG.debug("XCI_LOGFILE=" + preprocessingInputFileName + ".log");
				environment.add("XCI_CATUPDATENEWFILES=" + preprocessingFilesNewFileName);
				LOG.debug("XCI_CATUPDATENEWFILES=" + preprocessingFilesNewFileName);
				environment.add("XCI_CATUPDATEELECTYPES=" + preprocessingElecTypesFileName);
				LOG.debug("XCI_CATUPDATEELECTYPES=" + preprocessingElecTypesFileName);
				environment.add("XCI_CATUPDATESIMPLEPRODUCTS=" + preprocessingProductsSimpleFileName);
				LOG.debug("XCI_CATUPDATESIMPLEPRODUCTS=" + preprocessingProductsSimpleFileName);

				Runtime r = Runtime.getRuntime();

				LOG.info("Running command [" + preprocessingCommand + "]");
				// Runtime.exec splits the command string at whitespace, and the array becomes the
				// child's entire environment; the working directory is that of the current
				// process.
				Process proc = r.exec(preprocessingCommand, environment.toArray(new String[environment.size()]));

				int rc;

				// Both readers are started before the wait so the child's output is consumed while
				// it runs; a pipe that nobody reads can fill up and stall the child.
				final ProcessOutputReader procStdOutReader = new ProcessOutputReader(proc.getInputStream());
				final ProcessOutputReader procStdErrReader = new ProcessOutputReader(proc.getErrorStream());
				procStdOutReader.start();
				procStdErrReader.start();

				if (timeout == 0)
				{
					rc = proc.waitFor();
				}
				else
				{
					if (proc.waitFor(timeout, TimeUnit.SECONDS))
					{
						rc = proc.exitValue();
					}
					else
					{
						// -1 marks the timeout; being neither 0, 202 nor 203, it ends in the
						// failure branch below.
						rc = -1;

						// The process is forcibly destroyed only when disableTaskkill is false.
						if (!disableTaskkill)
						{
							if (proc.isAlive())
							{
								try
								{
									proc.destroyForcibly();
								}
								catch (Throwable t1)
								{
									LOG.error("Failed to stop V5Preprocessing process: " + t1.getMessage(), t1);
								}
							}
						}
					}
				}
				LOG.info("Command finished with rc [" + rc + "]");
				if (LOG.isDebugEnabled())
				{
					String procStdOutMessage = procStdOutReader.getMessage();
					String procStdErrMessage = procStdErrReader.getMessage();

					LOG.debug("procStdOutMessage: " + procStdOutMessage);
					LOG.debug("procStdErrMessage: " + procStdErrMessage);
				}

				// CatUpdateError.txt is looked for directly in the preprocessing directory and is
				// read only for failure codes.
				File errorFile = new File(preProcessingDir, "CatUpdateError.txt");
				if (rc != 0)
				{
					messages.add("preprocessing ended with rc = " + rc);
				}
				// Example: rc 202 gives result true and two messages, "preprocessing ended with rc
				// = 202" and the warnings line naming metadata.pre.in.xpdm.log.
				if (rc == 0)
				{
					result = true;
				}
				else if (rc == 202)
				{
					result = true;
					messages.add("preprocessing ended with warnings, see [" + new File(preprocessingInputFileName + ".log").getName() + "] for details");
				}
				else if (rc == 203)
				{
					result = true;
					messages.add("preprocessing ended with fatal warnings, see [" + new File(preprocessingInputFileName + ".log").getName()
							+ "] for details");
				}
				else
				{
					result = false;
					if ((errorFile).exists())
					{
						messages.add("preprocessing ended with errors - see errorfile " + errorFile.getAbsolutePath());
						// The error file's lines are joined with no separator and added as one
						// message after the line that names the file.
						StringBuffer error = new StringBuffer();
						try ( // prevent resource leak
							   FileReader fr = new FileReader(errorFile);
							   BufferedReader br = new BufferedReader(fr);)
						{
							String line = br.readLine();
							while (line != null)
							{
								error.append(line.replaceAll("\\R", ""));
								line = br.readLine();
							}
						}
						messages.add(error.toString());
					}
					else
					{
						messages.add("ended with errors");
					}
					// Only 250 adds a hint about the configured command; other failure codes get
					// no extra message.
					switch (rc)
					{
						case 250:
							messages.add("check the configured command [" + preprocessingCommand + "], the option file was not found.");
							break;
						default:
							break;
					}
				}
			}
			catch (XciException e)
			{
				// XciException passes through unchanged, while any other exception, such as an
				// IOException from exec or from reading the error file, is wrapped, so callers
				// only ever see XciException.
				throw e;
			}
			catch (Exception e)
			{
				throw new XciException(e);
			}
		}
		finally
		{
			LOG.debug("PreprocessingBase.doV5Preprocessing end");
			// Runs on every exit, normal or by exception, so each startFunction call above is
			// matched.
			Tasklogger.endFunction(methodName);
		}

		return result;
	}
}
