package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.converterserver.FileConversionConverterServerManager;
import com.caltelix.xci.convertertask.FileConverterTask;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.settings.admin.FileConversionTask;
import com.caltelix.xci.xpdmxml.CADOrigin;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements the business logic of NX POWER'BY visualization files generation
 */
public class NXPowerByFileConversion implements XciService<String> {

    private static final Logger LOG = LogManager.getLogger(NXPowerByFileConversion.class);

    private final ServiceParameters params;
    private final ServiceStatus state;

    /**
     * directory for the conversion task
     */
    private final File workDirectory;

    /**
     * Creates a new instance of {@code NXPowerByFileConversion} using the specified
     * parameters.
     *
     * @param params the parameters for parameterizing the conversion
     */
    public NXPowerByFileConversion(ServiceParameters params) {
        // The work directory is resolved once here from the persistent store and the structure id,
        // so a null structure id reaches the store before the id check in
        // doNXPowerByFileConversion runs.
        this.params = params;
        this.state = new ServiceStatus(Activity.NX_POWERBY_VISU_GEN,
                this.params.structureId,
                this.params.parentOperationCtx,
                params.report);
        StructureStore structureStore = new StructureStore(state.getContext().getAdminSettings().getAdministration().getPersistentDir());
        this.workDirectory = structureStore.getInStoreFile(this.params.structureId);
    }

    /**
     * Performs the NX POWER'BY geometry and drawing visualization files generation, i.e.
     * <ol>
     * <li>NX POWER'BY geometry: <code>prt</code> => <code>cgr</code></li>
     * <li>NX POWER'BY drawing: <code>prt</code> => <code>svg</code></li>
     * </ol>
     *
     * @return the service status
     */
    public ServiceStatus doNXPowerByFileConversion() {
        try (OperationContext ctx = this.state.getContext()) {
            // The skip check comes before parameter validation, so a skippable run reports SKIPPED
            // even without a structure id; isForce defaults to true, so skipping only happens when
            // a caller clears it.
            if (!this.params.isForce && this.maySkip()) {
                this.state.setResult(ctx.getAggregatedOperationInformation());
                this.state.setStatus(Status.SKIPPED);
                return this.state;
            }
            if (StringUtil.isNullOrEmpty(this.params.structureId)) {
                this.state.setStatus(Status.FAILED_INVALID_PARAMETERS);
                LOG.error("no structure id specified");
                return this.state;
            }
            this.state.setStatus(Status.RUNNING);

            // A set, so a name produced by both geometry and drawing conversion is listed once; an
            // XciException from either step jumps to the outer catch and no list file is written.
            Set<String> result = new HashSet<>();
            result.addAll(generateCgrForNXGeometry(ctx));
            result.addAll(generateSvgForNXDrawings(ctx));

            // Failing to write the list of generated files only adds a warning; the status still
            // becomes SUCCESS.
            try {
                Files.write(workDirectory.toPath().resolve("additionalFiles.txt"), result);
            } catch (IOException e) {
                this.state.getWarnings().add("Failed to write additional files info: " + e.getMessage());
                LOG.atError().withThrowable(e).log("Failed to write additional files info: {}", e.getMessage());
            }

            this.state.setStatus(Status.SUCCESS);
        } catch (Throwable e) {
            ExceptionFormater.logException(LOG, "failed to do NX POWER'BY visualization files generation", e);
            this.state.setStatus(Status.FAILED, e);
        }
        return this.state;
    }

