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
 * COMRecon for V5 data preprocessing with metadata.xml as input converter server task
 */
public class COMReconV5PreprocessingTask extends COMReconConverterTask {

    /**
     * name of the file which is generated as result from V5 preprocessing
     */
    public static final String PREPROCESSING_FILES_NEW_FILE_NAME = "files.new";

    /**
     * name of the file which is generated as result from V5 preprocessing
     */
    public static final String PREPROCESSING_PRODUCTS_SIMPLE_FILE_NAME = "products.simple";

    /**
     * name of the file which is generated as result from V5 preprocessing
     */
    public static final String PREPROCESSING_ELEC_TYPES_FILE_NAME = "elec.types";

    /**
     * getMetadataFilenameForPreprocessing derives the COMRecon input name from this, e.g.
     * "metadata.pre.in.xpdm". The task itself never passes metadata.xml to COMRecon.
     */
    public static final String EVENT_DATA_FILE_NAME = "metadata.xml";


    /**
     * create a new COMRecon V5 preprocessing converter server task
     *
     * @param synchronous true if the task is synchronous, false for asynchronous
     * @param timeoutMs max running time in milliseconds
     * @param workDirectory content is handled as server internal path when task is run from server, or
     *        will be handled as key at the registered downloader
     */
    public COMReconV5PreprocessingTask(
            final String name,
            final long timeoutMs,
            final boolean synchronous,
            final String workDirectory
    ) {
        super(
                ConverterServerTaskType.COMRECON_V5_PREPROCESSING,
                name,
                timeoutMs,
                synchronous,
                workDirectory
        );
    }

    /**
     * This task adds no JSON section of its own, only the base and comrecon fields.
     */
    public COMReconV5PreprocessingTask(final JSONObject json) {
        super(json);
    }

