/*
 * Runs converter tasks sent as JSON over HTTP: handleRequest maps the request type either to an
 * is-alive reply or to handleTaskRequest, which picks the task class from taskType. For a
 * non-local request, a fresh UUID-named directory under XCI_CS_HOME/workdir replaces the task's
 * workDirectory. Files the task needs are fetched into it through the endpoints at tdsUrl before
 * the run, and result files are pushed back after it. Once the working directory is set up, a
 * snapshot taken before the run is compared with its content afterwards, and the changed files are
 * zipped and, when not local, uploaded too. init must have set converterWorkDir before any
 * non-local task runs.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.FilesCompareUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.communication.XCIJsonResponse;
import com.caltelix.xci.commons.communication.XCIJsonResponseError;
import com.caltelix.xci.commons.communication.XCIJsonResponseMessage;
import com.caltelix.xci.commons.communication.XCIJsonResponseWarning;
import com.caltelix.xci.commons.communication.XciAPIServlet;
import com.caltelix.xci.commons.communication.cs.ConverterServerRequestType;
import com.caltelix.xci.communication.directory.DownloadWorkDirFileEndpoint;
import com.caltelix.xci.communication.directory.ListWorkDirFilesEndpoint;
import com.caltelix.xci.communication.directory.UploadWorkDirFileEndpoint;
import com.caltelix.xci.convertertask.COMReconNXPreprocessingTask;
import com.caltelix.xci.convertertask.COMReconV5PostprocessingTask;
import com.caltelix.xci.convertertask.COMReconV5PreprocessingTask;
import com.caltelix.xci.convertertask.ConverterServerTask;
import com.caltelix.xci.convertertask.ConverterServerTaskType;
import com.caltelix.xci.convertertask.FileConverterTask;
import com.caltelix.xci.convertertask.TSI3DXBatchClocTask;
import com.caltelix.xci.convertertask.TSI3DXBatchEffectivityExportTask;
import com.caltelix.xci.convertertask.TSI3DXBatchFileExportTask;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderExportTask;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderImportTask;
import com.caltelix.xci.convertertask.TSI3DXBatchMappingInfoTask;
import com.caltelix.xci.convertertask.TSI3DXBatchReviseTask;
import com.caltelix.xci.convertertask.TSI3DXBatchSetFilterTask;
import com.caltelix.xci.convertertask.TSI3DXBatchXPDMExportTask;
import com.caltelix.xci.convertertask.TSI3DXBatchXPDMImportTask;
import com.caltelix.xci.exception.XciConverterServerException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.logging.LoggerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Servlet for processing HTTP request from XCI and executing converter tasks.
 * The servlet receives the {@link com.caltelix.xci.convertertask.ConverterServerTask}
 * elements as JSON from XCI. Each of the JSON objects contains a property {@code taskType} which specifies
 * the implementation of the converter task which is contained in this JSON object. Also the expected path to the
 * {@code workDirectory} is part of the JSON object. The dedicated task implementation must be chosen via
 * the {@code taskType} parameter and the {@code workDirectory} must be checked for contained files. The later files
 * are required for the dedicated task execution.
 * <p>
 *  Unless the work directory is shared ({@code isLocal}), each task implementation will operate on a
 *  scratch-directory for the task in order to keep the execution environments separate. The required files
 *  are requested from the TDS service given in the task request ({@code tdsUrl}).
 * 
 * <p>
 *  Upon completion of the task, the result files of the task are pushed back to the XCI
 *  with the TDS service.
 * 
 *
 */
public class ConverterServerServlet extends XciAPIServlet {
    /**
     * Pairs the directory path as known to the requesting side, which the list, download and
     * upload endpoints receive as their remote directory, with the local directory the task runs
     * in; for local requests both fields hold the same File.
     */
    private record WorkDirectoryMapping(File xciWorkDirectory, File converterWorkDirectory) { }

    private static final Logger LOG = LogManager.getLogger(ConverterServerServlet.class);

