/*
 * Serves three request types for files under the configured persistent and temp directories:
 * listing a directory's entries filtered by exact name or extension, streaming one file back as
 * raw bytes, and storing a multipart upload. handleRequest maps the type string to one handler.
 * Each handler first turns the client-supplied workdir into an absolute path confined to one of
 * the two base directories. Download and upload then also confine the file name to that workdir.
 * Failures come back as error response objects, except that an IllegalArgumentException from the
 * path checks propagates out of the handler; download and upload return null on success, after the
 * download has written the file bytes to the HTTP response.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.communication.XCIJsonResponse;
import com.caltelix.xci.commons.communication.XCIJsonResponseError;
import com.caltelix.xci.commons.communication.XciAPIServlet;
import com.caltelix.xci.commons.communication.directory.DirServletDownloadInput;
import com.caltelix.xci.commons.communication.directory.DirServletListInput;
import com.caltelix.xci.commons.communication.directory.DirServletListResponse;
import com.caltelix.xci.commons.communication.directory.DirServletUploadInput;
import com.caltelix.xci.commons.communication.directory.DirectoryServletRequestType;
import com.caltelix.xci.settings.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Servlet to list, download and upload files in the persistent or temp dir.
 *
 */
@MultipartConfig
public class XciDirectoryServlet extends XciAPIServlet {
    private static final Logger LOG = LogManager.getLogger(XciDirectoryServlet.class);

