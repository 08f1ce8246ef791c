package com.caltelix.xci.converterserver;

import com.caltelix.xci.commons.ConverterServerUtil;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.EnoviaFolderExportInfo;
import com.caltelix.xci.enovia.EnoviaFolderExport;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.EnoviaFolderExportBase;
import com.caltelix.xci.processing.EnoviaFolderExportOutput;
import com.caltelix.xci.processing.EnoviaFolderExportParameter;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * class for calling folder export in 6zu5 layer.<br>
 * This class initiates the processing and controls the parallel invocations of the converter server.<br>
 * The Export is called in a remote process.
 * 
 */
public class V6FolderExportConverterServerManager extends AbstractConverterServerManager
{
  private static final Logger LOG = LogManager.getLogger(V6FolderExportConverterServerManager.class);

  /**
   * Eagerly created shared instance; getInstance always returns this same object.
   */
  private static V6FolderExportConverterServerManager singleton = new V6FolderExportConverterServerManager();

  /**
   * Get an instance of V6FolderExportConverterServerManager.
   * 
   * @return the instance.
   */
  public static V6FolderExportConverterServerManager getInstance()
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
      String operationContext, boolean reuselocks, boolean skiponerror, boolean libConvert, String additionalArgs,
      List<String> reusableFiles, Map<String, Object> params) throws XciException
  {
    Enovia.FolderExportProcessing.FolderExportCommand folderExportInfo = null;

    // The key "FolderExportProcessing" starts with a capital F, unlike the file and effectivity
    // managers, and must match the put in doV6FolderExport exactly.
    Enovia.FolderExportProcessing folderExportProcessing = (Enovia.FolderExportProcessing)params.get("FolderExportProcessing");

    List<Enovia.FolderExportProcessing.FolderExportCommand> folderExportCommandList = folderExportProcessing
        .getFolderExportCommand();
    if (folderExportCommandList != null)
    {
      for (Enovia.FolderExportProcessing.FolderExportCommand folderExportCommand : folderExportCommandList)
      {
        // The last command whose name equals commandName wins when names repeat.
        if (folderExportCommand != null && folderExportCommand.getCommandName() != null
            && folderExportCommand.getCommandName().equals(commandName))
        {
          folderExportInfo = folderExportCommand;
        }
      }
    }
    // Reached when the command list is null or has no entry with the requested name.
    if (folderExportInfo == null)
    {
      throw new XciException("FolderExportCommand [" + commandName + "] not configured");
    }

    EnoviaFolderExportParameter enoviaFolderExportParameter = EnoviaFolderExport.getEnoviaFolderExportParameter((EnoviaFolderExportInfo)folderExportInfo);

    // Unlike the file and effectivity calls, no jobName is passed to the converter server here.
    ConverterServerUtil.v6FolderExport(user, Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER"), inputpath, outputpath,
        enoviaFolderExportParameter, retries, operationContext, reuselocks, skiponerror, libConvert, additionalArgs, reusableFiles);
  }

  /**
   * Do the FolderExport via converter server.
   * 
   * @param processing FolderExportProcessing.
   * @param user The user to process the doc.
   * @param path The path with files.
   * @param sourcePath The source path.
   * @param parentId The parent id.
   * @param output Output variabels.
   * @param preview Preview flag.
   * @param reusableFiles All files which should be reused.
   * @param folderExportCommand Name of the command.
   * 
   * @throws XciException If anything goes wrong.
   */
  public boolean doV6FolderExport(Enovia.FolderExportProcessing processing, String user, String path, String sourcePath, String parentId,
      EnoviaFolderExportOutput output, boolean preview, List<String> reusableFiles, String folderExportCommand) throws XciException
  {
    LOG.debug("V6FolderExportConverterServerManager.doV6FolderExport start");
    try
    {
      if (processing != null && processing.isUsecs())
      {
        List<String> hosts = processing.getFolderExportHost();
        if (hosts != null && !hosts.isEmpty())
        {
          File folder = new File(path);
          // The source path, parent id and preview flag are written into the folder before the
          // remote call reads it.
          EnoviaFolderExportBase.prepareExportFolder(folder, sourcePath, parentId, preview);
          String resource = processing.getResource();
          String tdsUrl = processing.getTdsUrl();
          long csTimeout = processing.getCsTimeout();
          Map<String, Object> params = new HashMap<String, Object>();
          params.put("FolderExportProcessing", processing);
          // Only the processing object is passed through params; this path puts no jobName into
          // them.
          boolean ret = ResourceBalancer.getInstance().
              findHostAndExecute(resource, this, hosts, tdsUrl, csTimeout, user, path, reusableFiles, params, folderExportCommand);
          // Runs only if the balancer returns without throwing; the preview flag is applied again
          // when the output is read.
          EnoviaFolderExportBase.finishExportFolder(folder, output, preview);
          return ret;
        }
        else
        {
          throw new XciException("No FolderExportHosts configured");
        }
      }
      else
      {
        throw new XciException("CS not configured");
      }
    }
    finally
    {
      LOG.debug("V6FolderExportConverterServerManager.doV6FolderExport end");
    }
  }
}
