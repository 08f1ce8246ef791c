/*
 * Runs a file conversion inside one stored structure's directory and records the outcome in a
 * service status. doConversion first skips the work if the context allows it and the caller did
 * not force the run. Otherwise it resolves the working directory from the persistent structure
 * store and checks the file-conversion settings. The conversion then goes either to the converter
 * server manager or to local converters built from configured input/output/command entries; the
 * local path snapshots the directory before converting and zips the difference afterwards.
 * Collected messages go to the report and decide between success, warning and failure, and any
 * throwable ends in a failed status.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.FilesCompareUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.configuration.Conversion;
import com.caltelix.xci.configuration.FileConversionCommandDefinition;
import com.caltelix.xci.converterserver.FileConversionConverterServerManager;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.BatchMonitor;
import com.caltelix.xci.processing.FileConverterBase;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DoConversion
  implements
    XciService < String >
{

  private static final Logger LOG = LogManager.getLogger( DoConversion.class );

  /**
   * Both final fields are set once in the constructor; the status takes its entry point, parent
   * context and report from these parameters.
   */
  private final ServiceParameters params;
  private final ServiceStatus state;

  /**
   * Filled by getTargetDirectory and checkParameter and read later by doConversion, so
   * checkParameter must run before the conversion branch uses them.
   */
  private File workDirectory = null;
  private Conversion.FileConversion fileConversion = null;

  public DoConversion( final ServiceParameters params )
  {
    this.params = params;
    this.state =
      new ServiceStatus( Activity.CONVERT_DO, this.params.structureId,
        this.params.parentOperationCtx, params.report );
  }

  public ServiceStatus getStatus()
  {
    return this.state;
  }

  /**
   * Returns true only when workDirectory ends up non-null; with a null or empty structureId
   * nothing is looked up, so the result depends on a directory left from an earlier call.
   */
  private boolean getTargetDirectory()
    throws
      IOException
  {
    if ( !StringUtil.isNullOrEmpty( this.params.structureId ) )
    {
      this.workDirectory =
        new StructureStore( this.state.getContext().getSettings()
          .getConversion().getPersistentDir() )
            .getInStoreFile( this.params.structureId );
      if ( this.workDirectory != null )
      {
        return true;
      }
    }

    if ( this.workDirectory != null )
    {
      return true;
    }
    return false;
  }

  private boolean checkParameter( OperationContext context )
    throws
      IOException
  {
    //check base directory
    if ( !getTargetDirectory() )
    {
      return false;
    }

    //check conversion configuration
    fileConversion =
      context.getSettings().getConversion().getFileConversion();

    // A resolved directory is not enough: it must exist as a writable directory, and file
    // conversion must be configured and enabled.
    if ( this.workDirectory == null || !this.workDirectory.isDirectory()
      || !this.workDirectory.canWrite() || fileConversion == null
      || fileConversion.isEnabled() == false )
    {
      return false;
    }

    return true;
  }

  public ServiceStatus doConversion()
  {
    // The context is closed when this block exits, on the skip path, the invalid-parameter path
    // and after exceptions alike.
    try ( OperationContext context = this.state.getContext() )
    {
      // isForce defaults to true, so skipping is considered only when the caller explicitly sets
      // it to false.
      if ( !this.params.isForce && maySkip() )
      {
        this.state.setResult( context.getAggregatedOperationInformation() );
        this.state.setStatus( Status.SKIPPED );
        return this.state;
      }

      //do only if parameters valid
      if ( !checkParameter( context ) )
      {
        this.state.setStatus( Status.FAILED_INVALID_PARAMETERS );
      }
      else
      {
        this.state.setStatus( Status.RUNNING );

        boolean result = false;
        List < String > messages = new ArrayList < String >();

        // The usecs flag selects the converter server; otherwise converters run locally from the
        // single-file command list.
        if ( fileConversion.isUsecs() )
        {
          result =
            FileConversionConverterServerManager.getInstance().doConversion( context,
              params.structureId,
              this.workDirectory.getAbsolutePath(),
              fileConversion,
              messages, params.jobId );
        }
        else
        {
          Map < String, String > convertersFromConfiguration =
            new HashMap < String, String >();
          Conversion.FileConversion.SingleFileConversionCommand singleFileConversionCommand =
            fileConversion.getSingleFileConversionCommand();
          // Defaults used when no single-file command block is configured: timeout 0, empty
          // taskkill command, taskkill not disabled.
          long timeout = 0;
          String taskkillCommand = "";
          boolean disableTaskkill = false;
          if ( singleFileConversionCommand != null )
          {
            for ( FileConversionCommandDefinition fccd: singleFileConversionCommand.getConversionCommand() )
            {
              String inputtype = fccd.getInputtype();
              String outputtype = fccd.getOutputtype();
              String command = fccd.getCommand();

              if ( StringUtil.isNullOrEmpty( inputtype ) == false
                && StringUtil.isNullOrEmpty( outputtype ) == false
                && StringUtil.isNullOrEmpty( command ) == false )
              {
                // Key joins both types with a pipe, e.g. input "doc" and output "pdf" give
                // "doc|pdf"; entries missing any of the three values are dropped, and a later
                // entry with the same key replaces an earlier one.
                convertersFromConfiguration.put( inputtype + "|" + outputtype,
                  command );
              }
            }

            timeout = singleFileConversionCommand.getTimeout();
            taskkillCommand = singleFileConversionCommand.getTaskkillCommand();
            disableTaskkill = singleFileConversionCommand.isDisableTaskkill();
          }

          // Snapshot of the directory before conversion, later passed to createLocalConverterZip
          // together with the same directory.
          List < String > preComparePathes =
            FilesCompareUtil.getDirectoryCompareContent( this.workDirectory,
              "__" );

          try
          {
            BatchMonitor.get()
              .increaseLocalType( BatchMonitor.BatchType.FileConversion );
            // The finally block guarantees the FileConversion counter is decreased again even if
            // the conversion throws.
            result =
              FileConverterBase.doConversion( this.workDirectory,
                convertersFromConfiguration, timeout, taskkillCommand,
                disableTaskkill, messages );
          }
          finally
          {
            BatchMonitor.get()
              .decreaseLocalType( BatchMonitor.BatchType.FileConversion );
          }

          FilesCompareUtil.createLocalConverterZip( preComparePathes,
            this.workDirectory,
            Settings.getSettingNN( "ADDITIONAL_FILTER_CONVERTER" ) );
        }

        if ( result )
        {
          // A successful run that still produced messages is reported as WARNING, and the messages
          // are copied to the report when one exists.
          if ( messages.isEmpty() == false )
          {
            if ( params != null && params.report != null )
            {
              for ( String message: messages )
              {
                params.report.getMessages().add( message );
              }
            }
            this.state.setStatus( Status.WARNING );
          }
          else
          {
            this.state.setStatus( Status.SUCCESS );
          }
        }
        else
        {
          // Builds one line per message, e.g. messages "a" and "b" give "conversion
          // failed:\na\nb", and copies each to the report if present.
          String output = "conversion failed:";
          for ( int i = 0; i < messages.size(); i++ )
          {
            if ( params.report != null )
            {
              params.report.getMessages().add( messages.get( i ) );
            }
            output += "\n" + messages.get( i );
          }
          this.state.setStatus( Status.FAILED, new XciException( output ) );
        }

      }
    }
    catch ( Throwable e )
    {
      // Catching Throwable turns any error, including ones from checkParameter or the converters,
      // into a FAILED status instead of propagating.
      ExceptionFormater.logException( LOG, "failed to do conversion", e );
      this.state.setStatus( Status.FAILED, e );
    }

    return this.state;
  }

  /**
   * checks whether service may be skipped or not
   */
  private boolean maySkip()
  {
    // Both ALLOW and ENFORCE mean skipping; every other value makes the conversion run.
    switch ( this.state.getContext().maySkip() )
    {
      case ALLOW:
      case ENFORCE:
        return true;

      default:
        return false;
    }
  }

  @XmlRootElement(name = "DoConversionServiceStatus")
  public static class ServiceStatus
    extends
      XciServiceStatusSkeleton < String >
  {

    public ServiceStatus( Activity activity, String entryPoint,
        OperationContext parentOperationCtx, Report report )
    {
      super( activity, entryPoint, parentOperationCtx, report );
    }

  }

  public static class ServiceParameters
    extends
      XciServiceParamsSkeleton
  {
    public boolean isForce = true;
    public String structureId;
    public String jobId;
  }
}
