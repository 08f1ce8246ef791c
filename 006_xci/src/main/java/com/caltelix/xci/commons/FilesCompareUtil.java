/*
 * Snapshots a directory tree as strings of each file's last-modified time, a separator and its
 * canonical path, then diffs two such snapshots to find files added or rewritten in between and
 * zips the ones matching a fixed set of wildcard patterns. A caller takes the start snapshot
 * before some work runs. createLocalConverterZip then takes the end snapshot itself, keeps only
 * new entries whose path matches, and writes them into a zip placed inside the same directory.
 * Because the time is part of each string, a file rewritten with a new timestamp counts as a new
 * entry, while deleted files never show up.
 */
package com.caltelix.xci.commons;

import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FilesCompareUtil {

    private static final Logger LOG = LogManager.getLogger(FileUtil.class);

    /**
     * Default separator between timestamp and path; the timestamp is all digits, so the first
     * occurrence always marks where the path begins.
     */
    public static final String COMPARE_CONTENT_SEPARATOR = "__";
    
    /**
     * Starts a fresh walk with a new result list.
     */
    public static List<String> getDirectoryCompareContent(File directory, String compareContentSeparator) throws XciException {
        return getDirectoryCompareContent(directory, null, compareContentSeparator);
    }
    
    /**
     * Recurses depth-first, handing the same list down so entries from every level accumulate in
     * one list, which is returned; a file /d/a.log modified at 1000 yields "1000__/d/a.log".
     */
    public static List<String> getDirectoryCompareContent(File directory, List<String> compareContent, String compareContentSeparator) throws XciException {
        try {
            // Only the top-level call passes null; recursive calls reuse the caller's list.
            if (compareContent == null) compareContent = new ArrayList<>();
            
            // listFiles returns null for a path that is not a readable directory; the resulting
            // exception lands in the catch below and surfaces as XciException.
            for (File f: directory.listFiles()) {
                if (f.isDirectory()) {
                    compareContent = getDirectoryCompareContent(f, compareContent, compareContentSeparator);
                }
                else {
                    // Entries that are neither a directory nor a regular file, or vanished after
                    // listing, are only logged.
                    if (f.isFile() && f.exists()) {
                        String compareString = f.lastModified() + compareContentSeparator + f.getCanonicalPath();
                        // Skips duplicates so each string appears once.
                        if (!compareContent.contains(compareString)) compareContent.add(compareString);
                    }
                    else {
                        LOG.debug("getDirectoryCompareContent: ignoring " + f.getCanonicalPath());
                    }
                }
            }
            
            return compareContent;
            
        } catch (Exception e) {
            // Recursive calls throw through this catch too, so a failure several levels deep is
            // logged and wrapped once per level, prefixing the message each time.
            String failedMessage = "Failed to get Directory Compare Content: " + e.getMessage();
            LOG.error(failedMessage);
            throw new XciException(failedMessage, e);
        }
    }
    
    /**
     * Returns the path part of each end entry whose whole string is absent from the start list and
     * whose path matches a pattern; returns an empty list when either list is null or the end list
     * is empty.
     */
    public static List<String> getModifiedFilePaths(List<String> startCompareContent, List<String> endCompareContent, String compareSeparator) {
        List<String> modifiedFilePaths = new ArrayList<>();
        if (startCompareContent == null || endCompareContent == null || endCompareContent.isEmpty()) return modifiedFilePaths;
        // Patterns are tried in order against the path part only; the first match adds the path
        // and stops the inner loop, so a path is added at most once per entry.
        String[] fileNameArray = {"*.log", "*.Log", "*.txt", "*.xml", "*.xml.*", "*.dtd", "*.htm", "*\\*_w\\*", "*\\work\\*"};
        
        for (String addedCompareContent : endCompareContent) {            
            if (addedCompareContent != null && !startCompareContent.contains(addedCompareContent)) {
                for (String fileNameChecking : fileNameArray) {
                    
                    // An entry without the separator gives -1 and is never added, whatever the
                    // pattern.
                    int compareContentStartIndex = addedCompareContent.indexOf(compareSeparator);
                    if (compareContentStartIndex != -1) {
                        // For "1000__/d/x.log" with "__" the index is 4, so the path starts at 6:
                        // "/d/x.log".
                        String fileName = addedCompareContent.substring(compareContentStartIndex + compareSeparator.length());
                        if (StringUtil.compareStringWithWildcard(fileName, fileNameChecking)) {
                            modifiedFilePaths.add(fileName);
                            break;
                        }
                    }
                }
            }
        }
        
        return modifiedFilePaths;
    }
    
    /**
     * Takes the end snapshot of destinationDirectory, diffs it against startCompareContent and
     * zips the matched files with paths relative to that directory; returns the zip, or null when
     * nothing matched or any step failed.
     */
    public static File createLocalConverterZip(List<String> startCompareContent, File destinationDirectory, String siteName) {
    	try {
    		List<String> endCompareContent = getDirectoryCompareContent(destinationDirectory, COMPARE_CONTENT_SEPARATOR);
    		
            List<String> modifiedFilePaths = getModifiedFilePaths(startCompareContent, endCompareContent, COMPARE_CONTENT_SEPARATOR);
            
            if (!modifiedFilePaths.isEmpty()) {
            	DateUtil dateUtil = new DateUtil();
            	final String nowDateString = dateUtil.getUTCDateString(Calendar.getInstance());
                // The name combines a UTC timestamp, the site and the directory name, then
                // StringUtil makes it a valid file name; the zip is created inside the scanned
                // directory.
                String zipFileName = "LC_" + nowDateString + "_" + siteName + "_" + destinationDirectory.getName() + ".zip";
                zipFileName = StringUtil.getValidFileName(zipFileName);
                File LCZipFile = new File(destinationDirectory, zipFileName);
                try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(LCZipFile));) {
                    for (String modifiedFilePath : modifiedFilePaths) {
                        File f = new File(modifiedFilePath);
                        String fCanonicalPath = f.getCanonicalPath();
                        // The trailing separator makes the prefix test accept only real
                        // descendants, so /data/out does not claim /data/output/x.log; files
                        // outside the directory are skipped.
                        String destinationDirectoryCanonicalPath = destinationDirectory.getCanonicalPath() + File.separator;
                        if (fCanonicalPath.startsWith(destinationDirectoryCanonicalPath)) {
                            // The entry name is the relative path, e.g. /data/out/sub/a.log
                            // becomes sub/a.log, with the platform's separator.
                            fCanonicalPath = fCanonicalPath.substring(destinationDirectoryCanonicalPath.length());
                            ZipEntry zipEntry = new ZipEntry(fCanonicalPath);
                            // If reading attributes fails, the error is logged and the entry is
                            // still written, just without these timestamps.
                            try {
                                BasicFileAttributes attributes = Files.readAttributes(f.toPath(), BasicFileAttributes.class);

                                FileTime creationTime = attributes.creationTime();
                                FileTime lastAccessTime = attributes.lastAccessTime();
                                FileTime lastModifiedTime = attributes.lastModifiedTime();
                                zipEntry.setCreationTime(creationTime);
                                zipEntry.setLastModifiedTime(lastModifiedTime);
                                zipEntry.setLastAccessTime(lastAccessTime);
                            } catch (IOException exc) {
                                LOG.error(exc.getMessage(), exc);
                            }
                            // putNextEntry closes the previous entry, so entries are written one
                            // after another without an explicit closeEntry.
                            zipOutputStream.putNextEntry(zipEntry);
                            Files.copy(f.toPath(), zipOutputStream);
                        }
                    }
                }            

                LOG.debug("LC Zip file written to " + LCZipFile.getAbsolutePath());
                return LCZipFile;
            }
            else return null;
    	}
    	catch (Exception e) {
    		// Failures from the scan or the zip writing reach the caller only as a null result.
    		LOG.error("failed to check content: " + e.getMessage());
    		return null;
    	}
    }
    
}
