/*
 * Static helpers for an XCI_TDS endpoint on a given server URL, built on request methods inherited
 * from HttpUtil. They upload a local file, download a named file into a local path, and list the
 * files in a work directory. Each method builds a query path from a requestType and URL-encoded
 * parameters. It passes that path to an HttpUtil call along with a StringBuffer the call fills,
 * and turns any failure into an XciException that names the method. The calls share no state, so
 * they can be made in any order.
 */
package com.caltelix.xci.commons;

import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DirectoryServletUtil extends HttpUtil {
	private static final Logger LOG = LogManager.getLogger(DirectoryServletUtil.class);

	/**
	 * put a local file to XCI server
	 * 
	 * @param url
	 * @param workDirectory
	 * @param localFile
	 * @throws XciException
	 */
	public static void putFileToXCI(String url, String workDirectory, String localFile) throws XciException {
		LOG.debug("putFileToXCI start [" + url + "] [" + workDirectory + "] [" + localFile + "]");
		try {
			if (StringUtil.isNullOrEmpty(url) || StringUtil.isNullOrEmpty(workDirectory) || StringUtil.isNullOrEmpty(localFile)) {
				throw new Exception("parameter not set");
			}

			// Only the file's name is sent, not its directory: localFile "/tmp/a b.txt" with
			// workDirectory "w" gives
			// "/XCI_TDS?requestType=putFile&workDirectory=w&putFileName=a+b.txt", because
			// URLEncoder turns a space into '+'.
			String requestPath = "/XCI_TDS" + "?requestType=putFile";
			requestPath += "&workDirectory=" + URLEncoder.encode(workDirectory, StandardCharsets.UTF_8);
			requestPath += "&putFileName=" + URLEncoder.encode(new File(localFile).getName(), StandardCharsets.UTF_8);

			// send upload request and parse response
			StringBuffer errorMessage = new StringBuffer();

			// doUploadRequest reports success as a boolean and writes details into errorMessage.
			// The XciException thrown here is caught just below and wrapped again, so callers see
			// "putFileToXCI failed: " followed by those details.
			if (!doUploadRequest(url, requestPath, localFile, errorMessage)) {
				LOG.warn("upload failed: " + errorMessage.toString());
				throw new XciException(errorMessage.toString());
			}
			
			LOG.debug("uploaded [" + localFile + "]");

		} catch (Exception e) {
			// Every failure in the try ends up here, including empty parameters and the
			// XciException above. The message gets a prefix and the original exception is kept as
			// the cause.
			throw new XciException("putFileToXCI failed: " + e.getMessage(), e);
		} finally {
			LOG.debug("putFileToXCI end");
		}
	}

	/**
	 * get a file from XCI server
	 * 
	 * @param url
	 * @param workDirectory
	 * @param localPath
	 * @param fileName
	 * @return name/path of local file
	 * @throws XciException
	 */
	public static String getFileFromXCI(String url, String workDirectory, String localPath, String fileName)
			throws XciException {
		LOG.debug("getFileFromXCI start [{}] [{}] [{}]", url, workDirectory, localPath);
		try {
			if (StringUtil.isNullOrEmpty(url) || StringUtil.isNullOrEmpty(workDirectory) || StringUtil.isNullOrEmpty(localPath)) {
				throw new Exception("parameter not set");
			}

			String requestPath = "/XCI_TDS" + "?requestType=getFile";
			requestPath += "&workDirectory=" + URLEncoder.encode(workDirectory, StandardCharsets.UTF_8);
			requestPath += "&getFileName=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8);

			// send download request, and parse response
			StringBuffer errorMessage = new StringBuffer();

			// A null result means the download failed; otherwise the returned name or path of the
			// written local file goes back to the caller unchanged.
			String outFile = doFileDownloadRequest(url, requestPath, localPath, errorMessage);
			if (outFile == null) {
				LOG.error("download failed: {}", errorMessage);
				throw new Exception("download failed: " + errorMessage);
			}
			
			LOG.debug("downloaded [{}]", outFile);
			
			return outFile;
		} catch (Exception e) {
			throw new XciException("getFileFromXCI failed: " + e.getMessage(), e);
		} finally {
			LOG.debug("getFileFromXCI end");
		}
	}

	public static List<String> listFilesInXCI(String url, String workDirectory) throws XciException {
		LOG.debug("listFilesInXCI start [" + url + "] [" + workDirectory + "]");
		try {
			if (StringUtil.isNullOrEmpty(url) || StringUtil.isNullOrEmpty(workDirectory)) {
				throw new Exception("parameter not set");
			}

			String requestPath = "/XCI_TDS" + "?requestType=listDirectory";
			requestPath += "&workDirectory=" + URLEncoder.encode(workDirectory, "UTF-8");

			// send list request and parse response
			StringBuffer errorMessage = new StringBuffer();

			// Once the request succeeds, this code reads the same buffer as the XML response body,
			// which is why it is parsed below.
			if (!doRequest(url, requestPath, errorMessage)) {
				LOG.warn("request failed: " + errorMessage);
				throw new XciException("request failed: " + errorMessage);
			}

			// parse xml response and extract file listing
			List<String> retval = new ArrayList<String>();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// no DTDs or external entities in the server response
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder db = factory.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(errorMessage.toString())));
			// Each text node under a File child of the ListDirectory root becomes one entry. A
			// response with no File elements yields an empty list rather than an error.
			NodeList fileListing = XmlUtil.getNodeList(doc, "/ListDirectory/File/text()", null);
			for (int i = 0; i < fileListing.getLength(); i++) {
				retval.add(fileListing.item(i).getNodeValue());
			}

			return retval;

		} catch (Exception e) {
			throw new XciException("listFilesInXCI failed: " + e.getMessage(), e);
		} finally {
			LOG.debug("listFilesInXCI end");
		}
	}
}