    /**
     * Generate cgr files for all NX geometry files
     *
     * @param ctx The {@link OperationContext} to be used for the conversion
     * @return set of names of successfully generated cgr files
     * @throws XciException if converting a file fails
     */
    private Set<String> generateCgrForNXGeometry(OperationContext ctx) throws XciException {
        // Only Rep3D entries whose file reference format equals the NX CAD origin value are
        // converted; entries without a file reference or format are ignored, and duplicate file
        // names collapse in the set.
        List<Rep3D> rep3Ds = params.xpdmxml.getAll(Rep3D.class);
        Set<String> geometry = new HashSet<>();

        for (Rep3D rep3D : rep3Ds) {
            if (rep3D.getFileRef() != null
                    && rep3D.getFileRef().getFormat() != null
                    && rep3D.getFileRef().getFormat().getContent().equals(CADOrigin.NX.value())) {
                geometry.add(rep3D.getFileRef().getFileName());
            }
        }

        if (geometry.isEmpty()) {
            LOG.info("no NX geometry found for conversion to cgr");
            return Collections.emptySet();
        }

        LOG.debug("found {} NX geometry for conversion to cgr: {}", geometry.size(), String.join(", ", geometry));

        // A generic prt to cgr task is preferred; otherwise both POWER'BY steps prt to stp and stp
        // to cgr must be configured, and with only one of them nothing is converted and just a
        // warning is logged.
        if (FileConversionConverterServerManager.findMatchingGenericFileConversionTask(ctx.getAdminSettings(), "prt", "cgr") != null) {
            convertSingleStep(ctx, geometry, "prt", "cgr");
        } else {
            FileConversionTask fct1 = FileConversionConverterServerManager.findMatchingPowerByFileConversionTask(ctx.getAdminSettings(), "prt", "stp");
            FileConversionTask fct2 = FileConversionConverterServerManager.findMatchingPowerByFileConversionTask(ctx.getAdminSettings(), "stp", "cgr");
            if (fct1 == null || fct2 == null) {
                LOG.warn("no file conversion task defined for NX POWER'BY geometry conversion");
            } else {
                // The second step reads the stp files written by the first, so the order matters:
                // for "a.prt" step one writes "a.prt.stp" and step two reads it as input because
                // its name does not end in "cgr"-step's source extension... it ends with "stp", so
                // it is used as is.
                convertSingleStep(ctx, geometry, "prt", "stp");
                convertSingleStep(ctx, geometry, "stp", "cgr");
            }
        }

        // Only outputs present in the work directory are reported, e.g. "a.prt" yields "a.prt.cgr"
        // if that file exists.
        return geometry.stream().map(name -> name + ".cgr").filter(name -> Files.exists(this.workDirectory.toPath().resolve(name))).collect(Collectors.toSet());
    }

    /**
     * Generate svg files for all NX drawings
     *
     * @param ctx The {@link OperationContext} to be used for the conversion
     * @return set of names of successfully generated svg files
     * @throws XciException if converting a file fails
     */
    private Set<String> generateSvgForNXDrawings(OperationContext ctx) throws XciException {
        List<Drawing> drawings = params.xpdmxml.getAll(Drawing.class);
        Set<String> drawing2d = new HashSet<>();

        for (Drawing drawing : drawings) {
            if (drawing.getFileRef() != null
                    && drawing.getFileRef().getFormat() != null
                    && drawing.getFileRef().getFormat().getContent().equals(CADOrigin.NX.value())) {
                drawing2d.add(drawing.getFileRef().getFileName());
            }
        }

        if (drawing2d.isEmpty()) {
            LOG.info("no NX drawings found for conversion to svg");
            return Collections.emptySet();
        }

        LOG.debug("found {} NX drawings for conversion to svg: {}", drawing2d.size(), String.join(", ", drawing2d));

        // Drawings need a single prt to svg POWER'BY task; without it a warning is logged and an
        // empty set results.
        FileConversionTask fct = FileConversionConverterServerManager.findMatchingPowerByFileConversionTask(ctx.getAdminSettings(), "prt", "svg");
        if (fct == null) {
            LOG.warn("no file conversion task defined for NX POWER'BY drawing visualization generation");
        } else {
            convertSingleStep(ctx, drawing2d, "prt", "svg");
        }

        return drawing2d.stream().map(name -> name + ".svg").filter(name -> Files.exists(this.workDirectory.toPath().resolve(name))).collect(Collectors.toSet());
    }

