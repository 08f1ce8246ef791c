package com.caltelix.xci.converterserver;

import com.caltelix.xci.commons.ConverterServerUtil;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.EnoviaFolderImportInfo;
import com.caltelix.xci.enovia.EnoviaFolderImport;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.EnoviaFolderImportBase;
import com.caltelix.xci.processing.EnoviaFolderImportInput;
import com.caltelix.xci.processing.EnoviaFolderImportParameter;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * class for calling folder import in 6zu5 layer.<br>
 * This class initiates the processing and controls the parallel invocations of the converter server.<br>
 * The Import is called in a remote process.
 * 
 */
public class V6FolderImportConverterServerManager extends AbstractConverterServerManager
{
  private static final Logger LOG = LogManager.getLogger(V6FolderImportConverterServerManager.class);

  /**
   * Eagerly created shared instance; getInstance always returns this same object.
   */
  private static V6FolderImportConverterServerManager singleton = new V6FolderImportConverterServerManager();

  /**
   * Get an instance of V6FolderImportConverterServerManager.
   * 
   * @return the instance.
   */
  public static V6FolderImportConverterServerManager getInstance()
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
    Enovia.FolderImportProcessing.FolderImportCommand folderImportInfo = null;

    // The key "FolderImportProcessing" must equal the key put in doV6FolderImport, including its
    // capital F.
    Enovia.FolderImportProcessing folderImportProcessing = (Enovia.FolderImportProcessing)params.get("FolderImportProcessing");

    List<Enovia.FolderImportProcessing.FolderImportCommand> folderImportCommandList = folderImportProcessing
        .getFolderImportCommand();
    if (folderImportCommandList != null)
    {
      for (Enovia.FolderImportProcessing.FolderImportCommand folderImportCommand : folderImportCommandList)
      {
        // With duplicate command names the last matching entry is used.
        if (folderImportCommand != null && folderImportCommand.getCommandName() != null
            && folderImportCommand.getCommandName().equals(commandName))
        {
          folderImportInfo = folderImportCommand;
        }
      }
    }
    // An unknown name or a null list ends here with no converter server call.
    if (folderImportInfo == null)
    {
      throw new XciException("FolderImportCommand [" + commandName + "] not configured");
    }

    EnoviaFolderImportParameter enoviaFolderImportParameter = EnoviaFolderImport.getEnoviaFolderImportParameter((EnoviaFolderImportInfo)folderImportInfo);

    ConverterServerUtil.v6FolderImport(user, Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER"), inputpath, outputpath,
        enoviaFolderImportParameter, retries, operationContext, reuselocks, skiponerror, libConvert, additionalArgs, reusableFiles);
  }

  /**
   * Do the FolderImport via converter server.
   * 
   * @param processing FolderImportProcessing.
   * @param user The user to process the doc.
   * @param path The path with files.
   * @param input Input variabels.
   * @param allFiles All files of the import.
   * @param change Change flag.
   * @param reusableFiles All files which should be reused.
   * @param folderImportCommand Name of the command.
   * 
   * @throws XciException If anything goes wrong.
   */
  public boolean doV6FolderImport(Enovia.FolderImportProcessing processing, String user, String path, EnoviaFolderImportInput input,
      List<String> allFiles, boolean change, List<String> reusableFiles, String folderImportCommand) throws XciException
  {
    LOG.debug("V6FolderImportConverterServerManager.doV6FolderImport start");
    try
    {
      if (processing != null && processing.isUsecs())
      {
        List<String> hosts = processing.getFolderImportHost();
        if (hosts != null && !hosts.isEmpty())
        {
          File folder = new File(path);
          // The change flag is used both when preparing and when finishing, so both steps must
          // receive the same value.
          EnoviaFolderImportBase.prepareImportFolder(folder, input, change);
          String resource = processing.getResource();
          String tdsUrl = processing.getTdsUrl();
          long csTimeout = processing.getCsTimeout();
          Map<String, Object> params = new HashMap<String, Object>();
          params.put("FolderImportProcessing", processing);
          boolean ret = ResourceBalancer.getInstance().
              findHostAndExecute(resource, this, hosts, tdsUrl, csTimeout, user, path, reusableFiles, params, folderImportCommand);
          // allFiles is filled in only after a normal return from the balancer; on an exception it
          // stays as the caller passed it.
          EnoviaFolderImportBase.finishImportFolder(folder, allFiles, change);
          return ret;
        }
        else
        {
          throw new XciException("No FolderImportHosts configured");
        }
      }
      else
      {
        throw new XciException("CS not configured");
      }
    }
    finally
    {
      LOG.debug("V6FolderImportConverterServerManager.doV6FolderImport end");
    }
  }
}
