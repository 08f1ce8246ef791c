/*
 * Converts the files that a stored structure's metadata.xml refers to, using the file conversion
 * tasks configured in the admin settings, and then updates the XML to match. doFileConversion
 * first resolves the work directory from the structure store and then reads metadata.xml from it.
 * prepare matches each FileRef's extension against the configured input types. convert hands the
 * resulting map to the converter server manager and checks that every expected output file exists.
 * finish then either rewrites the matching FileRefs and writes metadata.xml back, or, for
 * onlyConvert types, lists the outputs in additionalFiles.txt. workDirectory and hasWarnings are
 * filled in by earlier steps and read by later ones, so the steps must run in this order.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.converterserver.FileConversionConverterServerManager;
import com.caltelix.xci.convertertask.FileConverterTask;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.settings.admin.FileConversionTask;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlReader;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlUtil;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlWriter2;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

public class FileConversion implements XciService<String> {

  private static final Logger LOG = LogManager.getLogger(FileConversion.class);

  /**
   * Written into the work directory, one output file name per line, for conversions whose
   * onlyConvert flag is set.
   */
  public static final String ADDITIONAL_FILES_INFO_FILENAME = "additionalFiles.txt";

  /**
   * Used as the map key that groups file pairs; as a record it compares by value, so two task
   * definitions with the same input type, output type and flag share one entry.
   */
  public record ConversionType(String inputType, String outputType, boolean onlyConvert) {
  }

  private final ServiceParameters params;
  private final ServiceStatus state;
  /**
   * Stays null until doesTargetDirectoryExist resolves it; readXpdmXml, convert and finish all
   * resolve their paths against it.
   */
  private File workDirectory;
  /**
   * Set only by convert when the server returns warnings; it makes the final status WARNING
   * instead of SUCCESS.
   */
  private boolean hasWarnings = false;

  /**
   * konstruktor
   * 
   * @param xciServiceParameters
   */
  public FileConversion(FileConversion.ServiceParameters xciServiceParameters) {
    this.params = xciServiceParameters;
    // The status object's context supplies the admin settings and the skip policy used later, so
    // it is created before anything else runs.
    this.state = new ServiceStatus(Activity.FILE_CONVERSION, this.params.structureId, this.params.parentOperationCtx, params.report);
  }

  /** {@inheritDoc} */
  @Override
  public ServiceStatus getStatus() {
    return this.state;
  }

  /**
   * prüft ob ein Zielverzeichnis angegeben wurde und bestimmt es (dies wird das Arbeitsverzeichnis)
   * 
   * @return true wenn ein Verzeichnis gefunden wurde
   */
  private boolean doesTargetDirectoryExist() {
    if (!StringUtil.isNullOrEmpty(this.params.structureId)) { // ID gesetzt?
      // getInStoreFile may return null; the null check below turns that into a false result.
      this.workDirectory = new StructureStore(state.getContext().getAdminSettings().getAdministration().getPersistentDir()).getInStoreFile(this.params.structureId);
      if (this.workDirectory != null) {
        return true;
      }
    }
    // Reached when structureId is empty or no store file was found; the field still holds null on
    // a first call, so the result is false.
    return this.workDirectory != null;
  }

  private boolean checkParameter() {
    if (!doesTargetDirectoryExist()) {
      return false;
    }
    // The directory must be writable because finish writes metadata.xml, its copy and
    // additionalFiles.txt into it.
    return (this.workDirectory != null) && this.workDirectory.isDirectory() && this.workDirectory.canWrite();
  }

  /**
   * führt Dateiumwandlungen durch
   * 
   * @return status
   */
  public ServiceStatus doFileConversion() {
    // try-with-resources closes the context on every path, including exceptions caught below.
    try (OperationContext context = this.state.getContext()) {

      // isForce defaults to true in ServiceParameters, so the skip policy only matters when a
      // caller clears it.
      if (params.isForce || !maySkip()) {
        if (!checkParameter()) {
          this.state.setStatus(Status.FAILED_INVALID_PARAMETERS);
        } else {

          this.state.setStatus(Status.RUNNING);

          // xpmdxml lesen
          XpdmXml xpdmXml = readXpdmXml();

          // pruefen ob ueberhaupt file conversions notwendig sind
          LOG.info("checking for file conversion tasks ...");

          Map<ConversionType, List<FileConverterTask.FileConverterTaskInOutPair>> todos = prepare(xpdmXml);

          // The status is set to SUCCESS here, but the run does not stop; convert and finish still
          // run with the empty map, and the status is set again at the end.
          if (todos.isEmpty()) {
            LOG.info("no file conversions detected");
            this.state.setStatus(Status.SUCCESS);
          }
          if (LOG.isInfoEnabled()) {
            // Sums the list sizes over all conversion types; for example, lists of 3 and 2 pairs
            // log 5.
            int count = todos.keySet().stream().map(k -> todos.get(k).size()).reduce(0, Integer::sum);
            LOG.info("{} file conversions detected", count);
          }

          // file conversions ausfuehren
          if (!convert(context, todos)) {
            // A false result from the server becomes an exception, which the catch below turns
            // into FAILED.
            throw new FileConversionException("File conversion failed!");
          }

          LOG.info("updating XPDXML with file conversion results ...");

          finish(xpdmXml, todos);

          if (hasWarnings) {
            this.state.setStatus(Status.WARNING);
          } else {
            this.state.setStatus(Status.SUCCESS);
          }
        }
      } else {
        // On the skip path no files are touched; only the context's aggregated information is
        // stored as the result.
        this.state.setResult(context.getAggregatedOperationInformation());
        this.state.setStatus(Status.SKIPPED);
      }
    } catch (Exception e) {
      // Any failure ends here, including a missing metadata.xml, a failed server call and missing
      // output files, and it leaves the status as FAILED with the exception attached.
      ExceptionFormater.logException(LOG, "file conversion failed: " + e.getMessage(), e);
      this.state.setStatus(Status.FAILED, e);
    }
    return this.state;
  }

  private XpdmXml readXpdmXml() throws FileConversionException {
    File f = new File(getMetadataFileName(this.workDirectory));
    // canRead is also false when the file does not exist, so a missing metadata.xml is reported
    // with the same message.
    if (!f.canRead()) {
      throw new FileConversionException("Cannot read [" + f.getAbsolutePath() + "]!");
    }
    try {
      return new XpdmXmlReader().read(new FileInputStream(f));
    } catch (IOException | ParserConfigurationException | SAXException e) {
      throw new FileConversionException("Failed to read XPDMXML " + f + ": " + e.getMessage(), e);
    }
  }

  private Map<ConversionType, List<FileConverterTask.FileConverterTaskInOutPair>> prepare(XpdmXml xpdmXml) {

    List<FileRef> filerefs = xpdmXml.getAll(FileRef.class);
    Map<ConversionType, List<FileConverterTask.FileConverterTaskInOutPair>> conversions = new HashMap<>();

    if (null != filerefs) {

      Map<String, Set<ConversionType>> inputTypeMapping = new HashMap<>();

      // sammeln welche Dateiumwandlungen konfiguriert sind
      for (FileConversionTask f : FileConversionConverterServerManager.getGenericFileConversionTaskDefinitions(state.getContext().getAdminSettings())) {
        ConversionType c = new ConversionType(f.getInputType(), f.getOutputType(), f.isOnlyConvert());
        // One input type can map to several conversion types, so one file can yield several output
        // files.
        inputTypeMapping.computeIfAbsent(f.getInputType(), k -> new HashSet<>()).add(c);
      }

      if (!inputTypeMapping.isEmpty()) {
        // durchsehen was zu konvertieren waere
        for (FileRef fr : filerefs) {

          // input typ ermitteln
          String inputType = FileUtil.getExtensionFromFileName(fr.getFileName());
          if (inputTypeMapping.containsKey(inputType)) {
            // have conversion for input type
            for (ConversionType c : inputTypeMapping.get(inputType)) {
              String inputFile = fr.getFileName();
              // The output name appends the output type to the full input name; for example,
              // part.stp with output type jt gives part.stp.jt.
              String outputFile = inputFile + "." + c.outputType();
              // A file name that appears in several FileRefs is added once per FileRef, so the
              // same pair can occur more than once in a list.
              conversions.computeIfAbsent(c, k -> new ArrayList<>()).add(new FileConverterTask.FileConverterTaskInOutPair(inputFile, outputFile));
              LOG.debug("got file conversion [{}][{}][{}] of {} to {}", c.inputType(), c.outputType(), c.onlyConvert(), inputFile, outputFile);
            }
          }

        }
      }
    }
    return conversions;
  }

  private boolean convert(OperationContext context, Map<ConversionType, List<FileConverterTask.FileConverterTaskInOutPair>> todos) throws XciException {
    List<String> warnings = new ArrayList<>();
    // The server receives the work directory's absolute path together with the relative file names
    // and fills the warnings list.
    boolean result =
        FileConversionConverterServerManager.getInstance().genericFileConversion(context, this.workDirectory.getAbsolutePath(), todos, warnings, this.params.jobId);
    if (!warnings.isEmpty()) {
      this.hasWarnings = true;
      this.state.getWarnings().addAll(warnings);
      if (this.params.report != null) {
        this.params.report.getMessages().addAll(warnings);
      }

    }

    // Each expected output is resolved against the work directory, and the missing ones are
    // collected as "[input, output]" strings; collecting into a set removes repeated pairs.
    Set<String> missing = todos.values().stream().flatMap(List::stream).filter(f -> !Files.exists(this.workDirectory.toPath().resolve(f.outputFileName()))).map(f -> {
      return "[" + f.inputFileName() + ", " + f.outputFileName() + "]";
    }).collect(Collectors.toSet());

    if (!missing.isEmpty()) {
      // Missing outputs are fatal even when the server reported success, and every missing pair is
      // named in the message.
      throw new XciException("Cannot find file conversion results: " + String.join(", ", missing));
    }

    return result;
  }

  private void finish(XpdmXml xpdmXml, Map<ConversionType, List<FileConverterTask.FileConverterTaskInOutPair>> todos) throws FileConversionException {
    List<String> additionalFiles = new ArrayList<>();
    boolean writeNeeded = false;
    for (Map.Entry<ConversionType, List<FileConverterTask.FileConverterTaskInOutPair>> e : todos.entrySet()) {
      ConversionType c = e.getKey();
      // For onlyConvert types the converted files are kept as extra files, and the FileRefs still
      // point at the original inputs.
      if (c.onlyConvert()) {
        additionalFiles.addAll(e.getValue().stream().map(FileConverterTask.FileConverterTaskInOutPair::outputFileName).toList());
        if (LOG.isDebugEnabled()) {
          String files = e.getValue().stream().map(p -> "(" + p.inputFileName() + ", " + p.outputFileName() + ")").collect(Collectors.joining(", "));
          LOG.debug("skipping file section update, onlyConvert flag is set for [{}][{}]: {}", c.inputType(), c.outputType(), files);
        }
      } else {
        for (FileConverterTask.FileConverterTaskInOutPair p : e.getValue()) {
          // update the fileName in XpdmXml object
          for (FileRef fr : xpdmXml.getAll(FileRef.class)) {
            if (fr.getFileName().equals(p.inputFileName())) {
              fr.setFileName(p.outputFileName());
              // The geometry type is cleared and the content format is derived from the output file
              // name.
              fr.getFormat().setGeometryType(null);
              String content = XpdmXmlUtil.getFormatFromFileName(p.outputFileName());
              fr.getFormat().setContent(content);
              writeNeeded = true;
              LOG.debug("replaced file in {} with converted file: {}", fr, p.outputFileName());
            }
          }
        }
      }
    }

    // The file is only written when there is at least one onlyConvert output.
    if (!additionalFiles.isEmpty()) {
      try {
        // Files.write creates or truncates the file and writes the names as UTF-8 lines.
        Files.write(this.workDirectory.toPath().resolve(ADDITIONAL_FILES_INFO_FILENAME), additionalFiles);
      } catch (IOException e) {
        // Failing to write it only adds an entry to the status warnings; hasWarnings is not set,
        // so the final status does not change.
        this.state.getWarnings().add("Failed to write additional files info: " + e.getMessage());
        LOG.atError().withThrowable(e).log("Failed to write additional files info: {}", e.getMessage());
      }
    }

    // metadata.xml is rewritten only if at least one FileRef changed.
    if (writeNeeded) {
      LOG.info("writing updated XPDMXML ...");
      File f = new File(getMetadataFileName(this.workDirectory));
      try {
        XpdmXmlWriter2 w = new XpdmXmlWriter2();
        w.write(xpdmXml, f);
      } catch (IOException e) {
        // A failed write is fatal because metadata.xml would otherwise not match the converted
        // files.
        throw new FileConversionException("Failed to write XPDMXML after file conversion: " + e.getMessage(), e);
      }
      // The name works out to metadata.conv.out.xml, placed in the same directory as metadata.xml.
      File dst =
          new File(f.getParent(), "metadata.xml".substring(0, "metadata.xml".lastIndexOf(".")) + ".conv.out.xml");
      try {
        // An existing copy is replaced; a failed copy is only logged and does not change the
        // status.
        Files.copy(f.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
      } catch (IOException e) {
        LOG.atError().withThrowable(e).log("failed to copy metadata.xml for archival after XPDM export from [{}] to [{}]: {}", f.getAbsolutePath(),
            dst.getAbsolutePath(), e.getMessage());
      }
    } else {
      LOG.info("no update required for XPDMXML");
    }
  }

  /**
   * liefert den kompletten Dateinamen für metadata.xml
   * 
   * @param workDirectory
   * @return Pfad der metadata.xml im Arbeitsverzeichnis
   */
  public static String getMetadataFileName(final File workDirectory) {
    // Both readXpdmXml and finish use this path, so both always address the same metadata.xml.
    return FileUtil.makePath(workDirectory.getAbsolutePath(), new String[] { "metadata.xml" });
  }

  private boolean maySkip() {
    // Skipping is allowed when the context's policy is ENFORCE or ALLOW; every other value forces
    // the conversion to run.
    return switch (state.getContext().maySkip()) {
      case ENFORCE, ALLOW -> true;
      default -> false;
    };
  }


  /**
   * Sets the XML root element name that JAXB uses when this status is marshalled.
   */
  @XmlRootElement(name = "DoConversionServiceStatus")
  public static class ServiceStatus extends XciServiceStatusSkeleton<String> {

    /**
     * konstruktor
     * 
     * @param activity
     * @param structureId
     * @param context
     */
    public ServiceStatus(Activity activity, String structureId, OperationContext context, Report report) {
      super(activity, structureId, context, report);
    }
  }

  /**
   * parameter fuer den service
   */
  public static class ServiceParameters extends XciServiceParamsSkeleton {
    public boolean isForce = true;

    public String structureId;

    public String jobId;
  }

  public static class FileConversionException extends XciException {
    private static final long serialVersionUID = -4545227469855864975L;

    /**
     * Both constructors are private, so only FileConversion itself creates these exceptions.
     */
    private FileConversionException(String msg) {
      super(msg);
    }

    private FileConversionException(String msg, Throwable cause) {
      super(msg, cause);
    }
  }
}
