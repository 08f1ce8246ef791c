package com.caltelix.xci.converterserver;

import com.caltelix.xci.commons.ConverterServerUtil;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.EnoviaFileExportInfo;
import com.caltelix.xci.enovia.EnoviaFileExport;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.EnoviaFileExportBase;
import com.caltelix.xci.processing.EnoviaFileExportDocumentResult;
import com.caltelix.xci.processing.EnoviaFileExportInput;
import com.caltelix.xci.processing.EnoviaFileExportParameter;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * class for calling fileExport in 6zu5 layer.<br>
 * This class initiates the processing and controls the parallel invocations of the converter server.<br>
 * The Export is called in a remote process.
 * 
 */
public class V6FileExportConverterServerManager extends AbstractConverterServerManager
{
  private static final Logger LOG = LogManager.getLogger(V6FileExportConverterServerManager.class);

  /**
   * Eagerly created when the class loads, so every caller of getInstance shares this one manager.
   */
  private static V6FileExportConverterServerManager singleton = new V6FileExportConverterServerManager();

  /**
   * Get an instance of V6FileExportConverterServerManager.
   * 
   * @return the instance.
   */
  public static V6FileExportConverterServerManager getInstance()
  {
    return singleton;
  }

  /**
   * call the converter server. Overwritten method of AbstractConverterServerManager.
   * 
   * @param user The user to process the doc.
   * @param inputpath Tthe input path.
   * @param outputpath the output path.
   * @param commandName Name of the command.
   * @param retries count of retries.
   * @param operationContext The client Operation Context.
   * @param reuselocks lock reusable.
   * @param skiponerror skip errors.
   * @param libConvert lib Converter.
   * @param additionalArgs Options for converter.
   * @param reusableFiles files reusable.
   * @param params additional parameters
   * @throws XciException If anything goes wrong.
   */
  @Override
  protected void callProcessing(String user, String inputpath, String outputpath, String commandName, Integer retries,
      String operationContext, boolean reuselocks, boolean skiponerror, boolean libConvert, String additionalArgs, List<String> reusableFiles,
      Map<String, Object> params) throws XciException
  {
    Enovia.FileExportProcessing.FileExportCommand fileExportInfo = null;

    // The key "fileExportProcessing" must match the key doV6FileExport puts into params; if it
    // differs, this yields null and the next call fails.
    Enovia.FileExportProcessing fileExportProcessing = (Enovia.FileExportProcessing)params.get("fileExportProcessing");
    final String jobName = (String)params.get("jobName");
    
    List<Enovia.FileExportProcessing.FileExportCommand> fileExportCommandList = fileExportProcessing
        .getFileExportCommand();
    if (fileExportCommandList != null)
    {
      for (Enovia.FileExportProcessing.FileExportCommand fileExportCommand : fileExportCommandList)
      {
        // Every entry is checked, so with duplicate command names the last matching entry is the
        // one used.
        if (fileExportCommand != null && fileExportCommand.getCommandName() != null
            && fileExportCommand.getCommandName().equals(commandName))
        {
          fileExportInfo = fileExportCommand;
        }
      }
    }
    // A null or non-matching command list leaves fileExportInfo null and stops here before
    // anything is sent to the converter server.
    if (fileExportInfo == null)
    {
      throw new XciException("FileExportCommand [" + commandName + "] not configured");
    }

    // The cast requires the configured command to also be an EnoviaFileExportInfo.
    EnoviaFileExportParameter enoviaFileExportParameter = EnoviaFileExport.getEnoviaFileExportParameter((EnoviaFileExportInfo)fileExportInfo);

    ConverterServerUtil.v6FileExport(user, Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER"), inputpath, outputpath,
        enoviaFileExportParameter, retries, operationContext, reuselocks, skiponerror, libConvert, additionalArgs,
        jobName, reusableFiles);
  }
  /**
   * Do the FileExport via converter server.
   * 
   * @param processing FileExportProcessing.
   * @param user The user to process the doc.
   * @param path The path with files.
   * @param input Input variabels.
   * @param jobName The job to process this step.
   * @param reusableFiles All files which should be reused.
   * @param fileExportCommand Name of the command.
   * 
   * @throws XciException If anything goes wrong.
   */
  public boolean doV6FileExport(Enovia.FileExportProcessing processing, String user, String path, Map<String, String> mappings,
      Map<String, EnoviaFileExportDocumentResult[]> documentresults, Map<String, String> issued, EnoviaFileExportInput input,
      final String jobName, List<String> reusableFiles, List<String> allFiles, String fileExportCommand) throws XciException
  {
    LOG.debug("V6FileExportConverterServerManager.doV6FileExport start");
    try
    {
      // A null processing object and usecs set to false are rejected with the same message.
      if (processing != null && processing.isUsecs())
      {
        List<String> hosts = processing.getFileExportHost();
        if (hosts != null && !hosts.isEmpty())
        {
          File folder = new File(path);
          // The input files are written into the folder before the remote call, which reads from
          // this path.
          EnoviaFileExportBase.prepareExportFiles(folder, input);
          String resource = processing.getResource();
          String tdsUrl = processing.getTdsUrl();
          long csTimeout = processing.getCsTimeout();
          Map<String, Object> params = new HashMap<String, Object>();
          params.put("fileExportProcessing", processing);
          params.put("jobName", jobName);
          boolean ret = ResourceBalancer.getInstance().
              findHostAndExecute(resource, this, hosts, tdsUrl, csTimeout, user, path, reusableFiles, params, fileExportCommand);
          // The results are collected into mappings, documentresults, issued and allFiles only
          // after a normal return, even when ret is false; an exception skips this step.
          EnoviaFileExportBase.finishExportFiles(folder, mappings, documentresults, issued, jobName, allFiles);
          return ret;
        }
        else
        {
          throw new XciException("No FileExportHosts configured");
        }
      }
      else
      {
        throw new XciException("CS not configured");
      }
    }
    finally
    {
      LOG.debug("V6FileExportConverterServerManager.doV6FileExport end");
    }
  }
}