    static {
        // Runs once when the class loads, so logging is configured before init or any request
        // writes through LOG.
        final LoggerConfig loggerConfig = new LoggerConfig();
        loggerConfig.configure();
        loggerConfig.printEnvInformation();
    }

    /**
     * Parent of every per-task scratch directory; assigned only in init.
     */
    private File converterWorkDir;

    @Override
    public void init() throws ServletException {
        super.init();
        LOG.debug("{}.init", ConverterServerServlet.class.getSimpleName());
        try {
            // load the home directory from environment
            final String homeDir = System.getenv("XCI_CS_HOME");
            LOG.debug("XCI_CS_HOME [{}]", homeDir);
            // A missing or blank XCI_CS_HOME aborts start-up; the exception is wrapped below into
            // a ServletException, so the container does not put the servlet into service.
            if (homeDir == null || homeDir.trim().isEmpty()) {
                throw new XciConverterServerException("Mandatory environment XCI_CS_HOME not set!");
            }
            final String workDirPath = FileUtil.makePath(homeDir, "workdir");
            this.converterWorkDir = new File(workDirPath);
            LOG.debug("work directory [{}]", workDirPath);

            // A plain file at the work directory path is rejected rather than replaced, while a
            // missing directory is created together with any missing parents.
            if (this.converterWorkDir.exists() && !this.converterWorkDir.isDirectory()) {
                throw new XciConverterServerException("Workdir does not point to a directory: " + workDirPath);
            } else if (!this.converterWorkDir.exists()) {
                if (!this.converterWorkDir.mkdirs()) {
                    throw new XciConverterServerException("Workdir could not be created at: " + workDirPath);
                }
                LOG.info("CS workdir created: {}", this.converterWorkDir.toString());
            }
        } catch (Exception e) {
            // Every failure, including the explicit checks above, surfaces as one ServletException
            // with the cause attached.
            throw new ServletException(e);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        LOG.debug("{}.destroy", ConverterServerServlet.class.getSimpleName());
        // Stops the Log4j logging context, which is why it comes after the superclass teardown and
        // the final debug line.
        LogManager.shutdown();
    }
    
    @Override
    protected XCIJsonResponse handleRequest(String type, HttpServletRequest request, HttpServletResponse response) {
        final ConverterServerRequestType requestType;
        try {
            // An unknown type string becomes an error response instead of an exception, and is
            // logged with its stack trace.
            requestType = ConverterServerRequestType.fromValue(type);
        } catch (IllegalArgumentException e) {
            LOG.atError().withThrowable(e).log("invalid request type for Converter Servlet: {}", type);
            return new XCIJsonResponseError("Invalid request type: " + type + "!");
        }
        LOG.debug("detected request type: {}", requestType.value());

        // The switch has no default branch, so every constant of ConverterServerRequestType needs
        // a case here for the code to compile.
        final XCIJsonResponse ret = switch (requestType) {
            case IS_ALIVE -> handleIsAliveRequest();
            case TASK -> handleTaskRequest(request);
        };
        return ret;
    }

    @Override
    protected String getXciServletName() {
        return "ConverterServerServlet";
    }

    /**
     * Does no checks of its own and returns null for every is-alive request.
     */
    private XCIJsonResponse handleIsAliveRequest() {
        return null;
    }

    /**
     * Returns an error response for an unparsable body, an unknown task type, a failed run or any
     * exception, a warning when the run succeeds with log lines, and null when it succeeds with
     * none.
     */
    private XCIJsonResponseMessage handleTaskRequest(HttpServletRequest request) {
        final JSONObject jsonObject = parseJSONBody(request);
        // A null from parseJSONBody ends the request with an error before any directory is created
        // or touched.
        if (jsonObject == null) {
            LOG.error("failed to parse request body to JSON");
            return new XCIJsonResponseError("Invalid request body for " + ConverterServerRequestType.TASK.value() + " on Converter Servlet!");
        }

        // determine the task implementation class required for this task
        final ConverterServerTaskType taskType;
        final String sTaskType = jsonObject.getString("taskType");
        try {
            // An unknown taskType string gives an error response that names it; taskType is
            // assigned here, before the next try, so the outer catch can still use it.
            taskType = ConverterServerTaskType.fromValue(sTaskType);
        } catch (IllegalArgumentException e) {
            LOG.error("failed to parse converter task type from: {}", sTaskType);
            return new XCIJsonResponseError("Invalid task type " + sTaskType + " on Converter Servlet!");
        }

        try {
            // In org.json, getString and getBoolean throw when a key is missing or has the wrong
            // type, so tdsUrl, isLocal and cleanupWorkdir are required; such failures land in the
            // outer catch as a task failure.
            final String tdsUrl = jsonObject.getString("tdsUrl");
            boolean isLocal = jsonObject.getBoolean("isLocal");
            boolean cleanupWorkdir = jsonObject.getBoolean("cleanupWorkdir");
            // Stays false unless the run returns true, so a task that fails or throws keeps its
            // scratch directory.
            boolean doCleanup = false;

            // Must run before the task is built: for non-local requests it rewrites workDirectory
            // in jsonObject to the new scratch path, so the task constructors receive the
            // rewritten value.
            final WorkDirectoryMapping mapping = initializeTaskWorkDirectory(jsonObject, isLocal);
            // Snapshot of the working directory before any download or run, kept for
            // zipTaskWorkdir to compare against.
            final List<String> originalWorkdirContent = FilesCompareUtil.getDirectoryCompareContent(mapping.converterWorkDirectory, "__");

            // As with the request type, this switch has no default, so each
            // ConverterServerTaskType constant needs its own case here.
            try {
                // instantiate the appropriate converter task
                final ConverterServerTask converterTask = switch (taskType) {
                    case COMRECON_V5_PREPROCESSING -> new COMReconV5PreprocessingTask(jsonObject);
                    case COMRECON_V5_POSTPROCESSING -> new COMReconV5PostprocessingTask(jsonObject);
                    case COMRECON_NX_PREPROCESSING -> new COMReconNXPreprocessingTask(jsonObject);
                    case TSI3DXBATCH_V6_CLOC -> new TSI3DXBatchClocTask(jsonObject);
                    case TSI3DXBATCH_V6_EFFECTIVITY_EXPORT -> new TSI3DXBatchEffectivityExportTask(jsonObject);
                    case TSI3DXBATCH_V6_FILE_EXPORT -> new TSI3DXBatchFileExportTask(jsonObject);
                    case TSI3DXBATCH_V6_FOLDER_EXPORT -> new TSI3DXBatchFolderExportTask(jsonObject);
                    case TSI3DXBATCH_V6_FOLDER_IMPORT -> new TSI3DXBatchFolderImportTask(jsonObject);
                    case TSI3DXBATCH_V6_MAPPING_INFO -> new TSI3DXBatchMappingInfoTask(jsonObject);
                    case TSI3DXBATCH_V6_REVISE -> new TSI3DXBatchReviseTask(jsonObject);
                    case TSI3DXBATCH_V6_SET_FILTER -> new TSI3DXBatchSetFilterTask(jsonObject);
                    case TSI3DXBATCH_V6_XPDM_IMPORT -> new TSI3DXBatchXPDMImportTask(jsonObject);
                    case TSI3DXBATCH_V6_XPDM_EXPORT -> new TSI3DXBatchXPDMExportTask(jsonObject);
                    case FILE_CONVERSION -> new FileConverterTask(jsonObject);
                };

                // ensure that all files are available for the task
                LOG.debug("downloading files for task {}", converterTask);
                // In the local case the task works in the shared directory directly, so nothing is
                // fetched.
                if (!isLocal) {
                    downloadFilesFromXCIServer(mapping, tdsUrl, converterTask);
                }

                LOG.info("running task {}", converterTask);
                final List<String> logs = new ArrayList<>();
                // The task appends messages to logs; the boolean result, not whether logs is
                // empty, decides success or failure.
                final boolean result = converterTask.run(logs);
                doCleanup = result;

                // upload the result files
                if (!isLocal) {
                    LOG.debug("uploading files to server");
                    // Results are uploaded whether or not the run returned true; if an upload
                    // throws, the response logic below is skipped and the outer catch reports it,
                    // while doCleanup already holds the run result.
                    uploadFilesToXCIServer(mapping, tdsUrl, converterTask);
                }

                if (result) {
                    LOG.debug("task {} finished successfully", taskType.value());
                }
                if (!result) {
                    LOG.debug("task {} failed: {}", taskType.value(), String.join(", ", logs));
                    // With logs ["a", "b"] the message is "Task X failed: a, b", and with no logs
                    // it is "Task X failed!", where X is taskType.value(); the warning below joins
                    // with "," and no space.
                    return new XCIJsonResponseError("Task " + taskType.value() + " failed" + (logs.isEmpty() ? "!" : ": " + String.join(", ", logs)));
                } else if (!logs.isEmpty()) {
                    LOG.warn("{} finished with warnings: {}", taskType.value(), String.join("\n\t", logs));
                    return new XCIJsonResponseWarning(String.join(",", logs));
                }

                return null;
            } finally {
                // Runs after success, failure or an exception from the task, and catches its own
                // exceptions, so the zip step does not replace the response chosen above.
                zipTaskWorkdir(mapping, originalWorkdirContent, request, taskType, tdsUrl, isLocal);

                // Only a remote scratch directory is marked, only when the request asked for
                // cleanup and the run returned true, and the mark uses the directory's UUID name
                // rather than its full path.
                if (!isLocal && cleanupWorkdir && doCleanup) {
                    CleanupWorkdirServlet.markDirectoryForRemove(mapping.converterWorkDirectory().getName());
                    LOG.info("marked workdir for removal: {}", mapping.converterWorkDirectory().getName());
                }
            }
        } catch (Exception e) {
            // Exceptions from directory setup, task construction, file transfer or the run all
            // become an error response carrying the exception message.
            LOG.atError().withThrowable(e).log("{} failed: {}", taskType.value(), e.getMessage());
            return new XCIJsonResponseError("Task " + taskType.value() + " failed: " + e.getMessage());
        }
    }

    /**
     * For local requests returns the given directory as both sides after checking it exists and is
     * a directory; otherwise creates an empty scratch directory and points the task's
     * workDirectory at it.
     */
    private WorkDirectoryMapping initializeTaskWorkDirectory(JSONObject jsonObject, boolean isLocal) throws XciConverterServerException, IOException {
        final String workDirectory = jsonObject.getString("workDirectory");
        final File xciWorkdir = new File(workDirectory);
        if (isLocal) {
            if (xciWorkdir.exists() && xciWorkdir.isDirectory()) {
                LOG.debug("using shared work directory [{}]", xciWorkdir.getAbsolutePath());
                return new WorkDirectoryMapping(xciWorkdir, xciWorkdir);
            }

            throw new XciConverterServerException("Shared work directory [" + workDirectory + "] not readable!");
        }

        // create a new work-directory where all files are located
        File newWorkDir = new File(converterWorkDir, UUID.randomUUID().toString());
        // A plain file that happens to carry the new UUID name is deleted so the directory can be
        // created in its place.
        if (newWorkDir.exists() && !newWorkDir.isDirectory()) {
            if (!newWorkDir.delete()) {
                throw new XciConverterServerException("Failed to delete file with same name as new work directory: " + newWorkDir.getAbsolutePath());
            }
        }

        if (!newWorkDir.exists()) {
            boolean dirCreated = newWorkDir.mkdirs();
            if (!dirCreated) {
                throw new XciConverterServerException("Failed to create working directory: " + newWorkDir.getAbsolutePath());
            }
        }

        // clean up the directory
        FileUtil.cleanDirectory(newWorkDir);

        // Mutates the caller's JSON, which is later passed to the task constructor, while
        // xciWorkdir keeps the original path for the remote side.
        jsonObject.put("workDirectory", newWorkDir.getAbsolutePath());
        LOG.debug("updated task work directory to {}", newWorkDir.getAbsolutePath());

        return new WorkDirectoryMapping(xciWorkdir, newWorkDir);
    }
    /**
     * Asks the task which file names and extensions it needs, lists the matching files in the
     * remote directory and downloads each into the scratch directory; with no names and no
     * extensions the listing call is skipped.
     */
    private void downloadFilesFromXCIServer(WorkDirectoryMapping mapping, String tdsUrl, ConverterServerTask converterTask) throws XciException {
        final ConverterServerTask.TaskRequiredFiles requiredFiles = converterTask.getRequiredFiles();
        if (requiredFiles.filenames().isEmpty() && requiredFiles.extensions().isEmpty()) {
            LOG.debug("no files to download for task");
            return;
        }
        // list the files
        final ListWorkDirFilesEndpoint listEndpoint = new ListWorkDirFilesEndpoint(tdsUrl);
        // The returned names are passed back to download together with the same remote directory
        // path.
        final Set<String> files = listEndpoint.list(mapping.xciWorkDirectory().getAbsolutePath(), requiredFiles.filenames(), requiredFiles.extensions());
        LOG.debug("{} files to download for task: {}", files.size(), String.join(", ", files));
        // download the files
        int downloadedFiles = 0;
        DownloadWorkDirFileEndpoint downloadEndpoint = new DownloadWorkDirFileEndpoint(tdsUrl);
        for (String filename : files) {
            downloadEndpoint.download(mapping.xciWorkDirectory().getAbsolutePath(), filename, mapping.converterWorkDirectory().toPath());
            downloadedFiles++;
            LOG.debug("downloaded file {} to {}", filename, mapping.converterWorkDirectory().getAbsolutePath());
        }
        LOG.info("{} files downloaded", downloadedFiles);
    }
    
    /**
     * Uploads each result path the task reports into the remote directory; paths that are not
     * readable, such as ones that do not exist, are skipped without an error and are not counted.
     */
    private void uploadFilesToXCIServer(WorkDirectoryMapping mapping, String tdsUrl, ConverterServerTask converterTask) throws XciException {
        final Set<Path> resultFiles = converterTask.getResultFiles();
        if (resultFiles.isEmpty()) {
            LOG.debug("no files to upload for task");
            return;
        }
        // The guard avoids building the joined path list when debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("{} files to upload for task: {}", resultFiles.size(),
                    resultFiles.stream().map(Path::toString).collect(Collectors.joining(", ")));
        }
        // upload the files
        int uploadedFiles = 0;
        UploadWorkDirFileEndpoint uploadEndpoint = new UploadWorkDirFileEndpoint(tdsUrl);
        for (Path resultFile : resultFiles) {
            if (Files.isReadable(resultFile)) {
                uploadEndpoint.upload(mapping.xciWorkDirectory().getAbsolutePath(), resultFile);
                LOG.debug("uploaded file {} to {}", resultFile, mapping.xciWorkDirectory().getAbsolutePath());
                uploadedFiles++;
            }
        }
        LOG.info("{} files uploaded", uploadedFiles);
    }

    /**
     * Zips the files that changed since the snapshot, plus a cs-info.txt header, into the working
     * directory itself and uploads the zip for remote requests; every failure is only logged.
     */
    private void zipTaskWorkdir(WorkDirectoryMapping mapping, List<String> originalWorkdirContent, HttpServletRequest request, ConverterServerTaskType taskType, String tdsUrl, boolean isLocal) {
        try {
            // determine the new work directory content
            final List<String> updatedWorkdirContent = FilesCompareUtil.getDirectoryCompareContent(mapping.converterWorkDirectory, "__");
            final List<String> changedFilePaths = FilesCompareUtil.getModifiedFilePaths(originalWorkdirContent, updatedWorkdirContent,
                    "__");
            if (LOG.isDebugEnabled()) {
                LOG.debug("creating workdir zip for changed files:\n\toriginal workdir content: {}\n\tchanged Files: {}", String.join(", ", originalWorkdirContent),
                        String.join(", ", changedFilePaths));
            }

            // When nothing changed, no zip is written and nothing is uploaded.
            if (!changedFilePaths.isEmpty()) {
                final String date = new DateUtil().getUTCDateString(Calendar.getInstance());

                // The name joins the UTC date, the task type and the working directory's name, and
                // getValidFileName is applied to the whole string.
                final File zipFile = new File(mapping.converterWorkDirectory(), StringUtil.getValidFileName("CS_" + date + "_" + taskType.value() + "_" + mapping.converterWorkDirectory().getName() + ".zip"));
                try (final ZipOutputStream zipOS = new ZipOutputStream(new FileOutputStream(zipFile))) {
                    // The first entry records when, on which host and port, in which directory and
                    // for which task type the run happened, taken from the request and the
                    // mapping.
                    zipOS.putNextEntry(new ZipEntry("cs-info.txt"));
                    final String csInfo = "Date: " + date + "\n"
                            + "CS-Host: " + request.getServerName() + "\n"
                            + "CS-Port: " + request.getServerPort() + "\n"
                            + "Working directory: " + mapping.converterWorkDirectory().getAbsolutePath() + "\n"
                            + "Type: " + taskType.value() + "\n";
                    zipOS.write(csInfo.getBytes(StandardCharsets.UTF_8));

                    for (String filePath : changedFilePaths) {
                        File file = new File(filePath);
                        // determine the relative path of the file to be stored in zip file
                        final String canonicalPath = file.getCanonicalPath();
                        final String converterWorkDirPath = mapping.converterWorkDirectory().getAbsolutePath() + File.separator;
                        // Only files under the working directory are stored, by their relative
                        // path: with workdir /w/abc, the file /w/abc/out/a.txt becomes entry
                        // out/a.txt, while /w/abcd/x is skipped thanks to the trailing separator.
                        if (canonicalPath.startsWith(converterWorkDirPath)) {
                            final String relFilePath = canonicalPath.substring(converterWorkDirPath.length());
                            final ZipEntry zipEntry = new ZipEntry(relFilePath);
                            try {
                                final BasicFileAttributes fa = Files.readAttributes(file.toPath(),
                                        BasicFileAttributes.class);
                                zipEntry.setCreationTime(fa.creationTime());
                                zipEntry.setLastModifiedTime(fa.lastModifiedTime());
                                zipEntry.setLastAccessTime(fa.lastAccessTime());
                            } catch (IOException e) {
                                // Unreadable attributes are logged and the entry is still written,
                                // just without the file's timestamps.
                                LOG.error(e.getMessage(), e);
                            }
                            zipOS.putNextEntry(zipEntry);
                            // putNextEntry closes the previous entry, so each file's bytes land in
                            // their own entry.
                            Files.copy(file.toPath(), zipOS);
                            LOG.debug("added {} to workdir zip {}", file.getAbsolutePath(), zipFile.getName());
                        }
                    }
                }
                // make sure the zip file is uploaded
                if (!isLocal) {
                    // The upload happens after try-with-resources has closed the stream, so the
                    // archive is complete before it is sent.
                    final UploadWorkDirFileEndpoint uploadEndpoint = new UploadWorkDirFileEndpoint(tdsUrl);
                    uploadEndpoint.upload(mapping.xciWorkDirectory().getAbsolutePath(), zipFile.toPath());
                    LOG.debug("uploaded workdir zip file {} to {}", zipFile.getAbsolutePath(),
                            mapping.xciWorkDirectory().getAbsolutePath());
                }
            }
        } catch (Exception e) {
            // Only the message is logged, without the stack trace, and the exception is not
            // rethrown to the caller.
            LOG.error("failed to create or upload zip for task results: {}", e.getMessage());
        }
    }

}
