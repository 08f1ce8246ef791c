/*
 * Serves a file cache over HTTP: GET and POST are handled alike and dispatched on the requestType
 * parameter to search, existence check, download, multipart upload or removal, each delegating to
 * one FileCache built in init from XCI_FC_HOME. Logging is configured once per class load by the
 * static block, before any instance is initialised. Each branch reads the same five key parameters
 * (type, id, version, modified, fileType) and answers with an XCIResponse XML document, or with
 * the raw file bytes for getFile. Failures caught inside a branch become an Error element with
 * status 202, while a missing or unknown requestType gets status 400.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.cache.FileCache;
import com.caltelix.xci.cache.FileCacheEntry;
import com.caltelix.xci.exception.XciFileCacheException;
import com.caltelix.xci.exception.XciFileCacheNotFoundException;
import com.caltelix.xci.logging.LoggerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileCacheServlet extends HttpServlet
{
  private static final Logger LOG = LogManager.getLogger(FileCacheServlet.class);
  /**
   * Held statically so the logging setup in the static block runs once per class load and is
   * shared by every servlet instance.
   */
  private static LoggerConfig loggerConfig = null;
  /**
   * Created in init and used by every request branch; the container only routes requests after
   * init has returned normally.
   */
  private FileCache fileCache;
  
  static {
    // Runs when the class is loaded, before init; configure throws an unchecked exception when
    // XCI_FC_HOME is unset, which makes class initialisation fail.
    loggerConfig = new LoggerConfig();
    loggerConfig.configure();
    loggerConfig.printEnvInformation();
}

  /**
   * Any failure here, including a missing variable or whatever the FileCache constructor throws,
   * is wrapped in ServletException so the container does not put the servlet into service.
   */
  public void init() throws ServletException
  {
    super.init();
    
    LOG.debug(FileCacheServlet.class.getSimpleName() + ".init");
    
    try {
      String home = System.getenv("XCI_FC_HOME");
      LOG.debug("XCI_FC_HOME [" + home + "]");
      // A value made only of spaces counts as unset because it is trimmed before the length check,
      // e.g. "  " fails here.
      if (home == null || home.trim().length() == 0) {
      	LOG.error("mandantory environment XCI_FC_HOME not set");
       	throw new XciFileCacheException("mandantory environment XCI_FC_HOME not set");
       }
      
	  fileCache = new FileCache(home);
	} catch (Exception e) {
	  throw new ServletException(e);
	}
  }

  public void destroy()
  {
    // LogManager.shutdown comes last so this destroy message is still written before logging
    // stops.
    super.destroy();
    
    LOG.debug(FileCacheServlet.class.getSimpleName() + ".destroy");
    
    // try to shutdown log4j at the end
    LogManager.shutdown();
  }

  protected void doGet(HttpServletRequest request, HttpServletResponse response) 
		       throws ServletException, IOException
  {
	LOG.debug(FileCacheServlet.class.getSimpleName() + ".doGet");
	// GET and POST share one handler, so parameters may come from the query string or a form body.
	handleRequest(request, response);
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response) 
		       throws ServletException, IOException
  {
	LOG.debug(FileCacheServlet.class.getSimpleName() + ".doPost");
	handleRequest(request, response);
  }
  
  protected void handleRequest(HttpServletRequest request, HttpServletResponse response) 
			   throws ServletException, IOException
  {
	// A null requestType skips the switch entirely and ends with status 400.
	String requestType = request.getParameter("requestType");
	LOG.debug("requestType [" + requestType + "]");
	
	String objectType = null;
	String objectId = null;
	String objectVersion = null;
	String modified = null;
	String fileType = null;
	int maxReturn = 0;
	String fileName = null;

	if (requestType != null) {
		// Every case returns on each of its paths, so no case falls through and only default
		// reaches the final 400.
		switch (requestType) {
		case "searchFileEntries":
			try {
				// type
				objectType = request.getParameter("type");
				// URLDecoder throws NullPointerException for a missing parameter, which lands in
				// the catch below as an Error response. getParameter has already decoded the value
				// once, so this second pass turns a literal plus into a space, e.g. "a+b" becomes
				// "a b".
				objectType = URLDecoder.decode(objectType, "UTF-8");
				LOG.debug("objectType [" + objectType + "]");
				
				// id
				objectId = request.getParameter("id");
				objectId = URLDecoder.decode(objectId, "UTF-8");
				LOG.debug("objectId [" + objectId + "]");
				
				// version
				objectVersion = request.getParameter("version");
				objectVersion = URLDecoder.decode(objectVersion, "UTF-8");
				LOG.debug("objectVersion [" + objectVersion + "]");
				
				// modified
				modified = request.getParameter("modified");
				modified = URLDecoder.decode(modified, "UTF-8");
				LOG.debug("modified [" + modified + "]");
				
				// fileType
				fileType = request.getParameter("fileType");
				fileType = URLDecoder.decode(fileType, "UTF-8");
				LOG.debug("fileType [" + fileType + "]");
				
				// maxReturn
				maxReturn = Integer.parseInt(
					     URLDecoder.decode(request.getParameter("maxReturn"), "UTF-8"));
				LOG.debug("maxReturn [" + maxReturn + "]");
				
				// Entries are concatenated as plain strings, one ENTRY element per cache entry
				// with five ATTR children; an empty result yields an XCIResponse holding just a
				// blank line.
				String entriesXml = "";
				FileCacheEntry[] entriesFromCache = fileCache.getEntriesFromCache(objectType, objectId, objectVersion, 
						modified, fileType, maxReturn);
				// The array is dereferenced directly, so the cache call must return an array,
				// possibly empty, rather than null.
				LOG.info("searchFileEntries [" + entriesFromCache.length + "] found");
				for (FileCacheEntry entry : entriesFromCache) {
					entriesXml += "<ENTRY>";
					entriesXml += "<ATTR name=\"objectType\">" + entry.getObjectType() + "</ATTR>";
					entriesXml += "<ATTR name=\"objectId\">" + entry.getObjectId() + "</ATTR>";
					entriesXml += "<ATTR name=\"objectVersion\">" + entry.getObjectVersion() + "</ATTR>";
					entriesXml += "<ATTR name=\"modified\">" + entry.getModified() + "</ATTR>";
					entriesXml += "<ATTR name=\"fileType\">" + entry.getFileType() + "</ATTR>";
					entriesXml += "</ENTRY>";
				}

				// build response
				response.setStatus(200); LOG.debug("Status [200]");
				response.setContentType("application/xml");
				response.setCharacterEncoding("UTF-8");
				PrintWriter out = response.getWriter();
				out.println("<?xml version='1.0' encoding='UTF-8'?>");
				out.println("<XCIResponse>");
				out.println(entriesXml);
				out.println("</XCIResponse>");
				out.flush();
				out.close();
				return;
			}
			catch (Exception e) {
				// Errors still produce a complete XCIResponse envelope but use status 202, so
				// clients must look for the Error element and not just the status code.
				response.setContentType("application/xml");
				response.setCharacterEncoding("UTF-8");
				PrintWriter out = response.getWriter();
				out.println("<?xml version='1.0' encoding='UTF-8'?>");
				out.println("<XCIResponse>");
				out.println("<Error>" + e.getMessage() + "</Error>");
				out.println("</XCIResponse>");
				response.setStatus(202); LOG.debug("Status [202]");
				out.flush();
				out.close();
				return;
			}
		case "existFile":
			try {
				// type
				objectType = request.getParameter("type");
				// existFile answers with the path string returned by getFilePathFromCache in a
				// Success element, or NotFound with status 202 when the cache throws
				// XciFileCacheNotFoundException; any other exception reaches the outer catch and
				// yields Error.
				objectType = URLDecoder.decode(objectType, "UTF-8");
				LOG.debug("objectType [" + objectType + "]");
				// id
				objectId = request.getParameter("id");
				objectId = URLDecoder.decode(objectId, "UTF-8");
				LOG.debug("objectId [" + objectId + "]");
				// version
				objectVersion = request.getParameter("version");
				objectVersion = URLDecoder.decode(objectVersion, "UTF-8");
				LOG.debug("objectVersion [" + objectVersion + "]");
				// modified 
				modified = request.getParameter("modified");
				modified = URLDecoder.decode(modified, "UTF-8");
				LOG.debug("modified [" + modified + "]");
				// fileType
				fileType = request.getParameter("fileType");
				fileType = URLDecoder.decode(fileType, "UTF-8");
				LOG.debug("fileType [" + fileType + "]");

				String absoluteCacheFileName = null;
				try {
					absoluteCacheFileName = fileCache.getFilePathFromCache(objectType, objectId, 
						objectVersion, modified, fileType);
					// Found a file
					response.setStatus(200); LOG.debug("Status [200]");
					// The File is built only to log the bare name; the response carries the full
					// path string.
					File absoluteFile = new File(absoluteCacheFileName);
					LOG.info("existFile [" + absoluteFile.getName()+ "]");
					response.setContentType("application/xml");
					response.setCharacterEncoding("UTF-8");
					PrintWriter out = response.getWriter();
					out.println("<?xml version='1.0' encoding='UTF-8'?>");
					out.println("<XCIResponse>");
					out.println("<Success>" + absoluteCacheFileName + "</Success>");
					out.println("</XCIResponse>");
					out.flush();
					out.close();
				} catch (XciFileCacheNotFoundException ex) {
					// Could not find the file
					LOG.info("existFile no file found for [" + objectType + "][" + objectId + "][" + objectVersion
						+ "][" + modified + "][" + fileType + "]" );
					// A missing entry is a normal answer here, so it gets its own NotFound element
					// rather than an Error message.
					response.setContentType("application/xml");
					response.setCharacterEncoding("UTF-8");
					PrintWriter out = response.getWriter();
					out.println("<?xml version='1.0' encoding='UTF-8'?>");
					out.println("<XCIResponse>");
					out.println("<NotFound/>");
					out.println("</XCIResponse>");
					response.setStatus(202); LOG.debug("Status [202]");
					out.flush();
					out.close();
				}
				return;
			} catch (Exception e) {
				response.setContentType("application/xml");
				response.setCharacterEncoding("UTF-8");
				PrintWriter out = response.getWriter();
				out.println("<?xml version='1.0' encoding='UTF-8'?>");
				out.println("<XCIResponse>");
				out.println("<Error>" + e.getMessage() + "</Error>");
				out.println("</XCIResponse>");
				response.setStatus(202); LOG.debug("Status [202]");
				out.flush();
				out.close();
				return;
			}
		case "getFile": {
			try {
				// type
				objectType = request.getParameter("type");
				// getFile streams the cached file as application/octet-stream, with the bare file
				// name in a custom filename header.
				objectType = URLDecoder.decode(objectType, "UTF-8");
				LOG.debug("objectType [" + objectType + "]");
				
				// id
				objectId = request.getParameter("id");
				objectId = URLDecoder.decode(objectId, "UTF-8");
				LOG.debug("objectId [" + objectId + "]");
				
				// version
				objectVersion = request.getParameter("version");
				objectVersion = URLDecoder.decode(objectVersion, "UTF-8");
				LOG.debug("objectVersion [" + objectVersion + "]");
				
				// modified
				modified = request.getParameter("modified");
				modified = URLDecoder.decode(modified, "UTF-8");
				LOG.debug("modified [" + modified + "]");
				
				// fileType
				fileType = request.getParameter("fileType");
				fileType = URLDecoder.decode(fileType, "UTF-8");
				LOG.debug("fileType [" + fileType + "]");
				
				try {
					String absoluteCacheFileName = fileCache.getFilePathFromCache(objectType, objectId,
							objectVersion, modified, fileType);

					FileInputStream fileInputStream = null;
					ServletOutputStream outputStream = null;
					try {
						// The stream is opened before any header is set, so an unreadable file
						// throws FileNotFoundException into the outer catch while the response is
						// still untouched and can carry the Error document.
						fileInputStream = new FileInputStream(absoluteCacheFileName);
						File absoluteFile = new File(absoluteCacheFileName);
						response.addHeader("filename", absoluteFile.getName());
						// response is just some bytes ...
						response.setContentType("application/octet-stream");
						outputStream = response.getOutputStream();
						// IOUtils.copy moves the file in buffered chunks instead of loading it
						// whole into memory.
						IOUtils.copy(fileInputStream, outputStream);
					} finally {
						// closeQuietly ignores nulls and close errors, so this finally works even
						// when opening failed and fileInputStream is still null.
						IOUtils.closeQuietly(fileInputStream);
						IOUtils.closeQuietly(outputStream);
					}
					LOG.info("getFile [" + new File(absoluteCacheFileName).getName() + "]");
					response.setStatus(200); LOG.debug("Status [200]");
				} catch (XciFileCacheNotFoundException e) {
					// Rethrown unchanged so a missing entry reaches the outer catch and is
					// answered with an Error element carrying its message, unlike existFile's
					// NotFound.
					throw e;
				}
			} catch (Exception e) {
				response.setContentType("application/xml");
				response.setCharacterEncoding("UTF-8");
				PrintWriter out = response.getWriter();
				out.println("<?xml version='1.0' encoding='UTF-8'?>");
				out.println("<XCIResponse>");
				out.println("<Error>" + e.getMessage() + "</Error>");
				out.println("</XCIResponse>");
				response.setStatus(202); LOG.debug("Status [202]");
				out.flush();
				out.close();
				return;
			} 
			return;
		}
		case "storeFile": {
			// These parameters are decoded before the try, so a missing one propagates out of
			// handleRequest instead of producing an Error element; the decoded fileName, not the
			// upload part's own name, is what gets passed to the cache.
			objectType = request.getParameter("type");
			objectType = URLDecoder.decode(objectType, "UTF-8");
			LOG.debug("objectType [" + objectType + "]");
			
			// id
			objectId = request.getParameter("id");
			objectId = URLDecoder.decode(objectId, "UTF-8");
			LOG.debug("objectId [" + objectId + "]");
			
			// version
			objectVersion = request.getParameter("version");
			objectVersion = URLDecoder.decode(objectVersion, "UTF-8");
			LOG.debug("objectVersion [" + objectVersion + "]");
			
			// modified
			modified = request.getParameter("modified");
			modified = URLDecoder.decode(modified, "UTF-8");
			LOG.debug("modified [" + modified + "]");
			
			// fileType
			fileType = request.getParameter("fileType");
			fileType = URLDecoder.decode(fileType, "UTF-8");
			LOG.debug("fileType [" + fileType + "]");
			
			// fileName
			fileName = request.getParameter("fileName");
			fileName = URLDecoder.decode(fileName, "UTF-8");
			LOG.debug("fileName [" + fileName + "]");
			
			// The XML declaration and opening tag are written before the upload is parsed, so the
			// outcomes below append their element inside the same XCIResponse.
			response.setContentType("application/xml");
			response.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();
			out.println("<?xml version='1.0' encoding='UTF-8'?>");
			out.println("<XCIResponse>");

			try {
				// isMultipartContent requires a POST with a multipart content type; anything else
				// ends here with status 400.
				if (!ServletFileUpload.isMultipartContent(request)) {
					LOG.error("wrong request type, not multipart");
					response.setStatus(400); LOG.debug("Status [400]");
					return;
				}
				// Create a new file upload handler
				ServletFileUpload upload = new ServletFileUpload();
				FileItemStream item = null;
				// Parse the request
				FileItemIterator iter = upload.getItemIterator(request);
				while (iter.hasNext()) {
					item = iter.next();
					String name = item.getFieldName();
					InputStream stream = item.openStream();
					// Form fields are read and logged only; their values are not used.
					if (item.isFormField()) {
						LOG.debug("Form field " + name + " with value "
							+ Streams.asString(stream) + " detected.");
					} else {
						LOG.debug("File field " + name + " with file name "
							+ item.getName() + " detected.");
					// Process the input stream
						if (stream != null && fileName != null) {
								// store it
								fileCache.storeFileInCache(stream, fileName, objectType, objectId,
										objectVersion, modified, fileType);
								out.println("<Success/>");
								LOG.info("storeFile [" + fileName + "]");
								response.setStatus(200); 
								LOG.debug("Status [200]");
								break;
						} else {
							throw new Exception("Stream or file name is null");
						}
					}
				}
			} catch (Exception e) {
				// Upload or cache failures add an Error element, and the closing tag below is
				// still written.
				out.println("<Error>" + e.getMessage() + "</Error>");
				response.setStatus(202); LOG.debug("Status [400]");
			}
			out.println("</XCIResponse>");
			out.flush();
			out.close();
			return;
		}
		case "removeEntry": {
			try {
				// type
				objectType = request.getParameter("type");
				// removeEntry lets the boolean from removeEntryFromCache choose between an Info
				// and a Warning element; both keep status 200, so only the element name tells them
				// apart.
				objectType = URLDecoder.decode(objectType, "UTF-8");
				LOG.debug("objectType [" + objectType + "]");
				
				// id
				objectId = request.getParameter("id");
				objectId = URLDecoder.decode(objectId, "UTF-8");
				LOG.debug("objectId [" + objectId + "]");
				
				// version
				objectVersion = request.getParameter("version");
				objectVersion = URLDecoder.decode(objectVersion, "UTF-8");
				LOG.debug("objectVersion [" + objectVersion + "]");
				
				// modified
				modified = request.getParameter("modified");
				modified = URLDecoder.decode(modified, "UTF-8");
				LOG.debug("modified [" + modified + "]");
				
				// fileType
				fileType = request.getParameter("fileType");
				fileType = URLDecoder.decode(fileType, "UTF-8");
				LOG.debug("fileType [" + fileType + "]");
				
				// build response
				response.setStatus(200); LOG.debug("Status [200]");

				// Status 200 is set before this call, and the catch replaces it with 202 if the
				// call throws.
				boolean result = fileCache.removeEntryFromCache(objectType, objectId,
						objectVersion, modified, fileType);
				String xml = "";
				if (result) {
					xml = "<Info>Removed Entry [" + objectType + "][" + objectId + "]["
							+ objectVersion + "][" + modified + "][" + fileType
							+ "].</Info>";
				} else {
					xml = "<Warning>Entry [" + objectType + "][" + objectId + "]["
							+ objectVersion + "][" + modified + "][" + fileType
							+ "] not removed.</Warning>";
				}
				response.setContentType("application/xml");
				response.setCharacterEncoding("UTF-8");
				PrintWriter out = response.getWriter();
				out.println("<?xml version='1.0' encoding='UTF-8'?>");
				out.println("<XCIResponse>");
				out.println(xml);
				out.println("</XCIResponse>");
				out.flush();
				out.close();
				return;
			} catch (Exception e) {
				response.setContentType("application/xml");
				response.setCharacterEncoding("UTF-8");
				PrintWriter out = response.getWriter();
				out.println("<?xml version='1.0' encoding='UTF-8'?>");
				out.println("<XCIResponse>");
				out.println("<Error>" + e.getMessage() + "</Error>");
				out.println("</XCIResponse>");
				response.setStatus(202); LOG.debug("Status [202]");
				out.flush();
				out.close();
				return;
			}
		}
		default:
			break;
		}
	}
	// Reached for a null or unrecognised requestType, e.g. requestType=list, and answers 400 with
	// no body.
	response.setStatus(400); LOG.debug("Status [400]");
  }
}