    /**
     * Run the preprocessing using COMRecon.
     *
     * @param errorList Will update this with error description in case of error
     *
     * @return true if conversion was successful, false otherwise
     * @throws XciException for any error while preparing or running COMRecon
     */
    @Override
    public boolean run(final List<String> errorList) throws XciException {
        final String METHOD_NAME = "COMReconV5PreprocessingTask.run";
        Tasklogger.startFunction(METHOD_NAME);
        try {
            // An empty work directory is rejected as well as null.
            if (StringUtil.isNullOrEmpty(this.workDirectory)) {
                throw new XciException("preprocessDirectory is null for V5 preprocessing converter task");
            }

            // the work directory where the metadata file is stored
            final File workDirectoryFile = new File(this.workDirectory);

            // All four paths are absolute and sit directly in the work directory, e.g.
            // /w/files.new, /w/elec.types, /w/products.simple and /w/metadata.pre.in.xpdm.
            // files.new has the same name as the postprocessing output.
            final String preprocessingFilesNewError =
                    getPreprocessingFilesNewFileName(workDirectoryFile);
            final String preprocessingElecTypesError =
                    getPreprocessingElecTypesFileName(workDirectoryFile);
            final String preprocessingProductsSimpleError =
                    getPreprocessingProductsSimpleFileName(workDirectoryFile);
            final String preprocessingInputFileNameError =
                    getPreprocessingInputFileName(workDirectoryFile);

            // COMRecon reads its input, log and three result locations from these variables.
            final Map<String, String> env = new HashMap<>();
            // XCI_INFILE is the derived .pre.in.xpdm file, not metadata.xml.
            env.put("XCI_INFILE", preprocessingInputFileNameError);
            env.put("XCI_LOGFILE", preprocessingInputFileNameError + ".log");
            env.put("XCI_CATUPDATENEWFILES", preprocessingFilesNewError);
            env.put("XCI_CATUPDATEELECTYPES", preprocessingElecTypesError);
            env.put("XCI_CATUPDATESIMPLEPRODUCTS", preprocessingProductsSimpleError);

            // register output files created by COMRecon
            this.resultFiles.add(Paths.get(preprocessingInputFileNameError + ".log"));
            // All result paths are registered before the run, so getResultFiles returns them
            // whatever COMRecon returns.
            this.resultFiles.add(Paths.get(preprocessingFilesNewError));
            this.resultFiles.add(Paths.get(preprocessingElecTypesError));
            this.resultFiles.add(Paths.get(preprocessingProductsSimpleError));

            // The success flag and errorList entries come from runComRecon unchanged.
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
     * Requires metadata.pre.in.xpdm by name, not metadata.xml, plus the V5 model files by
     * extension.
     */
    @Override
    public TaskRequiredFiles getRequiredFiles() {
        return new TaskRequiredFiles(
                Set.of(getMetadataFilenameForPreprocessing()),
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
            throw new XciException("Failed to list result files for V5 Preprocessing: " + e.getMessage(), e);
        }

        return this.resultFiles;
    }

    /**
     * build the path for the result file used by COMRecon
     * for preprocessing
     *
     * @param preprocessingDirectory directory where preprocessing is done
     * @return the path of the files.new result file
     */
    public static String getPreprocessingFilesNewFileName(final File preprocessingDirectory) {
        return FileUtil.makePath(
                preprocessingDirectory.getAbsolutePath(),
                PREPROCESSING_FILES_NEW_FILE_NAME
        );

    }

    /**
     * build the path for the result file used by COMRecon
     * with list of preprocessed elec types
     *
     * @param preprocessingDirectory directory where preprocessing is done
     * @return the path of the elec types result file
     */
    public static String getPreprocessingElecTypesFileName(final File preprocessingDirectory) {
        return FileUtil.makePath(
                preprocessingDirectory.getAbsolutePath(),
                PREPROCESSING_ELEC_TYPES_FILE_NAME
        );
    }


    /**
     * build the path for the result file used by COMRecon
     * with the list of simple products
     *
     * @param preprocessingDirectory directory where preprocessing is done
     * @return the path of the products simple result file
     */
    public static String getPreprocessingProductsSimpleFileName(final File preprocessingDirectory) {
        return FileUtil.makePath(
                preprocessingDirectory.getAbsolutePath(),
                PREPROCESSING_PRODUCTS_SIMPLE_FILE_NAME
                );
    }

    /**
     * build the path for the metadata file for preprocessing
     *
     * @param preprocessingDirectory directory where preprocessing is done
     * @return the path for the metadata file
     */
    public static String getPreprocessingMetadataFileName(final File preprocessingDirectory) {
        // This is the path of metadata.xml itself, unlike getPreprocessingInputFileName, which
        // gives the .pre.in.xpdm file COMRecon reads.
        return FileUtil.makePath(
                preprocessingDirectory.getAbsolutePath(),
                EVENT_DATA_FILE_NAME
        );
    }

    /**
     * build the path for the file for preprocessing
     *
     * @param preprocessingDirectory directory where preprocessing is done
     * @return the path of the input file to be used for preprocessing, with local paths
     */
    public static String getPreprocessingInputFileName(final File preprocessingDirectory) {
        // the local input file name is different than the metadata file.
        // its based on the metadata file, but with .pre.in.xpdm
        final String metadataFileNameForPreprocessing = getMetadataFilenameForPreprocessing();

        // Example: directory /w gives /w/metadata.pre.in.xpdm.
        return FileUtil.makePath(preprocessingDirectory.getAbsolutePath(), metadataFileNameForPreprocessing);
    }

    /**
     * get metadata file name as it is sent to COMRecon for preprocessing
     * (without absolute path)
     *
     * @return metadata filename for preprocessing COMRecon input
     */
    private static String getMetadataFilenameForPreprocessing() {
        // Example: "metadata.xml" is cut at its last dot to "metadata", giving
        // "metadata.pre.in.xpdm".
        return EVENT_DATA_FILE_NAME.substring(0, EVENT_DATA_FILE_NAME.lastIndexOf(".")) + ".pre.in.xpdm";
    }

    @Override
    public String toString() {
        return "COMReconV5PreprocessingTask(" + getTaskParametersAsString() + ")";
    }
}
