package com.caltelix.xci.cache;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exception.XciFileCacheException;
import com.caltelix.xci.exception.XciFileCacheNotFoundException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileCache {
    private static final Logger LOG = LogManager.getLogger(FileCache.class);

    private File cacheDir = null;
    private FileBackedIndex indexInstance;

    /**
     * Konstruktor. PrÃ¼ft das cache-Verzeichnis und erzeugt ggf. ein neues Verzeichnis.
     */
    public FileCache(String xciFcHomeEnv) throws XciFileCacheException {
        // A blank home value is refused up front, so cacheDir is never null after construction.
        if (xciFcHomeEnv == null || xciFcHomeEnv.trim().length() == 0) {
            LOG.error("xciFcHomeEnv empty");
            throw new XciFileCacheException("xciFcHomeEnv empty");
        }
        final String cachePath = FileUtil.makePath(xciFcHomeEnv, new String[]{"cache"});
        cacheDir = new File(cachePath);
        LOG.debug("cache directory [" + cachePath + "]");
        if (cacheDir.exists()) {
            if (cacheDir.isDirectory() == false) {
                LOG.error("xciFcHomeEnv does not point to an Directory!");
                throw new XciFileCacheException("xciFcHomeEnv does not point to an Directory!");
            }
        } else {
            // create directory
            cacheDir.mkdirs();
            LOG.debug(cacheDir.toString() + " created");
        }
    }

    /**
     * Singleton method for {@link FileBackedIndex}
     *
     * @return an instance of {@link FileBackedIndex}
     * @throws XciFileCacheException
     */
    private FileBackedIndex getCache() throws XciFileCacheException {
        File indexFile = getIndexFile();
        // A missing index file does not force a reload. Inside the lock only a null instance is
        // replaced, so an existing index is kept and rewrites the file on its next change.
        if (indexInstance == null || !indexFile.exists()) {
            // The lock is on the class, not the instance, so creation of the index is serialised
            // across all FileCache objects. Each object still keeps its own index in its own
            // field.
            synchronized (FileCache.class) {
                if (indexInstance == null) {
                    try {
                        indexInstance = new FileBackedIndex(indexFile);
                    } catch (Exception e) {
                        throw new XciFileCacheException("Configured cacheDir does not exist", e);
                    }
                }
            }
        }
        return indexInstance;
    }

    /**
     * Get the File pointing to the cache index.
     *
     * @return
     * @throws XciFileCacheException
     */
    private File getIndexFile() throws XciFileCacheException {
        if (cacheDir == null) {
            throw new XciFileCacheException("cacheDir not configured");
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new File(cacheDir, "cache.index");
    }

    /**
     * Copy an {@link InputStream} to cache.
     *
     * @param stream The stream to copy to cache.
     * @param fileName The filname of the original file.
     * @param objectId The objects id.
     * @param objectType The objects type.
     * @param objectVersion an objects version
     * @param modified time of modification
     * @param fileType the type of the file
     * @throws XciFileCacheException File could not be copy to cache.
     */
    public void storeFileInCache(InputStream stream, String fileName, String objectType, String objectId, String objectVersion, String modified, String fileType)
            throws XciFileCacheException {
        LOG.debug("storeFileInCache start [" + fileName + "][" + objectType + "][" + objectId + "][" + objectVersion + "][" + modified + "]");
        try {
            FileBackedIndex cache = getCache();
            String cacheDirPath = cache.getCacheDir().getAbsolutePath();
            File targetFile = null;
            File targetDirectory = null;
            // check presence of entry in cache index
            FileCacheEntry cacheEntry = cache.find(objectType, objectId, objectVersion, fileType);
            if (cacheEntry != null) {
                // entry alread exists, delete the old file and reuse its directory
                try {
                    File file = new File(cacheEntry.getFilePath());
                    targetDirectory = file.getParentFile();
                    // The new file goes in the old entry's directory but under the new file name.
                    // With a different name, the old file is deleted and a new file is written
                    // beside where it was.
                    targetFile = new File(file.getParent(), fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    LOG.error("failed to delete [" + cacheEntry.getFilePath() + "]: " + e.getMessage());
                }
                // remove old entry
                cache.remove(cacheEntry);
            } else {
                // entry does not exist, it is necessary to create directory and cacheEntry
                // 1. create new directory for the new file
                // 1.1. Ensure uniqueness of directory by splitting a random UUID into nested subdirectories
                String uuid = UUID.randomUUID().toString().replace("-", "");
                String filename = uuid.substring(0, 3) + File.separator + uuid.substring(3, 6) 
                                + File.separator + uuid.substring(6, 9) + File.separator + uuid.substring(9);
                String targetDir = cacheDirPath + File.separator + filename;
                LOG.debug("targetDir [" + targetDir + "]");
                File directory = new File(targetDir);
                if (!directory.exists()) {
                    if(!directory.mkdirs()) {
                        LOG.error("could not create directory [" + targetDir + "]");
                        throw new XciFileCacheException("could not create directory [" + targetDir + "]");
                    }
                }
                targetDirectory = directory;
                targetFile = new File(targetDir, fileName);
            }
            if (targetFile != null) {
                // The canonical check rejects file names such as "../x", or names that resolve to
                // the directory itself, before anything is written.
                checkInsideDirectory(targetDirectory, targetFile, fileName);
            }
            // 2. Write File per FileUtils
            FileUtils.copyInputStreamToFile(stream, targetFile);
            LOG.debug("Target file written [" + targetFile.getAbsolutePath() + "]");
            // 3. If all went well, write the new entry into the index
            FileCacheEntry entry = new FileCacheEntry(objectType, objectId, objectVersion, modified, fileType, targetFile.getAbsolutePath());
            cache.add(entry);
        } catch (XciFileCacheException e) {
            throw e;
        } catch (Exception e) {
            throw new XciFileCacheException("StoreFile unsuccessful: " + e.getMessage(), e);
        } finally {
            LOG.debug("storeFileInCache end");
        }
    }

    private static void checkInsideDirectory(File directory, File target, String fileName) throws XciFileCacheException {
        try {
            // With a null directory, the base is the current working directory.
            File base = (directory == null ? new File("") : directory).getCanonicalFile();
            File resolved = target.getCanonicalFile();
            // The comparison uses Path.startsWith, which matches whole path elements, so a sibling
            // such as "dir2" does not pass as inside "dir".
            if (resolved.equals(base) || !resolved.toPath().startsWith(base.toPath())) {
                throw new XciFileCacheException("invalid file name [" + fileName + "]");
            }
        } catch (IOException e) {
            throw new XciFileCacheException("invalid file name [" + fileName + "]: " + e.getMessage(), e);
        }
    }

    /**
     * Get path to file from file system
     *
     * @param objectType
     * @param objectId
     * @param objectVersion
     * @param modified
     * @param fileType
     * @return
     * @throws XciFileCacheException
     */
    public String getFilePathFromCache(String objectType, String objectId, String objectVersion, String modified, String fileType) throws XciFileCacheException {
        LOG.debug("getFilePathFromCache start [" + objectType + "][" + objectId + "][" + objectVersion + "][" + modified + "][" + fileType + "]");
        try {
            FileCacheEntry cacheEntry = getCache().find(objectType, objectId, objectVersion, modified, fileType);
            if (cacheEntry == null) {
                throw new XciFileCacheNotFoundException(objectType + " " + objectId + " " + objectVersion + " not found in cache");
            }
            String path = cacheEntry.getFilePath();
            LOG.debug("getFilePathFromCache found [" + path + "]");
            return path;
        } catch (XciFileCacheException e) {
            throw e;
        } catch (Exception e) {
            throw new XciFileCacheException("GetUrl unsuccessful: " + e.getMessage(), e);
        } finally {
            LOG.debug("getFilePathFromCache end");
        }
    }

    public FileCacheEntry[] getEntriesFromCache(String objectType, String objectId, String objectVersion, String modified, String fileType, int count) throws XciFileCacheException {
        LOG.debug("getEntriesFromCache start [" + objectType + "][" + objectId + "][" + objectVersion + "][" + modified + "][" + fileType + "]");
        try {
            return getCache().findAll(objectType, objectId, objectVersion, modified, fileType, count);
        } catch (XciFileCacheException e) {
            throw e;
        } catch (Exception e) {
            throw new XciFileCacheException("GetUrl unsuccessful: " + e.getMessage(), e);
        } finally {
            LOG.debug("getEntriesFromCache end");
        }
    }

    /**
     * Remove an file and the entry in the index.
     *
     * @param objectType
     * @param objectId
     * @param objectVersion
     * @param modified
     * @param fileType
     * @return remove operation successful
     * @throws XciFileCacheException
     */
    public boolean removeEntryFromCache(String objectType, String objectId, String objectVersion, String modified, String fileType)
            throws XciFileCacheException {
        LOG.debug("removeEntryFromCache start [" + objectType + "][" + objectId + "][" + objectVersion + "][" + modified + "][" + fileType + "]");
        try {
            FileCacheEntry cacheEntry = getCache().find(objectType, objectId, objectVersion, modified, fileType);
            if (cacheEntry == null) {
                return false;
            }
            String path = cacheEntry.getFilePath();
            if (!StringUtil.isNullOrEmpty(path)) {
                File fileToDelete = new File(path);
                // A file that is missing or not writable is skipped, not reported. The index entry
                // is still removed and true is returned.
                if (fileToDelete.exists() && fileToDelete.canWrite()) {
                    if (fileToDelete.delete()) {
                        LOG.debug("Removed file [" + path + "] from cache.");
                    } else {
                        LOG.warn("Cannot remove file [" + path + "] from cache!");
                    }
                }
            }
            getCache().remove(cacheEntry);
            LOG.debug("Removed entry [" + cacheEntry + "] from cache.");
            return true;
        } finally {
            LOG.debug("removeEntryFromCache end");
        }
    }
}
