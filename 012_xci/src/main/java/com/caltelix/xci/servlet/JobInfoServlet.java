/*
 * Serves a job's stored output as a download for a logged-in user: either the single validation
 * result file, or a zip built on the fly from the job's listed files. The job directory and file
 * list come from JobInfoUtil. When either is missing or empty, a short HTML message with the
 * escaped job id is written instead. Errors inside the two download branches are logged and not
 * rethrown. Elsewhere, an IOException propagates unchanged and any other Throwable is wrapped in a
 * ServletException.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.jobs.JobInfoUtil;
import com.caltelix.xci.validation.PdmExportValidationObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JobInfoServlet extends XCIServlet {

	private static final long serialVersionUID = 8784776491824738512L;
	private static final Logger LOG = LogManager.getLogger(JobInfoServlet.class);

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	    final String functionName = "JobInfoServlet.doGet";
	    Tasklogger.startFunction(functionName);
	    LOG.debug("running JobInfoServlet");
		try {
            // Get the current user form the session 
			final String sessionUser = getSessionUser(request);

			final String jobId = getParameter(request, "jobId"); //$NON-NLS-1$
			// Boolean.valueOf yields true only for "true" in any letter case. A missing parameter
			// therefore gives false, which selects the full zip.
			final boolean validationResultOnly = Boolean.valueOf(getParameter(request, "validationResultOnly"));
			LOG.debug("jobId [" + jobId + "]");

			setResponseHeader(response);

            if (StringUtil.isNullOrEmpty(sessionUser)) {
                redirectToLogin(request, response);
                return;
            }
                
			/*********************************
			 * not called by AJAX
			 *********************************/
			final String dirWithZipfile = JobInfoUtil.getPersistentDir(jobId);
			List<String> zipContent = JobInfoUtil.getFileList(jobId);

			// Any one of four conditions counts as no data: a null or empty directory name, a
			// directory that does not exist, a null file list, or an empty one.
			if (StringUtil.isNullOrEmpty(dirWithZipfile) ||
				!(new File(dirWithZipfile).exists()) ||
				zipContent == null || 
				zipContent.size() <= 0) {
				// no structure found for job
				final PrintWriter writer = response.getWriter();
				writer.println("<h1><strong>No Data found for Job ID: " + escapeHtml(jobId) + "</strong></h1>");
				writer.flush();
				writer.close();
			} else if (validationResultOnly) {
				try {
					final String fileName = PdmExportValidationObject.getValidationFileName(jobId);
					// getMimeType returns null for an unknown extension, in which case the CSV
					// type is used instead.
					String mtype = request.getServletContext().getMimeType(fileName);
			        if (mtype == null)
			            mtype = "text/csv"; //$NON-NLS-1$

					response.setContentType(mtype);
					response.addHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
					final File zippingFile = new File(dirWithZipfile, fileName);
					try (ServletOutputStream outStream = response.getOutputStream();
						 FileInputStream inStream = new FileInputStream(zippingFile)) {
						IOUtils.copy(inStream, outStream);
					}
				} catch (Exception e) {
					LOG.error(e.getMessage(), e);
				}
			} else {
				try {
					final String fileName = jobId + ".zip";
					String mtype = request.getServletContext().getMimeType(fileName);
			        if (mtype == null)
			            mtype = "application/octet-stream"; //$NON-NLS-1$

					response.setContentType(mtype);
					// In the try below, the zip stream is declared after the servlet stream, so it
					// closes first and writes the archive's central directory before the servlet
					// stream is closed.
					response.addHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
					// define output stream
					try (ServletOutputStream outStream = response.getOutputStream();
						ZipOutputStream zipStream = new ZipOutputStream(outStream)) {
						// step throug all zip entries and add them to zip output stream
						for (String zipEntryName : zipContent) {
							// Entries are resolved against the job directory. Listed files that no
							// longer exist are skipped, so the archive can hold fewer entries than
							// the list.
							final File zippingFile = new File(dirWithZipfile, zipEntryName);
							if (!zippingFile.exists())
								continue;
							try (FileInputStream inStream = new FileInputStream(zippingFile)) {
								//add a zip entry in the zip archive
								final ZipEntry ze = new ZipEntry(zipEntryName);
								// We preserve the creation time and some other file attributes
								BasicFileAttributes attr;
								// Timestamps are copied into the entry before putNextEntry writes
								// its header. If the attributes cannot be read, the entry is still
								// added, only without them.
								try {
									attr = Files.readAttributes(zippingFile.toPath(), BasicFileAttributes.class);
									ze.setCreationTime(attr.creationTime());
									ze.setLastModifiedTime(attr.lastModifiedTime());
									ze.setLastAccessTime(attr.lastAccessTime());
								} catch (IOException e) {
									LOG.error(e.getMessage(), e);
								}
								zipStream.putNextEntry(ze);
                                org.apache.commons.io.IOUtils.copy(inStream, zipStream);
								// Each entry is flushed and closed before the next file is opened.
								zipStream.flush();
								zipStream.closeEntry();
							}
						}
					}
				} catch (Exception e) {
					LOG.error(e.getMessage(), e);
				}
			}
            // Also reached after a download branch swallowed an error. Once the body has been
            // committed, the container no longer changes the status.
            response.setStatus(HttpServletResponse.SC_OK);
		} catch (IOException e) {
			LOG.error("JobInfoServlet "+ e.getMessage(), e);
			throw e;
		} catch (Throwable e) {
			LOG.error("JobInfoServlet "+ e.getMessage(), e);
			throw new ServletException("JobInfoServlet failed:" + e.getMessage(), e);
		} finally {
			LOG.debug("JobInfoServlet finished");
            Tasklogger.endFunction(functionName);
		}
	}

	/**
	 * escapes HTML special characters of a request value before writing it to the page
	 */
	private static String escapeHtml(String text) {
		// String.valueOf turns a null id into the text "null". Ampersands are replaced first so
		// that the entities added afterwards are not escaped again: "a<b" becomes "a&lt;b", not
		// "a&amp;lt;b".
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
