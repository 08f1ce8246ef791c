package com.caltelix.xci.converterserver;

import com.caltelix.xci.commons.ConverterServerUtil;
import com.caltelix.xci.configuration.Conversion;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * class for calling V6Postprocessing in 6zu5 layer.<br>
 * This class initiates the processing and controls the parallel invocations of the converter server.<br>
 * The postprocessing is called in a remote process.
 * 
 */

public class V6PostProcessingConverterServerManager extends AbstractConverterServerManager
{
  private static final Logger LOG = LogManager.getLogger(V6PostProcessingConverterServerManager.class);

  /**
   * Eagerly created shared instance; getInstance always returns this same object.
   */
  private static V6PostProcessingConverterServerManager singleton = new V6PostProcessingConverterServerManager();

  /**
   * Get an instance of V6PostProcessingConverterServerManager.
   * 
   * @return the instance.
   */
  public static V6PostProcessingConverterServerManager getInstance()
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
    
    // Only the file name travels in params; the remote side finds it within inputpath, which
    // doV6Postprocessing sets to the file's parent directory.
    String xmlXpdmFileName = (String)params.get("XmlXpdmFileName"); 
    
    // commandName is passed straight through here, with no lookup of a configured command as in
    // the other managers.
    ConverterServerUtil.convertV6Postprocessing(user, Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER"), inputpath, outputpath,
        xmlXpdmFileName, commandName, retries, operationContext, reuselocks,
        skiponerror, libConvert, additionalArgs, reusableFiles);
  }

  /**
   * Do the Postprocessing via converter server.
   * 
   * @param context The operation context.
   * @param user The user to process the doc.
   * @param xmlXpdmFile The xml xpdm file with the result of the cs process.
   * @param reusableFiles All files which should be reused.
   * @param commandName Name of the command.
   * 
   * @throws XciException If anything goes wrong.
   */
  public boolean doV6Postprocessing(OperationContext context, String user, String xmlXpdmFile, List<String> reusableFiles, String commandName)
      throws XciException
  {
    LOG.debug("V6PostProcessingConverterServerManager.doV6Postprocessing start");
    try
    {
      // The settings chain is read without null checks; only the final V6ToV5Postprocessing value
      // is checked for null.
      Conversion.V6ToV5Postprocessing v6ToV5Postprocessing = context.getSettings().getConversion().getV6ToV5Postprocessing();

      if (v6ToV5Postprocessing != null && v6ToV5Postprocessing.isUsecs())
      {
        List<String> hosts = v6ToV5Postprocessing.getV6PostprocessingHost();
        if (hosts != null && !hosts.isEmpty())
        {
          String resource = v6ToV5Postprocessing.getResource();
          String tdsUrl = v6ToV5Postprocessing.getTdsUrl();
          long csTimeout = v6ToV5Postprocessing.getCsTimeout();
          // The given path is split into a directory and a file name; for example, "/w/a/r.xml"
          // becomes the directory "/w/a" and the name "r.xml".
          final File xmlXpdm = new File(xmlXpdmFile);
          final String xmlXpdmFileName = xmlXpdm.getName();
          // The path has no parent when xmlXpdmFile has no directory part, so lpath is null in
          // that case.
          final String lpath = xmlXpdm.getParent();    
          
          Map<String, Object> params = new HashMap<String, Object>();
          params.put("XmlXpdmFileName", xmlXpdmFileName);
          // Here the result is returned directly, because this manager has no prepare or finish
          // step.
          return ResourceBalancer.getInstance().findHostAndExecute(resource, this, hosts, tdsUrl, csTimeout, user, lpath, reusableFiles, params, commandName);
        }
        else
        {
          throw new XciException("No V6PostprocessingHost configured");
        }
      }
      else
      {
        throw new XciException("CS not configured");
      }
    }
    finally
    {
      LOG.debug("V6PostProcessingConverterServerManager.doV6Postprocessing end");
    }
  }
}
