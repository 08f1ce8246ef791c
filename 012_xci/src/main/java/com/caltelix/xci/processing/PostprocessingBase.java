/*
 * Runs an external V6 postprocessing command for an XPDM file and turns its exit code into a
 * success flag plus messages. doV6Postprocessing passes the input file, a log file and the
 * files.new path to the command through XCI_* environment variables, then waits for it with an
 * optional timeout. On errors it adds the contents of CatUpdateError.txt, from the input file's
 * directory, to the message list. The two name helpers derive the files.new path and a
 * .post.in.xpdm input name.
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
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PostprocessingBase
{
	private static final Logger LOG = LogManager.getLogger(PostprocessingBase.class);

	/**
	 * File name inside the input file's directory that is handed to the command as
	 * XCI_CATUPDATENEWFILES.
	 */
	public static final String POSTPROCESSING_OUTPUT_FILE_NAME = "files.new";


	public static String getPostprocessingOutputFileName(File postprocessDirectory) throws XciException
	{
		if (null == postprocessDirectory) throw new XciException("postprocessDirectory is null in getPostprocessingOutputFileName");
		return FileUtil.makePath(postprocessDirectory.getAbsolutePath(), POSTPROCESSING_OUTPUT_FILE_NAME);
	}

	
	/**
	 * Replaces everything from the last dot of the absolute path with .post.in.xpdm, so /w/a.xpdm
	 * gives /w/a.post.in.xpdm. The path must contain a dot, otherwise substring throws.
	 */
	public static String getPostprocessingInputFileName(File xpdmFile)
	{
		return xpdmFile.getAbsolutePath().substring(0, xpdmFile.getAbsolutePath().lastIndexOf(".")) + ".post.in.xpdm";
	}

	
	/**
	 * Returns true for exit code 0, and also for 202 and 203, which add a message naming the log
	 * file. Any other code, including -1 after a timeout, returns false. The file must have a
	 * parent directory, since files.new and the error file are placed there.
	 */
	public static boolean doV6Postprocessing(File postprocessXmlXpdmFile, String postprocessingCommand, long timeoutSeconds, String postprocessingMessage, boolean keepAliveAfterTimeout, List<String> messagesList) throws IOException, InterruptedException, XciException
	{
		final String __FUNCTION_NAME = "PostprocessingBase.doV6Postprocessing";
		Tasklogger.startFunction(__FUNCTION_NAME);
		
		try
		{
			if (null == postprocessXmlXpdmFile) throw new XciException("postprocessXmlXpdmFile is null in doV5Postprocessing");
			if (null == postprocessXmlXpdmFile.getParentFile()) throw new XciException("postprocessXmlXpdmFile parent Directory is null in doV5Postprocessing");

			// the postprocess batchfile gets its file names through XCI_* variables,
			// so any inherited entries are replaced by the current ones
			List<String> currentEnvironmentList = SystemUtil.getCurrentEnvironment();
			
			// Removed in reverse so indices stay valid; entries starting with these names are
			// dropped before the current values are appended.
			for (int i = currentEnvironmentList.size() - 1; 0 <= i; i--)
			{
				String line = currentEnvironmentList.get(i);
				
				if (line.startsWith("XCI_INFILE") || line.startsWith("XCI_LOGFILE") || line.startsWith("XCI_CATUPDATENEWFILES"))
				{
					// remove old entries
					currentEnvironmentList.remove(i);
				}
			}

			String postprocessingOutputFileName = getPostprocessingOutputFileName(postprocessXmlXpdmFile.getParentFile());
			
			String postprocessInFileName = postprocessXmlXpdmFile.getPath();

			currentEnvironmentList.add("XCI_INFILE=" + postprocessInFileName);
			LOG.debug("XCI_INFILE=" + postprocessInFileName);
			// The log path is the input path plus .log, e.g. a.xpdm.log, and is the file named in
			// the warning messages below.
			currentEnvironmentList.add("XCI_LOGFILE=" + postprocessInFileName + ".log");
			LOG.debug("XCI_LOGFILE=" + postprocessInFileName + ".log");
			currentEnvironmentList.add("XCI_CATUPDATENEWFILES=" + postprocessingOutputFileName);
			LOG.debug("XCI_CATUPDATENEWFILES=" + postprocessingOutputFileName);
			
			Runtime runtime = Runtime.getRuntime();
			
			LOG.info("Running command [" + postprocessingCommand + "]");
			Process proc = runtime.exec(postprocessingCommand, currentEnvironmentList.toArray(new String[currentEnvironmentList.size()]));
			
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
				boolean postprocessingEndedInTime = proc.waitFor(timeoutSeconds, TimeUnit.SECONDS);
				
				if (postprocessingEndedInTime)
				{
					rc = proc.exitValue();
				}
				else
				{
					// A timeout is reported as -1. Unless keepAliveAfterTimeout is set, the
					// process is killed, and a failure to kill it is only logged.
					rc = -1;
					
					if (!keepAliveAfterTimeout && proc.isAlive())
					{
						try
						{
							proc.destroyForcibly();
						}
						catch (Throwable e)
						{
							LOG.error("Failed to stop V6Postprocessing process: " + e.getMessage(), e);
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

			File errorFile = new File(postprocessXmlXpdmFile.getParentFile(), "CatUpdateError.txt");
			
			// Every nonzero code first adds its value, so a warning code such as 202 yields two
			// messages.
			if (rc != 0)
			{
				messagesList.add("postprocessing ended with rc = " + rc);
			}
			
			boolean success = false;
			
			if (rc == 0)
			{
				success = true;
			}
			else if (rc == 202)
			{
				success = true;
				messagesList.add("postprocessing ended with warnings, see [" + new File(postprocessInFileName + ".log").getName() + "] for details");
			}
			else if (rc == 203)
			{
				success = true;
				messagesList.add("postprocessing ended with fatal warnings, see [" + new File(postprocessInFileName + ".log").getName() + "] for details");
			}
			else
			{
				// errors
				
				if (errorFile.exists())
				{
					messagesList.add("postprocessing ended with errors - see errorfile " + errorFile.getAbsolutePath() + ": ");
					StringBuffer badFilesBuf = new StringBuffer();

					try (FileReader fr = new FileReader(errorFile);
						 BufferedReader br = new BufferedReader(fr))
					{
						String errorLine = br.readLine();
						
						while (errorLine != null)
						{
							// Lines are joined with no separator into one message, so the error
							// lines a and b give ab; any line breaks left inside a line are
							// removed.
							badFilesBuf.append(errorLine.replaceAll("\\R", ""));
							errorLine = br.readLine();
						}
					}
					
					messagesList.add(badFilesBuf.toString());
				}
				else
				{
					messagesList.add("ended with errors");
				}
				
				// 250: option file was not found.
				if (rc == 250) messagesList.add("check the configured command [" + postprocessingCommand + "], the option file was not found.");
			}
			
			return success;
		}
		finally
		{
			Tasklogger.endFunction(__FUNCTION_NAME);
		}
	}
}
