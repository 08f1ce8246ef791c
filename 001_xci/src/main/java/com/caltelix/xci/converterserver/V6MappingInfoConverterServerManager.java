package com.caltelix.xci.converterserver;

import com.caltelix.xci.commons.ConverterServerUtil;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.EnoviaMappingInfoInfo;
import com.caltelix.xci.enovia.EnoviaMappingInfo;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.EnoviaMappingInfoBase;
import com.caltelix.xci.processing.EnoviaMappingInfoInput;
import com.caltelix.xci.processing.EnoviaMappingInfoParameter;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * class for calling mappingInfo in 6zu5 layer.<br>
 * This class initiates the processing and controls the parallel invocations of the converter server.<br>
 * The MappingInfo is called in a remote process.
 * 
 */
public class V6MappingInfoConverterServerManager extends AbstractConverterServerManager
{
  private static final Logger LOG = LogManager.getLogger(V6MappingInfoConverterServerManager.class);

  /**
   * Eagerly created shared instance; getInstance always returns this same object.
   */
  private static V6MappingInfoConverterServerManager singleton = new V6MappingInfoConverterServerManager();

  /**
   * Get an instance of V6MappingInfoConverterServerManager.
   * 
   * @return the instance.
   */
  public static V6MappingInfoConverterServerManager getInstance()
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
    // Get MappingInfoInfo
    Enovia.MappingInfoProcessing.MappingInfoCommand mappingInfoInfo = null;
    // The key "MappingInfoProcessing" must match the key put in doV6MappingInfo; a null result
    // fails on the next line.
    Enovia.MappingInfoProcessing mappingInfoProcessing = (Enovia.MappingInfoProcessing)params.get("MappingInfoProcessing");  
    // jobName may be null if the caller passed null; it is forwarded to the converter server
    // unchanged.
    final String jobName = (String)params.get("jobName");
    
    List<Enovia.MappingInfoProcessing.MappingInfoCommand> mappingInfoCommandList = mappingInfoProcessing.getMappingInfoCommand();
    if (mappingInfoCommandList != null)
    {
      for (Enovia.MappingInfoProcessing.MappingInfoCommand mappingInfoCommand : mappingInfoCommandList)
      {
        // All entries are scanned, so the last command with a matching name is used.
        if (mappingInfoCommand != null && mappingInfoCommand.getCommandName() != null
            && mappingInfoCommand.getCommandName().equals(commandName))
        {
          mappingInfoInfo = mappingInfoCommand;
        }
      }
    }
    // An unknown command name aborts before any remote work is done.
    if (mappingInfoInfo == null)
    {
      throw new XciException("MappingInfoCommand [" + commandName + "] not configured");
    }

    EnoviaMappingInfoParameter enoviaMappingInfoParameter = EnoviaMappingInfo.getEnoviaMappingInfoParameter((EnoviaMappingInfoInfo)mappingInfoInfo);

    ConverterServerUtil.v6MappingInfo(user, Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER"), inputpath, outputpath,
        enoviaMappingInfoParameter, retries, operationContext, reuselocks, skiponerror, libConvert, additionalArgs,
        jobName, reusableFiles);
  }
  /**
   * Do the MappingInfo via converter server.
   * 
   * @param processing MappingInfoProcessing.
   * @param user The user to process the doc.
   * @param path The path with files.
   * @param mappings contains the mappings.
   * @param input Input variabels.
   * @param jobName The job to process this step.
   * @param reusableFiles All files which should be reused.
   * @param mappingInfoCommand Name of the command.
   * 
   * @throws XciException If anything goes wrong.
   */
  public boolean doV6MappingInfo(Enovia.MappingInfoProcessing processing, String user, String path, Map<String, String> mappings,
      EnoviaMappingInfoInput input, String jobName, List<String> reusableFiles, String mappingInfoCommand) throws XciException
  {
    LOG.debug("V6MappingInfoConverterServerManager.doV6MappingInfo start");
    try
    {
      if (processing != null && processing.isUsecs())
      {
        List<String> hosts = processing.getMappingInfoHost();
        if (hosts != null && !hosts.isEmpty())
        {
          File folder = new File(path);
          // The input is written into the folder before the remote run reads this path.
          EnoviaMappingInfoBase.prepareMappingInfo(folder, input);
          String resource = processing.getResource();
          String tdsUrl = processing.getTdsUrl();
          long csTimeout = processing.getCsTimeout();

          Map<String, Object> params = new HashMap<String, Object>();
          params.put("MappingInfoProcessing", processing);
          params.put("jobName", jobName);
          boolean ret = ResourceBalancer.getInstance().
              findHostAndExecute(resource, this, hosts, tdsUrl, csTimeout, user, path, reusableFiles, params, mappingInfoCommand);
          // The mappings are filled from the folder only after a normal return, even when ret is
          // false.
          EnoviaMappingInfoBase.finishMappingInfo(folder, mappings, jobName);
          return ret;
        }
        else
        {
          throw new XciException("No MappingInfoHosts configured");
        }
      }
      else
      {
        throw new XciException("CS not configured");
      }
    }
    finally
    {
      LOG.debug("V6MappingInfoConverterServerManager.doV6MappingInfo end");
    }
  }
}