    /**
     * An unknown type string gets an error object before any handler runs; the default branch is
     * reached only for an enum constant this switch does not list.
     */
    @Override
    protected XCIJsonResponse handleRequest(String type, HttpServletRequest req, HttpServletResponse resp) {
        XCIJsonResponse response;
        DirectoryServletRequestType rType;
        try {
            rType = DirectoryServletRequestType.fromValue(type);
        } catch (IllegalArgumentException e) {
            LOG.atError().withThrowable(e).log("invalid request type for Directory Servlet: {}", type);
            return new XCIJsonResponseError("Invalid request type: " + type + "!");
        }

        LOG.debug("detected request type: {}", rType.value());
        switch (rType) {
            case LIST:
                response = handleListRequest(req);
                break;
            case DOWNLOAD_FILE:
                response = handleGetFileRequest(req, resp);
                break;
            case UPLOAD_FILE:
                response = handlePutFileRequest(req, resp);
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        return response;
    }

    @Override
    protected String getXciServletName() {
        return "DirectoryServlet";
    }

    /**
     * Walks only the direct entries of the workdir (depth 1, links not followed) and keeps a name
     * if it is in the requested filenames or its text after the last dot is in the requested
     * extensions. With filenames [notes.txt] and extensions [gz], entries notes.txt, data.tar.gz
     * and README give {notes.txt, data.tar.gz}. Names go into a set, so the response has no
     * duplicates and no fixed order.
     */
    private XCIJsonResponse handleListRequest(HttpServletRequest req) {
        JSONObject jsonObject = parseJSONBody(req);
        if (jsonObject == null) {
            LOG.error("failed to parse request body to JSON");
            return new XCIJsonResponseError("Invalid request body for " + DirectoryServletRequestType.LIST.value()
                    + " on Directory Servlet!");
        }

        // debug
        LOG.debug("{} request received: {}", DirectoryServletRequestType.LIST.value(), jsonObject);

        DirServletListInput requestData = new DirServletListInput(jsonObject);

        Path workDir = sanitizeWorkdirPath(requestData.workdir);
        Set<String> filteredFilenames = new HashSet<>();

        try {
            // At maxDepth 1, visitFile is also called for subdirectories of the workdir, so a
            // directory name can match like a file name; the workdir itself is not passed to
            // visitFile.
            Files.walkFileTree(workDir, Collections.emptySet(), 1,
                    new SimpleFileVisitor<Path>() {

                        @Override
                        public FileVisitResult visitFile(Path f,
                                                         BasicFileAttributes attrs) {
                            String fName = f.getFileName().toString();

                            if (requestData.filenames.contains(fName)) {
                                filteredFilenames.add(fName);
                            } else if (fName.lastIndexOf(".") > -1 && fName.lastIndexOf(".") + 1 < fName.length()) {
                                String ext = fName.substring(fName.lastIndexOf(".") + 1);
                                if (requestData.extensions.contains(ext)) {
                                    filteredFilenames.add(fName);
                                }
                            }
                            return FileVisitResult.CONTINUE;
                        }
                    });
        } catch (IOException e) {
            // A nonexistent workdir also ends here, because the default visitFileFailed rethrows
            // the failure for the start path.
            LOG.atError().withThrowable(e).log("failed to filter persistent dir: {}", e.getMessage());
            return new XCIJsonResponseError("Failed to filter persistent dir: " + e.getMessage());
        }

        // debug
        if(LOG.isDebugEnabled()) {
            // The full name list is joined only at debug level; at info level just the count is
            // logged.
            LOG.debug("found {} matching filenames: {}", filteredFilenames.size(),
                    String.join(", ", filteredFilenames));
        } else if(LOG.isInfoEnabled()) {
            LOG.info("found {} matching filenames", filteredFilenames.size());
        }

        return new DirServletListResponse(filteredFilenames);
    }

    /**
     * Resolves the workdir, then the filename inside it, and checks readability; Files.isReadable
     * is also false for a missing file, which the error message covers. It then sets the headers
     * and copies the file bytes straight into the response output stream.
     */
    private XCIJsonResponseError handleGetFileRequest(HttpServletRequest req, HttpServletResponse resp) {
        JSONObject jsonObject = parseJSONBody(req);
        if (jsonObject == null) {
            LOG.error("failed to parse request body to JSON");
            return new XCIJsonResponseError("Invalid request body for "
                    + DirectoryServletRequestType.DOWNLOAD_FILE.value() + " on Directory Servlet!");
        }

        // DEBUG
        LOG.debug("{} request received: {}", DirectoryServletRequestType.DOWNLOAD_FILE.value(), jsonObject);

        DirServletDownloadInput reqData = new DirServletDownloadInput(jsonObject);

        Path workdir = sanitizeWorkdirPath(reqData.workdir);
        Path reqFile = sanitizeWorkdirFilePath(workdir, reqData.filename);

        LOG.debug("requested file: {}", reqFile);

        if (!Files.isReadable(reqFile)) {
            LOG.error("requested file not readable: {}", reqFile);
            return new XCIJsonResponseError("Requested file [" + reqFile + "] does not exist or not readable!");
        }

        // Only the last name element is sent, so a request for sub/a.bin is delivered with the
        // header value a.bin.
        resp.addHeader("filename", reqFile.getFileName().toString());
        resp.setContentType("application/octet-stream");

        try {
            Files.copy(reqFile, resp.getOutputStream());
        } catch (IOException e) {
            LOG.atError().withThrowable(e).log("failed to write file [{}] to HTTP response: {}",
                    reqFile, e.getMessage());
            return new XCIJsonResponseError("Failed to write file [" + reqFile + "] to HTTP response: "
                    + e.getMessage());
        }

        LOG.info("returning file to client: {}", reqFile);
        return null;
    }

    /**
     * Expects a multipart request with an info part holding the JSON that names the workdir and a
     * file part holding the content. The stored name is the file part's submitted file name, not a
     * JSON field. The info part is read first so the target directory is known before the file is
     * fetched. getPart throws ServletException for a non-multipart request, handled by the outer
     * catch. An IOException from reading either part also goes to the outer catch, unless it
     * happens while copying the file.
     */
    private XCIJsonResponseError handlePutFileRequest(HttpServletRequest req, HttpServletResponse resp) {
        try {
            JSONObject jsonObject;
            Part fileUploadInfoPart = req.getPart("info");
            if (null == fileUploadInfoPart) {
                return new XCIJsonResponseError("No file info provided for file upload request!");
            }

            // get the JSON data
            try(InputStream infoPartIS = fileUploadInfoPart.getInputStream()) {
                jsonObject = new JSONObject(new JSONTokener(infoPartIS));
            } catch (JSONException e) {
                LOG.atError().withThrowable(e).log("failed to JSON for file upload request: {}", e.getMessage());
                return new XCIJsonResponseError("Failed to read upload info form request: " + e.getMessage());
            }

            // DEBUG
            LOG.debug("{} request received: {}", DirectoryServletRequestType.UPLOAD_FILE.value(), jsonObject);

            DirServletUploadInput inputData = new DirServletUploadInput(jsonObject);

            // get the workdir defined in the JSON data
            Path workdir = sanitizeWorkdirPath(inputData.workdir);

            // get the file from the multipart request
            Part filePart = req.getPart("file");
            if (null == filePart) {
                return new XCIJsonResponseError("No file provided for file upload request!");
            }
            Path uploadFile = sanitizeWorkdirFilePath(workdir, filePart.getSubmittedFileName());
            LOG.debug("storing uploaded file: {}", uploadFile);
            try (InputStream  filePartIS = filePart.getInputStream()) {
                // REPLACE_EXISTING makes an upload overwrite a same-named file in the workdir;
                // without it Files.copy would throw FileAlreadyExistsException.
                Files.copy(filePartIS, uploadFile, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                LOG.atError().withThrowable(e).log("failed to write uploaded file [{}]: {}",
                        uploadFile, e.getMessage());
                return new XCIJsonResponseError("Failed to write uploaded file to [" + uploadFile + "]: "
                        + e.getMessage());
            }
            LOG.info("stored uploaded file: {}", uploadFile);
        } catch (ServletException e) {
            LOG.atError().withThrowable(e).log("failed to upload file, request is not multipart: {}", e.getMessage());
            return new XCIJsonResponseError("File upload request is no multipart request!");
        } catch (IOException e) {
            LOG.atError().withThrowable(e).log("failed to upload file: {}", e.getMessage());
            return new XCIJsonResponseError("Failed to process file upload request: " + e.getMessage());
        }

        return null;
    }

    /**
     * Resolves the given workdir to an absolute path in the persistent or temp dir. Throws an
     * IllegalArgumentException when pointing outside persistent or temp dir.
     *
     * @param workdir possibly unsafe workdir
     * @return path in persistent or temp dir
     * @throws IllegalArgumentException if resolved path is not in temp or persistent dir
     */
    private Path sanitizeWorkdirPath(String workdir) {
        // The bases are read from Settings on every call and normalized, so that startsWith
        // compares normalized paths on both sides.
        Path persistentDir = Paths.get(Settings.admin().getAdministration().getPersistentDir()).normalize();
        Path tempDir = Paths.get(Settings.admin().getAdministration().getTempDir()).normalize();

        // The persistent dir is tried first and wins when both match. Path.startsWith compares
        // whole name elements, so /data/persistX is not inside /data/persist. With bases
        // /data/persist and /data/tmp: proj gives /data/persist/proj; ../tmp/a leaves the
        // persistent base but resolves to /data/tmp/a from the temp base and is accepted; ../x is
        // outside both and throws.
        Path resolvedInPersistentDir = persistentDir.resolve(workdir).normalize();
        Path resolvedInTempDir = tempDir.resolve(workdir).normalize();

        if(resolvedInPersistentDir.startsWith(persistentDir)) {
            LOG.debug("sanitized workdir: {}", resolvedInPersistentDir);
            return resolvedInPersistentDir;
        } else if (resolvedInTempDir.startsWith(tempDir)) {
            LOG.debug("sanitized workdir: {}", resolvedInTempDir);
            return resolvedInTempDir;
        } else {
            throw new IllegalArgumentException("Invalid workdir: " + workdir);
        }
    }

    /**
     *
     * @param workdir sanitized workdir (from {@link #sanitizeWorkdirPath(String)})
     * @param filename possibly unsafe filename
     * @return absolut path for given workdir and filename
     */
    private Path sanitizeWorkdirFilePath(Path workdir, String filename) {
        // normalize collapses . and .. before the containment check. a.txt and sub/a.txt are
        // accepted and ../a.txt is rejected. A filename of . resolves to the workdir itself, which
        // the equals test rejects, so the result is always an entry below the workdir.
        Path resolved = workdir.resolve(filename).normalize();
        if(!resolved.startsWith(workdir) || resolved.equals(workdir)) {
            throw new IllegalArgumentException("Invalid file for workdir [" + workdir + "]: " + resolved);
        }

        return resolved;
    }
}
