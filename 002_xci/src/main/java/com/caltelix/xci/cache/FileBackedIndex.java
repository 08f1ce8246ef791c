package com.caltelix.xci.cache;

import com.caltelix.xci.exception.XciFileCacheException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A thread safe file-backed Index class.
 */
public class FileBackedIndex {
    private static final Logger LOG = LogManager.getLogger(FileBackedIndex.class);
    private static final String UTF_8 = "UTF-8";

    /**
     * File the index content is stored in.
     */
    private final File cacheIndexFile;
    /**
     * The index content.
     */
    private final List<FileCacheEntry> cacheIndex;
    /**
     * A lock for access to the {@link #cacheIndex} field.
     */
    private final ReentrantReadWriteLock cacheIndexLock = new ReentrantReadWriteLock();

    /**
     * The contructor.
     *
     * @param cacheIndexFile the File containing (or to contain) the persistent index content
     */
    public FileBackedIndex(File cacheIndexFile) throws XciFileCacheException {
        super();
        this.cacheIndexFile = cacheIndexFile;
        this.cacheIndex = readIndex();
    }

    public File getCacheDir() {
        return this.cacheIndexFile.getParentFile();
    }

    /**
     * Loads the index from file ({@link #cacheIndexFile}).
     *
     * @return a list of the valid lines found
     * @throws XciFileCacheException on significant errors.
     */
    private List<FileCacheEntry> readIndex() throws XciFileCacheException {
        List<FileCacheEntry> result = new ArrayList<FileCacheEntry>();
        // A null or not yet existing index file yields an empty index rather than an error. The
        // file is then created by the first write.
        if (cacheIndexFile != null && cacheIndexFile.exists()) {
            // index file exists
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(cacheIndexFile), UTF_8));
                String line;
                while ((line = br.readLine()) != null) {
                    try {
                        final FileCacheEntry e = new FileCacheEntry(line);
                        if (e.isValid()) {
                            result.add(e);
                        }
                    } catch (Exception e) {
                        LOG.info("cache index line corrupted: {}", line);
                    }
                }
            } catch (Exception ex) {
                throw new XciFileCacheException(
                        "Reading cache index from '" + cacheIndexFile.getAbsolutePath() + "' failed with "
                                + ex.getMessage() + ".", ex);
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        LOG.atWarn().withThrowable(e).log("failed to close cache index reader: {}", e.getMessage());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Saves the whole {@link #cacheIndex} to the persistence file {@link #cacheIndexFile}.
     * <p>
     * This causes a full index rewrite.
     *
     * @throws XciFileCacheException A file access problem has happen
     */
    private void writeIndex() throws XciFileCacheException {
        writeFullIndex();
    }

    /**
     * Saves the whole {@link #cacheIndex} to the persistence file {@link #cacheIndexFile}.
     * <p>
     * This causes a full index rewrite.
     *
     * @throws XciFileCacheException A file access problem has happen
     */
    private synchronized void writeFullIndex() throws XciFileCacheException {
        // The read lock lets find calls run alongside the rewrite, but it blocks add and remove
        // from changing the list mid-iteration. The method is synchronized, so two rewrites never
        // write the same file at once.
        cacheIndexLock.readLock().lock();
        BufferedWriter bw = null;
        try {
            // The FileOutputStream truncates the file before any line is written. A failure
            // part-way leaves a shortened index on disk while the in-memory list stays complete.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cacheIndexFile), UTF_8));
            for (FileCacheEntry e : cacheIndex) {
                bw.write(e.toTextLine());
                bw.newLine();
            }
        } catch (IOException e) {
            throw new XciFileCacheException(
                    "Writing cache index to '" + cacheIndexFile.getAbsolutePath() + "' failed with " + e.getMessage()
                            + ".", e);
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    LOG.atWarn().withThrowable(e).log("failed to close cache index writer: {}", e.getMessage());
                }
            }
            // The unlock is in the finally block so the read lock is released even when opening or
            // writing throws. Otherwise every later add or remove would block forever on the write
            // lock.
            cacheIndexLock.readLock().unlock();
        }
    }

    /**
     * Find an entry in the cache index. The entry must be valid but not necessarily current!
     * <p>
     * Keep in mind that find tries to remove invalid entries (cache-{@code false}).
     *
     * @param objectType
     * @param objectId
     * @param objectVersion
     * @param fileType
     * @return returns the cached entry or {@code null}
     * @throws XciFileCacheException
     */
    public FileCacheEntry find(String objectType, String objectId, String objectVersion, String fileType) throws XciFileCacheException {
        return find(objectType, objectId, objectVersion, null, fileType);
    }

    /**
     * Find an entry in the cache index. The entry must be valid but not necessarily current!
     * <p>
     * Keep in mind that find tries to remove invalid entries (cache-{@code false}).
     *
     * @param objectType
     * @param objectId
     * @param objectVersion
     * @param modified      ignore if {@code null}
     * @param fileType
     * @return returns the cached entry or {@code null}
     * @throws XciFileCacheException
     */
    public FileCacheEntry find(String objectType, String objectId, String objectVersion, String modified, String fileType) throws XciFileCacheException {
        // Invalid matches are collected here instead of removed right away. A thread holding the
        // read lock cannot acquire the write lock, so removing inside the loop would deadlock.
        List<FileCacheEntry> invalid = new ArrayList<FileCacheEntry>(2);
        // lock
        cacheIndexLock.readLock().lock();
        try {
            for (FileCacheEntry e : cacheIndex) {
                if (e.matches(objectType, objectId, objectVersion, modified, fileType)) {
                    // check ob der Eintrag gÃ¼ltig ist
                    if (e.isValid()) {
                        // ok
                        return e;
                    } else {
                        // nur notieren und searching weiter laufen lassen
                        invalid.add(e);
                    }
                }
            }
        } finally {
            // unlock
            cacheIndexLock.readLock().unlock();
        }
        // if there are invalid entries, try to remove the from index
        if (!invalid.isEmpty()) {
            // This runs only after the read lock is released. It also rewrites the index file, so
            // a lookup that finds stale entries costs a full index write.
            remove(invalid);
        }
        return null;
    }

    /**
     * Find matching entries in the cache index. The entry must be valid but not necessarily current!
     * <p>
     * Keep in mind that find tries to remove invalid entries (cache-{@code false}).
     * <br>
     * By adding a wildcard '*' any attribute is matched.
     *
     * @param objectType
     * @param objectId
     * @param objectVersion
     * @param modified
     * @param fileType
     * @param count         stop after this many valid matches
     * @return returns the matching valid entries
     * @throws XciFileCacheException
     */
    public FileCacheEntry[] findAll(String objectType, String objectId, String objectVersion, String modified, String fileType, int count) throws XciFileCacheException {
        // If count is zero or negative, maxCount never equals it, so every valid match is
        // returned.
        int maxCount = 0;
        List<FileCacheEntry> entrys = new ArrayList<FileCacheEntry>();
        List<FileCacheEntry> invalid = new ArrayList<FileCacheEntry>(2);
        // lock
        cacheIndexLock.readLock().lock();
        try {
            for (FileCacheEntry e : cacheIndex) {
                if (e.matchesWithWildcards(objectType, objectId, objectVersion, modified, fileType)) {
                    // check ob der Eintrag gÃ¼ltig ist
                    if (e.isValid()) {
                        // ok
                        entrys.add(e);
                        maxCount++;
                        // Invalid entries after the stop point are not collected. Only stale
                        // entries seen before the limit is reached get pruned.
                        if (maxCount==count) {
                            break;
                        }
                    } else {
                        // nur notieren und searching weiter laufen lassen
                        invalid.add(e);
                    }
                }
            }
        } finally {
            // unlock
            cacheIndexLock.readLock().unlock();
        }
        // if there are invalid entries, try to remove the from index
        if (!invalid.isEmpty()) {
            // As in find, pruning happens outside the read lock to avoid upgrading a held read
            // lock.
            remove(invalid);
        }

        return (FileCacheEntry[])entrys.toArray(new FileCacheEntry[entrys.size()]);
    }

    /**
     * Add an entry to the index.
     *
     * @param entry the new entry to add
     * @throws XciFileCacheException
     */
    public void add(FileCacheEntry entry) throws XciFileCacheException {
        // The list is changed under the write lock, but the file is rewritten after the lock is
        // dropped. Another change may land in between, and it is then included in this rewrite.
        cacheIndexLock.writeLock().lock();
        try {
            cacheIndex.add(entry);
        } finally {
            cacheIndexLock.writeLock().unlock();
        }
        // If the rewrite throws, the entry stays in memory but not on disk, so it is lost on the
        // next load.
        writeIndex();
    }

    /**
     * Add multiple entries to the index.
     *
     * @param c a {@link Collection of FileCacheEntry}
     * @throws XciFileCacheException
     */
    public void add(Collection<FileCacheEntry> c) throws XciFileCacheException {
        cacheIndexLock.writeLock().lock();
        try {
            for (FileCacheEntry e : c) {
                cacheIndex.add(e);
            }
        } finally {
            cacheIndexLock.writeLock().unlock();
        }
        writeIndex();
    }

    /**
     * Removes an entry from the index.
     *
     * @param entry the entry to remove
     * @throws XciFileCacheException
     */
    public void remove(FileCacheEntry entry) throws XciFileCacheException {
        cacheIndexLock.writeLock().lock();
        try {
            // This relies on FileCacheEntry equality, which is not overridden, so only the
            // identical instance is removed. An equal entry parsed separately is not removed.
            cacheIndex.remove(entry);
        } finally {
            cacheIndexLock.writeLock().unlock();
        }
        writeIndex();
    }

    /**
     * Removes multiple entries from the index.
     *
     * @param c a {@link Collection of FileCacheEntry}
     * @throws XciFileCacheException
     */
    public void remove(Collection<FileCacheEntry> c) throws XciFileCacheException {
        cacheIndexLock.writeLock().lock();
        try {
            for (FileCacheEntry e : c) {
                cacheIndex.remove(e);
            }
        } finally {
            cacheIndexLock.writeLock().unlock();
        }
        writeIndex();
    }
}
