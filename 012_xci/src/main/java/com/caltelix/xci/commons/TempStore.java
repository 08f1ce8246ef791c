package com.caltelix.xci.commons;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Owns at most one temporary directory, created lazily on first request and removed again by
 * close(), so it can be used in try-with-resources.
 */
public class TempStore implements AutoCloseable {
    /** The Constant LOG. */
    private static final Logger LOG = LogManager.getLogger(TempStore.class);

    /** temporary directory: separator char */
    private static final char SEPARATOR_CHAR = '_';

    /** temporary directory: date format of temporary directory name */
    private static final String TEMP_DATE_FORMAT = "yyyy-MM-dd_HH-mm-ss_";

    private static final String CREATING_DIRECTORY = "creating temporary directory '%s'";
    private static final String CREATING_DIRECTORY_FAILED = "creating temporary directory '%s' failed";
    private static final String CREATED_NOT_WRITEABLE = "temporary directory '%s' created but is not writeable";
    private static final String DELETE_DIRECTORY_DISABLED = "delete temporary directory '%s' disabled";
    private static final String DELETING_DIRECTORY = "deleting temporary directory '%s'";
    private static final String DELETING_DIRECTORY_FAILED = "deleting temporary directory '%s' failed";

    private final File parentTempDir;

    private File tempDir;

    private boolean doNotRemoveTempDir = false;

    /**
     * Instantiates a new temp store using the system temp directory as parent.
     */
    public TempStore() {
        this((File) null);
    }

    /**
     * Instantiates a new temp store.
     *
     * @param parentTempDir
     *            the parent temp dir
     */
    public TempStore(String parentTempDir) {
        this(new File(parentTempDir));
    }

    /**
     * Instantiates a new temp store.
     *
     * @param parentTempDir
     *            the parent temp dir
     */
    public TempStore(File parentTempDir) {
        // A null parent falls back to the system temp directory from FileUtils.
        if (parentTempDir == null) {
            this.parentTempDir = FileUtils.getTempDirectory();
        } else {
            this.parentTempDir = parentTempDir;
        }
    }

    /**
     * Creates the new temporary directory with base name in the parent temp
     * directory.
     *
     * @param parentDir
     *            the parent directory
     * @param dirName
     *            the base name of the directory
     * @return the temporary directory
     * @throws IOException
     *             the exception
     */
    private File createNewTempDirectory(final File parentDir, final String dirName) throws IOException {
        File dir = new File(parentDir, dirName);
        // Locking on the class makes the exists check and mkdir atomic across all instances in
        // this JVM, so two stores asking for the same name get distinct directories. Other
        // processes are not covered by this lock.
        synchronized (TempStore.class) {
            int i = 2;
            // An existing name gets a numeric suffix starting at 2, for example "build",
            // "build_2", "build_3", until a free name is found.
            while (dir.exists()) {
                dir = new File(parentDir, dirName + SEPARATOR_CHAR + i);
                i++;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format(CREATING_DIRECTORY, dir));
            }
            // mkdir creates only the last path element, so the parent directory must already exist
            // or this throws.
            if (!dir.mkdir()) {
                throw new IOException(String.format(CREATING_DIRECTORY_FAILED, dir));
            }
        }

        // Creation alone is not enough; a directory that exists but cannot be written to is
        // reported as a failure.
        if (dir.exists() && dir.canWrite()) {
            return dir;
        }
        throw new IOException(String.format(CREATED_NOT_WRITEABLE, dir));
    }

    /**
     * Gets the temporary directory; creates a new temporary directory when
     * called the first time. (with standard name)
     *
     * @return the temp dir
     */
    public File getTempDir() throws IOException {
        // Only the first call creates a directory; later calls return the same one even if it has
        // been deleted on disk meanwhile.
        if (tempDir == null) {
            // The name combines the timestamp with an identity hash, for example
            // "2024-01-31_14-05-09_12345678", so stores created in the same second rarely collide
            // before the suffix loop is needed.
            String dirName = new SimpleDateFormat(TEMP_DATE_FORMAT, Locale.US).format(new Date()) + new Object().hashCode();
            tempDir = createNewTempDirectory(parentTempDir, dirName);
        }
        return tempDir;
    }

    /**
     * Gets the temporary directory; creates a new temporary directory when
     * called the first time. (with name as parameter)
     *
     * @return the temp dir
     */
    public File getTempDir(final String dirName) throws IOException {
        // The name is used only when no directory exists yet; once either getter has created one,
        // the given name is ignored.
        if (tempDir == null) {
            tempDir = createNewTempDirectory(parentTempDir, dirName);
        }
        return tempDir;
    }

    /**
     * Keeps the directory on disk after close(), for example to inspect results; the store still
     * remembers it.
     */
    public void disableTempDirDeletion() {
        this.doNotRemoveTempDir = true;
    }

    /**
     * Delete any temporary directory.
     */
    @Override
    public void close() {
        // Calling close() twice, or before any directory was created, does nothing.
        if (tempDir != null) {
            if (doNotRemoveTempDir) {
                LOG.debug(String.format(DELETE_DIRECTORY_DISABLED, tempDir));
            } else {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format(DELETING_DIRECTORY, tempDir));
                }
                try {
                    FileUtils.deleteDirectory(tempDir);
                    // The reference is cleared on success and on failure, so a later getTempDir()
                    // call creates a fresh directory.
                    tempDir = null;
                } catch (IOException e) {
                    // Deletion errors are only logged, never rethrown, so close() cannot mask an
                    // exception from the try block.
                    LOG.warn(String.format(DELETING_DIRECTORY_FAILED, tempDir) + ": " + e.getMessage());
                    tempDir = null;
                }
            }
        }
    }
}
