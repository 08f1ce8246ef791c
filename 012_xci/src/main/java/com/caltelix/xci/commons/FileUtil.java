package com.caltelix.xci.commons;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.io.FileDeleteStrategy;
import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * File util implementation
 */
public abstract class FileUtil {

	private static final String SLASH = "/";

	private static final char DOT = '.';

	private static final String BACKSLASH = "\\";

	private static final String UTF_8 = "UTF-8";

	private static final Logger LOG = LogManager.getLogger(FileUtil.class);

	/**
	 * Copies a file to the specified directory.
	 * 
	 * @param file the File to copy, must not be <code>null</code>
	 * @param destDir the directory to place the copy in, must not be
	 *        <code>null</code>
	 * @param newName the name of the new file
	 * @throws IOException if the copy fails
	 */
	public static File copyTo(File file, String destDir, String newName) throws IOException {
		return copyTo(file, new File(destDir), newName);
	}

	/**
	 * Copies a file to the specified directory, creating the directory if it
	 * does not exist.
	 * 
	 * @param file the File to copy, must not be <code>null</code>
	 * @param destDir the directory to place the copy in, must not be
	 *        <code>null</code>
	 * @param newName the name of the new file
	 * @throws IOException if the copy fails
	 */
	public static File copyTo(File file, File destDir, String newName) throws IOException {
		// The target name is resolved against the canonical directory. The equality test catches a
		// copy onto itself only when the source path is given in the same canonical form.
		File destFile = new File(destDir.getCanonicalFile(), newName);
		if (file.equals(destFile)) {
			return destFile;
		}
		try {
			if (!destDir.isDirectory()) {
				// mkdir creates only the last level; a missing parent makes the copy below fail,
				// and that failure is wrapped in an IOException.
				destDir.mkdir();
			}
			FileUtils.copyFile(file, destFile);
			return destFile;
		} catch (Exception e) {
			throw new IOException("copy file from '" + file + "' to '" + destFile + "' failed", e);
		}
	}

	/**
	 * get fullPath of the code location of this class
	 */
	public static final String getCodePath() {
		return getCodePath(FileUtil.class);
	}

	/**
	 * get fullPath for given class
	 */
	public static String getCodePath(Class<?> xClass) {
		if (xClass != null) {
			// The code source location is a URL path, so escapes such as %20 are decoded. For a
			// jar, the parent directory of the jar is returned.
			File file = new File(xClass.getProtectionDomain().getCodeSource().getLocation().getPath());
			try {
				return URLDecoder.decode(file.getParent(), UTF_8);

			} catch (UnsupportedEncodingException e) {
				LOG.warn("encoding not supported to decode path", e);
				return file.getParent();
			}
		}
		return "";
	}

	/**
	 * Run command and return exit code.
	 */
	public static final int runCommand(String exe) {
		// -1 means no command was given, -10 means starting or waiting failed; any other value is
		// the process exit code. The string is split on whitespace, so quoted arguments are not
		// kept together.
		int retCode = -1;
		if ((exe != null) && (exe.length() > 0)) {
			try {
				if (LOG.isDebugEnabled()) {
					LOG.debug("running command [" + exe + "] ...");
				}
				Process process = Runtime.getRuntime().exec(exe);
				// The output is drained, so the command cannot block on a full pipe.
				new ProcessOutputReader(process.getInputStream()).start();
				new ProcessOutputReader(process.getErrorStream()).start();
				retCode = process.waitFor();
				if (LOG.isDebugEnabled()) {
					LOG.debug("exit code [" + exe + "]: " + retCode);
				}
			} catch (Exception e) {
				LOG.warn("failed to execute process '" + exe + "'", e);
				retCode = -10;
			}
		}
		return retCode;
	}

	/**
	 * read String from file
	 * 
	 * @param file
	 * @return the file content or <code>null</code> if no file is given
	 * @throws IOException
	 */
	public static String readStringFromFile(File file) throws IOException {
		String data = null;
		if (file != null) {
			data = FileUtils.readFileToString(file, UTF_8);
		}
		return data;
	}

	public static void writeStringToFile(String newText, File destFile) throws IOException {
		FileUtils.writeStringToFile(destFile, newText, UTF_8);
	}