    /**
     * Convert a set of files from one format to another
     *
     * @param ctx       The {@link OperationContext} to be used for the conversion
     * @param fileNames The names of the files to be converted
     * @param inExt     file ending of the input files
     * @param outExt    file ending of the output files
     * @throws XciException if converting a file fails
     */
    private void convertSingleStep(OperationContext ctx, Set<String> fileNames, String inExt, String outExt) throws XciException {
        // Output names are always the original name plus the target extension, e.g. "a" to "a.prt"
        // as input and "a.svg" as output, while "a.prt" stays as input and gives "a.prt.svg".
        List<FileConverterTask.FileConverterTaskInOutPair> pairs = fileNames.stream().map(fileName -> {
            String inFileName = fileName;
            if (!fileName.endsWith(inExt)) {
                // input names not ending with the source extension get it appended
                inFileName += '.' + inExt;
            }
            return new FileConverterTask.FileConverterTaskInOutPair(inFileName, fileName + '.' + outExt);
        }).toList();

        if (LOG.isInfoEnabled()) {
            LOG.info("converting {} files from {} to {}: {}", pairs.size(), inExt, outExt, pairs.stream().map(FileConverterTask.FileConverterTaskInOutPair::inputFileName).collect(Collectors.joining(", ")));
        }

        // Converter failure becomes an exception, aborting the remaining conversions of this run.
        if (!convertFiles(ctx, pairs, inExt, outExt)) {
            throw new XciException("Failed to convert files to " + outExt + ": " + fileNames);
        }
    }

    /**
     * Runs the POWER'BY file conversion and checks that all output files exist
     */
    private boolean convertFiles(OperationContext ctx, List<FileConverterTask.FileConverterTaskInOutPair> inOutMap, String inExt, String outExt) throws XciException {
        List<String> messages = new ArrayList<>();
        Map<FileConversion.ConversionType, List<FileConverterTask.FileConverterTaskInOutPair>> casMap = new HashMap<>();
        // All pairs go to the converter as one batch under a single conversion type.
        casMap.put(new FileConversion.ConversionType(inExt, outExt, true), inOutMap);

        boolean conversionSuccess;

        conversionSuccess = FileConversionConverterServerManager.getInstance().powerByFileConversion(ctx, this.workDirectory.getAbsolutePath(), casMap, messages, params.jobId);

        // Converter messages are copied to the report even when the conversion later fails.
        if (!messages.isEmpty() && params.report != null) {
            params.report.getMessages().addAll(messages);
        }

        // A missing output throws before the converter's own result is returned, so a missing file
        // takes precedence over a reported success.
        Set<String> missingOutFiles = inOutMap.stream()
                .filter(inOut -> !Files.exists(this.workDirectory.toPath().resolve((inOut.outputFileName()))))
                .map(inOutFile -> '[' + inOutFile.inputFileName() + ", " + inOutFile.outputFileName() + ']')
                .collect(Collectors.toSet());
        if (!missingOutFiles.isEmpty()) {
            throw new XciException("Cannot find file conversion results: " + String.join(", ", missingOutFiles));
        }
        return conversionSuccess;
    }

    /**
     * @return {@code true} if operation may be skipped, {@code false} otherwise
     */
    private boolean maySkip() {
        // Any mode other than ALLOW or ENFORCE prevents skipping.
        return switch (this.state.getContext().maySkip()) {
            case ALLOW, ENFORCE -> true;
            default -> false;
        };
    }

    @Override
    public ServiceStatus getStatus() {
        return this.state;
    }

    /**
     * Class for holding the parameters for the conversion
     */
    public static class ServiceParameters extends XciServiceParamsSkeleton {
        public boolean isForce = true;
        public String structureId;
        public String jobId;
        public XpdmXml xpdmxml;
    }

    /**
     * Class for representing the responses of the {@code doNXPowerByFileConversion} method
     */
    public static class ServiceStatus extends XciServiceStatusSkeleton<String> {

        public ServiceStatus(Activity activity,
                             String structureId,
                             OperationContext ctx,
                             Report report) {
            super(activity, structureId, ctx, report);
        }
    }

}
