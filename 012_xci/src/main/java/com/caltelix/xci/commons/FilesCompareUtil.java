/*
 * Detects files that are new or changed under a directory tree and packs them into a zip inside
 * that tree. A snapshot is a list of strings, each made of a file's last-modified millis, a
 * separator and its canonical path. A changed timestamp or a new file therefore gives a string
 * missing from the earlier snapshot. The caller takes a "before" snapshot with
 * COMPARE_CONTENT_SEPARATOR, and createLocalConverterZip later takes the "after" snapshot and
 * diffs the two.
 */
package com.caltelix.xci.commons;

import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FilesCompareUtil {	
	private static final Logger LOG = LogManager.getLogger(FileUtil.class);
	public static final String COMPARE_CONTENT_SEPARATOR = "__";
	
	public static List<String> getDirectoryCompareContent(File startDirectory, String basePath) throws XciException {
		return getDirectoryCompareContent(startDirectory, null, basePath);
	}
	
	/**
	 * Recurses into subdirectories, sharing one result list; directories themselves add no entry.
	 * The contains check drops exact duplicates. If listFiles returns null (for example, the path
	 * is not a readable directory), the resulting exception is wrapped in XciException.
	 */
	public static List<String> getDirectoryCompareContent(File startDirectory, List<String> result, String basePath) throws XciException {
		try {
			if (result == null) {
				result = new ArrayList<String>();
			}
			for (File file : startDirectory.listFiles()) {
				if (file.isDirectory()) {
					result = getDirectoryCompareContent(file, result, basePath);
				} else if (file.isFile() && file.exists()) {
					String entry = file.lastModified() + basePath + file.getCanonicalPath();
					if (!result.contains(entry)) {
						result.add(entry);
					}
				} else {
					LOG.debug("getDirectoryCompareContent: ignoring " + file.getCanonicalPath());
				}
			}
		} catch (Exception e1) {
			String message = "Failed to get Directory Compare Content: " + e1.getMessage();
			LOG.error(message);
			throw new XciException(message, e1);
		}
		return result;
	}

	/**
	 * Keeps after-entries absent from beforeList whose path matches any pattern; these patterns
	 * select paths rather than exclude them. For example, entry "123__C:\c\Data\a.bin" gives
	 * shortPath "C:\c\Data\a.bin", which is tested against "*\Data\*". The break stops at the
	 * first matching pattern, so each path is added at most once.
	 */
	public static List<String> getModifiedFilePaths(List<String> beforeList, List<String> afterList, String basePath) {
		List<String> result = new ArrayList<String>();
		if ((beforeList != null) && afterList != null && (afterList.size() > 0)) {
			String[] filterPatterns = new String[] { "*.log", "*.Log", "*.txt", "*.xml", "*.xml.*", "*.dtd", "*.htm", "*\\Data\\*", "*\\TransitionEngine\\*", "*\\XPDMXMLReport\\*" };
			for (String entry : afterList) {
				if (!beforeList.contains(entry)) {
					if (entry != null) {
						for (String pattern : filterPatterns) {
							int pos = entry.indexOf(basePath);
							if (pos != -1) {
								String shortPath = entry.substring(pos + basePath.length());
								if (StringUtil.compareStringWithWildcard(shortPath, pattern)) {
									result.add(shortPath);
									break;
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	public static File createLocalConverterZip(List<String> contentBefore, File actualClient, String packageName) {
		try {
			List<String> contentAfter = getDirectoryCompareContent(actualClient, COMPARE_CONTENT_SEPARATOR);
			List<String> packageContent = getModifiedFilePaths(contentBefore, contentAfter, COMPARE_CONTENT_SEPARATOR);
			
			if (packageContent.isEmpty()) {
				return null;
			}
			DateUtil dUtil = new DateUtil();
			String time = dUtil.getUTCDateString(Calendar.getInstance());
			// The timestamp keeps names distinct between runs. The zip is created after the
			// "after" snapshot, so it is not listed among its own contents.
			String zipName = "LC_" + time + "_" + packageName + "_" + actualClient.getName() + ".zip";
			zipName = StringUtil.getValidFileName(zipName);
			File zipFile = new File(actualClient, zipName);
	        try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFile))) {
	        	for (String currentFile : packageContent) {
	        		File zipMember = new File(currentFile);
	        		String canonicalPath = zipMember.getCanonicalPath();
	        		String basePath = actualClient.getCanonicalPath() + File.separator;
					// Only files under the client directory are packed, and the entry name is the
					// path relative to it. Failing to read attributes is logged, and the file is
					// still added without them.
					if (canonicalPath.startsWith(basePath)) {
	        			String zipEntryName = canonicalPath.substring(basePath.length());
	        			ZipEntry mZzipEntry = new ZipEntry(zipEntryName);
	        			try {
	        				BasicFileAttributes attrs = Files.readAttributes(zipMember.toPath(), BasicFileAttributes.class);
	        				mZzipEntry.setCreationTime(attrs.creationTime());
	        				mZzipEntry.setLastModifiedTime(attrs.lastModifiedTime());
	        				mZzipEntry.setLastAccessTime(attrs.lastAccessTime());
	        			} catch (IOException e) {
	        				LOG.error(e.getMessage(), e);
	        			}
	        			zipOut.putNextEntry(mZzipEntry);
	        			Files.copy(zipMember.toPath(), zipOut);
	        		}
	        	}
	        }	        			        	
			LOG.debug("LC Zip file written to " + zipFile.getAbsolutePath());
			return zipFile;
		} catch (Exception e) {
			// Any failure, like finding no changed files, yields null, so callers cannot tell the
			// two apart.
			LOG.error("failed to check content: " + e.getMessage());
		}
		return null;
	}	
}