	/**
	 * Returns the extension including the dot, e.g. "a.txt" gives ".txt". A name without a dot
	 * gives the whole name.
	 */
	public static String getExtensionWDFromFileName(String name) {
		if (name == null) {
			return null;
		}
		int idx = name.lastIndexOf(DOT);
		return idx < 0 ? name : name.substring(idx);
	}

	/**
	 * "a.txt" gives "txt"; a name without a dot gives the whole name.
	 */
	public static String getExtensionFromFileName(String name) {
		if (name == null) {
			return null;
		}
		int idx = name.lastIndexOf(DOT);
		return name.substring(idx + 1);
	}

	/**
	 * "a.b.txt" gives "a.b"; a name without a dot throws StringIndexOutOfBoundsException.
	 */
	public static String getFileNameOnly(String name) {
		if (name == null) {
			return null;
		}
		int idx = name.lastIndexOf(DOT);
		return name.substring(0, idx);
	}

	public static String getFileNameFromPath(String path) {
		// Both separators are checked so that directory-like paths give null on any platform.
		if ((path == null) || path.endsWith(BACKSLASH) || path.endsWith(SLASH)) {
			return null;
		}
		File file = new File(path);
		return file.getName();
	}

	/**
	 * create a absolute file path from base and all nodes
	 * 
	 * @param base
	 * @param nodes
	 * @return
	 */
	public static String makePath(String base, String... nodes) {

		File file = new File(base);
		for (int i = 0; i < nodes.length; i++) {
			file = new File(file, nodes[i]);
		}
		return file.getAbsolutePath();
	}

	/**
	 * create a directory if not found
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static String createDirectory(String path) throws IOException {
		File dir = new File(path);
		String absolute = dir.getAbsolutePath();
		if (!dir.exists()) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("creating directory '" + absolute + "'");
			}
			// Creates only one level, and fails if the parent is missing.
			if (!dir.mkdir()) {
				throw new IOException("could not create directory '" + absolute + "'");
			}
			if (LOG.isTraceEnabled()) {
				LOG.trace("created directory '" + absolute + "'");
			}
		} else if (!dir.isDirectory()) {
			throw new IOException("path '" + absolute + "' is a file but should be a directory");
		}
		return absolute;
	}

	/**
	 * create a directory if not found
	 * 
	 * @param base
	 * @param nodes
	 * @return
	 */
	public static String createDirectory(String base, String... nodes) throws IOException {
		String path = makePath(base, nodes);
		return createDirectory(path);
	}

	/**
	 * remove file or directory
	 * 
	 * @param file
	 * @throws IOException
	 */
	public static void remove(File file) throws IOException {
		if (file != null) {
			// Up to four attempts are made with no pause between them. The fourth failure is
			// logged and rethrown.
			int retry = 0;
			boolean success = false;
			do {
				retry++;
				try {
					FileDeleteStrategy.FORCE.delete(file);
					success = true;
				} catch (Exception err) {
					if (retry > 3) {
						LOG.error("Failed to remove " + file.getAbsolutePath());
						throw err;
					}
					LOG.debug("retry removal of " + file.getAbsolutePath() + " " + retry);
				}
			} while (!success);
		}
	}

	/**
	 * remove the content of a directory
	 * 
	 * @param file
	 * @throws IOException
	 */
	public static void cleanDirectory(File file) throws IOException {
		if (file != null) {
			if (file.exists()) {
				if(file.isDirectory()) {
					// Same retry rule as remove: four attempts with no pause, then the last error
					// is thrown. A path that is missing or is a file is skipped without an error.
					int retry = 0;
					boolean success = false;
					do {
						retry++;
						try {
							FileUtils.cleanDirectory(file);
							success = true;
						} catch (Exception err) {
							if (retry > 3) {
								LOG.error("Failed to cleanDirectory " + file.getAbsolutePath());
								throw err;
							}
							LOG.debug("retry removal of " + file.getAbsolutePath() + " " + retry);
						}
					} while (!success);
				} else {
					LOG.warn(file.getAbsolutePath()  + " is not a Directory skipping cleanDirectory");
				}
			}
		}
	}
}
