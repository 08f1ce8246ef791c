/*
 * Converts files inside a directory by running configured external commands, driven by a control
 * file, files.convert, that lists source|target pairs. doConversion reads the control file line by
 * line and picks the command for each pair by the two file extensions. It hands each pair to
 * doSingelConversion, which launches the command with the file paths in XCI_CONVERTINPUTFILE and
 * XCI_CONVERTOUTPUTFILE and waits for it. Processing stops at the first unconfigured pair or
 * failed conversion.
 */
package com.caltelix.xci.processing;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.ProcessOutputReader;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.SystemUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileConverterBase
{
	private static final Logger LOG = LogManager.getLogger(FileConverterBase.class);
	
	/**
	 * Separates source and target in each control file line, and also joins the two extensions
	 * into the key of the command map.
	 */
	public static final String FORMAT_SEPARATOR = "|";
	
	private static final String CONVERSION_CONTROL_FILE_NAME = "files.convert";
	
	
	public static String getConversionControlFileName(File conversionDirectory)
	{
		return FileUtil.makePath(conversionDirectory.getAbsolutePath(), CONVERSION_CONTROL_FILE_NAME);
	}
	
	public static String getConversionMetadataFileName(File conversionDirectory)
	{
		return FileUtil.makePath(conversionDirectory.getAbsolutePath(), "metadata.xml");
	}

	
	/**
	 * Runs one conversion and reports success only for exit code 0. An unreadable source returns
	 * false without adding a message, and the caller adds one instead. A timeout counts as exit
	 * code -1, and timeoutSeconds 0 waits without limit. An existing target file is deleted first
	 * so an older output is not left behind; if that delete fails, it is only logged.
	 */
	private static boolean doSingelConversion(String conversionCommand, String sourceFile, String targetFile, long timeoutSeconds, String conversionMessage, boolean keepAliveAfterTimeout, List<String> messagesList) throws IOException, InterruptedException
	{
		final String __FUNCTION_NAME = "FileConverterBase.doSingelConversion";
		Tasklogger.startFunction(__FUNCTION_NAME);
		
		try
		{
			File sourceFileObject = new File(sourceFile);
			
			if (!sourceFileObject.canRead())
			{
				LOG.info("Cannot read [" + sourceFileObject.getAbsolutePath() + "]");
				return false;
			}

			File targetFileObject = new File(targetFile);

			if (targetFileObject.exists())
			{
				boolean rc = targetFileObject.delete();
				if (!rc) LOG.info("Cannot remove existing file [" + targetFileObject.getAbsolutePath() + "]");
			}

			// the convert batchfile gets the file names through XCI_* variables,
			// so any inherited entries are replaced by the current ones
			List<String> currentEnvironmentList = SystemUtil.getCurrentEnvironment();
			
			// Walks backwards so removing an entry does not shift entries still to be checked. Any
			// entry starting with these names is dropped, then the current paths are appended.
			for (int i = currentEnvironmentList.size() - 1; 0 <= i; i--)
			{
				String line = currentEnvironmentList.get(i);
				
				if (line.startsWith("XCI_CONVERTINPUTFILE") || line.startsWith("XCI_CONVERTOUTPUTFILE"))
				{
					// remove old entries
					currentEnvironmentList.remove(i);
				}
			}

			currentEnvironmentList.add("XCI_CONVERTINPUTFILE=" + sourceFile);
			LOG.debug("XCI_CONVERTINPUTFILE=" + sourceFile);
			currentEnvironmentList.add("XCI_CONVERTOUTPUTFILE=" + targetFile);
			LOG.debug("XCI_CONVERTOUTPUTFILE=" + targetFile);

			Runtime runtime = Runtime.getRuntime();
			
			LOG.info("Running command [" + conversionCommand + "] [" + sourceFile + "] [" + targetFile + "]");
			// Runtime.exec with a single string splits the command at whitespace, and the prepared
			// list replaces the whole environment of the child process.
			Process proc = runtime.exec(conversionCommand, currentEnvironmentList.toArray(new String[currentEnvironmentList.size()]));
			
			// Each output stream is drained by its own reader so the child cannot block on a full
			// pipe; their text is fetched only for debug logging.
			ProcessOutputReader procMessageStdOut = new ProcessOutputReader(proc.getInputStream());
			ProcessOutputReader procMessageStdErr = new ProcessOutputReader(proc.getErrorStream());

			procMessageStdOut.start();
			procMessageStdErr.start();
			
			int rc = 0;
			
			if (0 == timeoutSeconds)
			{
				rc = proc.waitFor();
			}
			else
			{
				boolean conversionEndedInTime = proc.waitFor(timeoutSeconds, TimeUnit.SECONDS);
				
				if (conversionEndedInTime)
				{
					rc = proc.exitValue();
				}
				else
				{
					// A timeout is reported as -1. Unless keepAliveAfterTimeout is set, the still
					// running process is killed, and a failure to kill it is logged, not thrown.
					rc = -1;
					
					if (!keepAliveAfterTimeout && proc.isAlive())
					{
						try
						{
							proc.destroyForcibly();
						}
						catch (Throwable e)
						{
							LOG.error("Failed to stop SingelConversion process: " + e.getMessage(), e);
						}
					}
				}
			}
			
			LOG.info("Command finished with rc [" + rc + "]");

			if (LOG.isDebugEnabled())
			{
				String procStdOutMessage = procMessageStdOut.getMessage();
				String procStdErrMessage = procMessageStdErr.getMessage();
				LOG.debug("procStdOutMessage: " + procStdOutMessage);
				LOG.debug("procStdErrMessage: " + procStdErrMessage);
			}

			boolean success = true;
			
			if (rc != 0)
			{
				success = false;
				messagesList.add("command [" + conversionCommand + "] ended with errors");
			}
			
			return success;
		}
		finally
		{
			Tasklogger.endFunction(__FUNCTION_NAME);
		}
	}
	
	/**
	 * Returns true when the control file is missing or unreadable, or when every listed conversion
	 * succeeds. Blank lines, lines without | or starting with it, and lines with an empty side are
	 * skipped. For the line a.x|b.y the separator is at index 3, giving source a.x and target b.y,
	 * both resolved inside conversionDirectory. The command is looked up under the two extensions
	 * joined with |. A missing command or a failed conversion logs an error, adds a message and
	 * returns false at once, leaving later lines unprocessed.
	 */
	public static boolean doConversion(File conversionDirectory, Map<String, String> conversionCommandMap, long timeoutSeconds, String conversionMessage, boolean keepAliveAfterTimeout, List<String> messagesList) throws Exception
	{
		final String __FUNCTION_NAME = "FileConverterBase.doConversion";
		Tasklogger.startFunction(__FUNCTION_NAME);
		
		try
		{
			if (null == conversionDirectory) throw new XciException("conversionDirectory is null in doConversion");

			String conversionControlFileName = getConversionControlFileName(conversionDirectory);

			File conversionControlFile = new File(conversionControlFileName);
			
			BufferedReader reader = null;
			
			try
			{
				if (null != conversionControlFile && conversionControlFile.canRead())
				{
					reader = new BufferedReader(new FileReader(conversionControlFile));
					
					String line = reader.readLine();
					
					while (null != line)
					{
						line = line.trim();
						
						if (!StringUtil.isNullOrEmpty(line))
						{
							int formatIndex = line.indexOf(FORMAT_SEPARATOR);
							if (0 < formatIndex)
							{
								String sourceFileName = line.substring(0, formatIndex);
								String targetFileName = line.substring(formatIndex + 1);
								
								if (!StringUtil.isNullOrEmpty(sourceFileName) && !StringUtil.isNullOrEmpty(targetFileName))
								{
									String sourceExtension = FileUtil.getExtensionFromFileName(sourceFileName);
									String targetExtension = FileUtil.getExtensionFromFileName(targetFileName);
									
									String conversionCommand = conversionCommandMap.get(sourceExtension + FORMAT_SEPARATOR + targetExtension);
									
									if (!StringUtil.isNullOrEmpty(conversionCommand))
									{
										String sourceFile = FileUtil.makePath(conversionDirectory.getAbsolutePath(), sourceFileName);
										String targetFile = FileUtil.makePath(conversionDirectory.getAbsolutePath(), targetFileName);

										boolean rcConversion = doSingelConversion(conversionCommand, sourceFile, targetFile, timeoutSeconds, conversionMessage, keepAliveAfterTimeout, messagesList);
											
										if (!rcConversion)
										{
											String errorMessage = "conversion command [" + conversionCommand + "] [" + sourceFile + "] [" + targetFile + "] failed.";
											LOG.error(errorMessage);
											messagesList.add(errorMessage);
											return false;
										}
									}
									else
									{
										String errorMessage = "conversion command for [" + sourceExtension + "] and [" + targetExtension + "] not configured.";
										LOG.error(errorMessage);
										messagesList.add(errorMessage);
										return false;
									}
								}
							}
						}
						
						line = reader.readLine();
					}
				}
				else
				{
					LOG.info("No conversion control found");
				}
				return true;
			}
			finally
			{
				// Closes the reader on every exit, including the early false returns.
				if (null != reader)	reader.close();
			}
		}
		finally
		{
			Tasklogger.endFunction(__FUNCTION_NAME);
		}
	}
}
