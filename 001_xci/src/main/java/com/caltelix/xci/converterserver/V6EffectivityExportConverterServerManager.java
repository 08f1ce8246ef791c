package com.caltelix.xci.converterserver;

import com.caltelix.xci.commons.ConverterServerUtil;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.EnoviaEffectivityExportInfo;
import com.caltelix.xci.enovia.EnoviaEffectivityExport;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.EnoviaEffectivityExportBase;
import com.caltelix.xci.processing.EnoviaEffectivityExportInput;
import com.caltelix.xci.processing.EnoviaEffectivityExportParameter;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * class for calling effectivity export in 6zu5 layer.<br>
 * This class initiates the processing and controls the parallel invocations of the converter server.<br>
 * The Export is called in a remote process.
 * 
 */
public class V6EffectivityExportConverterServerManager extends AbstractConverterServerManager
{
  private static final Logger LOG = LogManager.getLogger(V6EffectivityExportConverterServerManager.class);

  /**
   * Eagerly created when the class loads, so every caller of getInstance shares this one manager
   * and no lazy initialisation or locking is needed.
   */
  private static V6EffectivityExportConverterServerManager singleton = new V6EffectivityExportConverterServerManager();

  /**
   * Get an instance of V6EffectivityExportConverterServerManager.
   * 
   * @return the instance.
   */
  public static V6EffectivityExportConverterServerManager getInstance()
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
    Enovia.EffectivityExportProcessing.EffectivityExportCommand effectivityExportInfo = null;

    // The key "effectivityExportProcessing" must match the key doV6EffectivityExport puts into
    // params; a mismatch yields null and a NullPointerException on the next call.
    Enovia.EffectivityExportProcessing effectivityExportProcessing = (Enovia.EffectivityExportProcessing)params.get("effectivityExportProcessing");
    final String jobName = (String)params.get("jobName");
    
    List<Enovia.EffectivityExportProcessing.EffectivityExportCommand> effectivityExportCommandList = effectivityExportProcessing
        .getEffectivityExportCommand();
    // A null command list is treated like an empty one and ends in the "not configured" exception
    // below.
    if (effectivityExportCommandList != null)
    {
      for (Enovia.EffectivityExportProcessing.EffectivityExportCommand effectivityExportCommand : effectivityExportCommandList)
      {
        // The loop does not stop at the first match, so when several commands share the same name
        // the last one in the list wins.
        if (effectivityExportCommand != null && effectivityExportCommand.getCommandName() != null
            && effectivityExportCommand.getCommandName().equals(commandName))
        {
          effectivityExportInfo = effectivityExportCommand;
        }
      }
    }
    // The lookup failed, so no converter server call is made for an unknown or misspelled command
    // name.
    if (effectivityExportInfo == null)
    {
      throw new XciException("EffectivityExportCommand [" + commandName + "] not configured");
    }

    EnoviaEffectivityExportParameter enoviaEffectivityExportParameter = EnoviaEffectivityExport
        .getEnoviaEffectivityExportParameter((EnoviaEffectivityExportInfo)effectivityExportInfo);

    ConverterServerUtil.v6EffectivityExport(user, Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER"), inputpath, outputpath,
        enoviaEffectivityExportParameter, retries, operationContext, reuselocks, skiponerror, libConvert, additionalArgs, jobName,
        reusableFiles);
  }

  /**
   * Do the EffectivityExport via converter server.
   * 
   * @param processing EffectivityExportProcessing.
   * @param user The user to process the doc.
   * @param path The path with files.
   * @param input Input variabels.
   * @param jobName The job to process this step.
   * @param reusableFiles All files which should be reused.
   * @param effectivityExportCommand Name of the command.
   *          
   * @throws XciException If anything goes wrong.
   */
  public boolean doV6EffectivityExport(Enovia.EffectivityExportProcessing processing, String user, String path,
      EnoviaEffectivityExportInput input,final String jobName, List<String> reusableFiles, String effectivityExportCommand) throws XciException
  {
    LOG.debug("V6EffectivityExportConverterServerManager.doV6EffectivityExport start");
    try
    {
      // Only converter server processing is supported; a null processing object or usecs set to
      // false both fail with the same "CS not configured" message.
      if (processing != null && processing.isUsecs())
      {
        List<String> hosts = processing.getEffectivityExportHost();
        if (hosts != null && !hosts.isEmpty())
        {
          File folder = new File(path);
          // The folder is prepared before a host is chosen, so the input files already exist when
          // the remote export reads the path.
          EnoviaEffectivityExportBase.prepareExportEffectivities(folder, input);

          String resource = processing.getResource();
          String tdsUrl = processing.getTdsUrl();
          long csTimeout = processing.getCsTimeout();

          Map<String, Object> params = new HashMap<String, Object>();
          params.put("effectivityExportProcessing", processing);
          params.put("jobName", jobName);
          // The host list, timeout and processing object reach callProcessing only through params
          // and the balancer; callProcessing reads them back by the same keys.
          boolean ret = ResourceBalancer.getInstance().
              findHostAndExecute(resource, this, hosts, tdsUrl, csTimeout, user, path, reusableFiles, params, effectivityExportCommand);
          // This runs only when findHostAndExecute returns normally, whether ret is true or false;
          // if it throws, the finish step is skipped and the exception propagates.
          EnoviaEffectivityExportBase.finishExportEffectivities(folder, jobName );
          return ret;
        }
        else
        {
          throw new XciException("No EffectivityExportHosts configured");
        }
      }
      else
      {
        throw new XciException("CS not configured");
      }
    }
    finally
    {
      LOG.debug("V6EffectivityExportConverterServerManager.doV6EffectivityExport end");
    }
  }
}
