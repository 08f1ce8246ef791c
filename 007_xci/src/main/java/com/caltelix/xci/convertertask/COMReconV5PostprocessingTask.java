package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;

/**
 * COMRecon for V5 data postprocessing converter server task
 */
public class COMReconV5PostprocessingTask extends COMReconConverterTask {

    /**
     * name of the file which is created as result from V5 postprocessing
     */
    public static final String POSTPROCESSING_OUTPUT_FILE_NAME = "files.new";

    /**
     * May contain directory parts. run() resolves it under the work directory, while
     * getRequiredFiles keeps only its last name element.
     */
    public final String metadataFileName;

    /**
     * create a new COMRecon V5 postprocessing converter server task
     *
     * @param metadataFileName filename for the metadata file to be postprocessed
     * @param synchronous true if the task is synchronous, false for asynchronous
     * @param timeoutMs max running time in milliseconds
     * @param workDirectory content is handled as server internal path when task is run from server, or
     *        will be handled as key at the registered downloader
     */
    public COMReconV5PostprocessingTask(
            final String name,
            final String metadataFileName,
            final long timeoutMs,
            final boolean synchronous,
            final String workDirectory
    ) {
        super(
                ConverterServerTaskType.COMRECON_V5_POSTPROCESSING,
                name,
                timeoutMs,
                synchronous,
                workDirectory
        );

        this.metadataFileName = metadataFileName;
    }

    public COMReconV5PostprocessingTask(final JSONObject json) {
        super(json);
        // Reads the "v5Postprocessing" section that toJSON writes.
        final JSONObject postprocess = json.getJSONObject("v5Postprocessing");
        this.metadataFileName = postprocess.getString("metadataFilename");
    }

    @Override
    public JSONObject toJSON() {
        final JSONObject postprocess = new JSONObject();
        postprocess.put("metadataFilename", this.metadataFileName);

        final JSONObject json = super.toJSON();
        json.put("v5Postprocessing", postprocess);
        return json;
    }

    /**
     * Run the postprocessing using COMRecon
     *
     * @param errorList Will update this with error description in case of error
     *
     * @return true if conversion was successful, false otherwise
     * @throws XciException for any error while preparing or running COMRecon
     */
    @Override
    public boolean run(final List<String> errorList) throws XciException {
        final String METHOD_NAME = "COMReconV5PostprocessingTask.run";
        Tasklogger.startFunction(METHOD_NAME);
        try {
            // An empty name is rejected as well as null.
            if (StringUtil.isNullOrEmpty(metadataFileName)) {
                throw new XciException("postprocessXmlXpdmFile is null in COMReconV5PostprocessingTask");
            }

            // Example: workDirectory "/w" with metadataFileName "sub/m.xml" gives /w/sub/m.xml.
            // With a null workDirectory, File uses the child name alone.
            final File postprocessXmlXpdmFile = new File(this.workDirectory , metadataFileName);
            // A bare name with no work directory has no parent, e.g. null workDirectory with
            // "m.xml", and is rejected here.
            if (postprocessXmlXpdmFile.getParentFile() == null) {
                throw new XciException("postprocessXmlXpdmFile parent Directory is null in COMReconV5PostprocessingTask");
            }

            // files.new is placed next to the metadata file, not necessarily in the work
            // directory, e.g. /w/sub/files.new. This path is always absolute.
            String postprocessingOutputPath = getPostprocessingOutputFileName(postprocessXmlXpdmFile.getParentFile());
            // getPath keeps the form as given, so this is relative when the work directory is
            // relative, unlike the files.new path.
            final String metadataFileNamePath = postprocessXmlXpdmFile.getPath();

            // set environment variables for option file handling
            final Map<String, String> env = new HashMap<>();
            env.put("XCI_INFILE", metadataFileNamePath);
            env.put("XCI_LOGFILE", metadataFileNamePath + ".log");
            // Tells COMRecon where to write files.new. The same path is registered below as a
            // result file.
            env.put("XCI_CATUPDATENEWFILES", postprocessingOutputPath);

            // register output files created by COMRecon
            this.resultFiles.add(Paths.get(metadataFileNamePath + ".log"));
            this.resultFiles.add(Paths.get(postprocessingOutputPath));

            // The log and files.new paths are registered before the run, so they are returned by
            // getResultFiles whatever COMRecon returns.
            return runComRecon(env, errorList);
        } catch (Exception e) {
            // Every failure, including the XciException thrown above, is wrapped in a new
            // XciException.
            throw new XciException(e);
        } finally {
            Tasklogger.endFunction(METHOD_NAME);
        }
    }

    /**
     * Only the last name element of the metadata file is requested, e.g. "sub/m.xml" gives
     * "m.xml". It is listed with the V5 model extensions.
     */
    @Override
    public ConverterServerTask.TaskRequiredFiles getRequiredFiles() {
        return new ConverterServerTask.TaskRequiredFiles(
                Set.of(Paths.get(this.metadataFileName).getFileName().toString()),
                Set.of("CATPart", "CATProduct", "CATDrawing", "cgr", "model")
        );
    }

    @Override
    public Set<Path> getResultFiles() throws XciException {

        // add the V5 model files from the work directory to the files registered in run()
        try (Stream<Path> files = Files.list(Paths.get(this.workDirectory))) {
            // Only regular files directly in the work directory are added, matched by name suffix.
            // Repeated calls add to and return the same internal set.
            this.resultFiles.addAll(files.filter(
                    p -> {
                        final String s = p.getFileName().toString();
                        return Files.isRegularFile(p)
                                && (s.endsWith("CATPart")
                                || s.endsWith("CATProduct")
                                || s.endsWith("CATDrawing")
                                || s.endsWith("cgr")
                                || s.endsWith("model"));
                    }).collect(Collectors.toSet()));
        } catch (IOException e) {
            throw new XciException("Failed to list result files for V5 Postprocessing: " + e.getMessage(), e);
        }

        return this.resultFiles;
    }

    /**
     * build the path for the result file used by COMRecon
     * for postprocessing
     *
     * @param postprocessDirectory         Where to find the post-processing data
     * @return the path of the postprocessing output file
     * @throws XciException if the directory is null
     */
    public static String getPostprocessingOutputFileName(final File postprocessDirectory) throws XciException {
        // A null directory is rejected with XciException rather than letting getAbsolutePath fail.
        if (postprocessDirectory == null) {
            throw new XciException("postprocessDirectory is null in getPostprocessingOutputFileName");
        }

        // Example: directory /w/sub gives /w/sub/files.new.
        return FileUtil.makePath(postprocessDirectory.getAbsolutePath(), POSTPROCESSING_OUTPUT_FILE_NAME);

    }

    /**
     * build the path for the postprocessing input file: the given file's
     * absolute path with its extension replaced by .post.in.xpdm
     *
     * @param filename file to be postprocessed
     * @return the path of the postprocessing input file
     */
    public static String getPostprocessingInputFileName(final File filename) {
        // The cut is at the last dot in the whole absolute path, e.g. /w/m.xml gives
        // /w/m.post.in.xpdm. A path without any dot makes substring throw
        // StringIndexOutOfBoundsException.
        return filename.getAbsolutePath().substring(
                        0,
                        filename.getAbsolutePath().lastIndexOf(".")
                ) + ".post.in.xpdm";
    }

    @Override
    protected String getTaskParametersAsString() {
        final String sb = "metadataFilename=" + this.metadataFileName + "; "
                + super.getTaskParametersAsString();
        return sb;
    }

    @Override
    public String toString() {
        return "COMReconV5PostprocessingTask(" + getTaskParametersAsString() + ")";
    }
}
