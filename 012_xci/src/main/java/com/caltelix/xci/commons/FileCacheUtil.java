/*
 * Static helpers that talk to a remote file cache by building "/XCIRequest?requestType=..." query
 * strings and handing them to the inherited HttpUtil transport methods. Five request types are
 * used: storeFile (upload), getFile (download), existFile, searchFileEntries and removeEntry.
 * Every parameter value is URL-encoded as UTF-8. Each public method logs start and end in a
 * finally block and checks its required arguments first, throwing XciRuntimeException before any
 * network call. The shorter overloads pass an empty fileType, so fileType may be empty but never
 * null. The transport calls report success as a result and write response or error text into a
 * StringBuffer the caller supplies.
 */
package com.caltelix.xci.commons;

import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.exceptions.XciRuntimeException;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Node;

/**
 * 
 * File Cache util
 */
public class FileCacheUtil extends HttpUtil {

	private static final Logger LOG = LogManager.getLogger(FileCacheUtil.class);

	/**
	 * Delegates with fileType "" so the entry is stored without a file type. The inner call logs
	 * its own start and end as well.
	 */
	public static void storeFileInXCI_FC(String serverName, String type, String id, String version, String modified, String absolutePath, String fileName) throws Exception {
		LOG.debug("storeFileInXCI_FC start [" + serverName + "] [" + type + "] [" + id + "] [" + version + "] [" + modified + "] [" + absolutePath + "]");
		try {
			storeFileInXCI_FC(serverName, type, id, version, modified, "", absolutePath, fileName);
		} finally {
			LOG.debug("storeFileInXCI_FC end");
		}
	}

	/**
	 * fileType counts as set when empty, while the other key fields must be non-empty.
	 * absolutePath and fileName are not checked here.
	 */
	public static void storeFileInXCI_FC(String serverName, String type, String id, String version, String modified, String fileType, String absolutePath, String fileName)
			throws Exception {
		LOG.debug("storeFileInXCI_FC start [" + serverName + "] [" + type + "] [" + id + "] [" + version + "] [" + modified + "] [" + fileType + "] [" + absolutePath + "]");
		try {
			if (StringUtil.isNullOrEmpty(serverName) || StringUtil.isNullOrEmpty(type) || StringUtil.isNullOrEmpty(id) || StringUtil.isNullOrEmpty(version) || StringUtil.isNullOrEmpty(modified)
					|| (fileType == null)) {
				throw new XciRuntimeException("parameter not set");
			}
			DateUtil dateUtil = new DateUtil();
			// The modified value is parsed and re-rendered as a UTC string, so the server gets one
			// date form however the caller wrote it. A parse failure surfaces as an exception
			// before any request is sent.
			Date mDate = dateUtil.parseDate(modified);
			Calendar mCal = Calendar.getInstance();
			mCal.setTime(mDate);
			String mUTC = dateUtil.getUTCDateString(mCal);
			String request = "/XCIRequest" + "?requestType=storeFile";
			request += "&type=" + URLEncoder.encode(type, "UTF-8");
			request += "&id=" + URLEncoder.encode(id, "UTF-8");
			request += "&version=" + URLEncoder.encode(version, "UTF-8");
			request += "&modified=" + URLEncoder.encode(mUTC, "UTF-8");
			request += "&fileName=" + URLEncoder.encode(fileName, "UTF-8");
			request += "&fileType=" + URLEncoder.encode(fileType, "UTF-8");
			StringBuffer retVal = new StringBuffer();
			// On failure doUploadRequest returns false and leaves the server's message in retVal.
			// That message is then both logged and used as the XciException text.
			if (!doUploadRequest(serverName, request, absolutePath, retVal)) {
				LOG.warn(retVal.toString());
				throw new XciException(retVal.toString());
			}
		} finally {
			LOG.debug("storeFileInXCI_FC end");
		}
	}

	/**
	 * Same key fields as the store call, with fileType "". The result is the local path of the
	 * downloaded file.
	 */
	public static String getFileFromXCI_FC(String serverName, String type, String id, String version, String modified, String storePath) throws Exception {
		LOG.debug("getFileFromXCI_FC start [" + serverName + "] [" + type + "] [" + id + "] [" + version + "] [" + modified + "] [" + storePath + "]");
		try {
			return getFileFromXCI_FC(serverName, type, id, version, modified, "", storePath);
		} finally {
			LOG.debug("getFileFromXCI_FC end");
		}
	}

	public static String getFileFromXCI_FC(String serverName, String type, String id, String version, String modified, String fileType, String storePath) throws Exception {
		LOG.debug("getFileFromXCI_FC start [" + serverName + "] [" + type + "] [" + id + "] [" + version + "] [" + modified + "] [" + fileType + "] [" + storePath + "]");
		try {
			// Unlike store and exist, storePath is also required here, because it is where the
			// download is written.
			if (StringUtil.isNullOrEmpty(serverName) || StringUtil.isNullOrEmpty(type) || StringUtil.isNullOrEmpty(id) || StringUtil.isNullOrEmpty(version) || StringUtil.isNullOrEmpty(modified)
					|| StringUtil.isNullOrEmpty(storePath) || (fileType == null)) {
				throw new XciRuntimeException("parameter not set");
			}
			try {
				DateUtil dateUtil = new DateUtil();
				Date mDate = dateUtil.parseDate(modified);
				Calendar mCal = Calendar.getInstance();
				mCal.setTime(mDate);
				String mUTC = dateUtil.getUTCDateString(mCal);
				String request = "/XCIRequest" + "?requestType=getFile";
				request += "&type=" + URLEncoder.encode(type, "UTF-8");
				request += "&id=" + URLEncoder.encode(id, "UTF-8");
				request += "&version=" + URLEncoder.encode(version, "UTF-8");
				request += "&modified=" + URLEncoder.encode(mUTC, "UTF-8");
				request += "&fileType=" + URLEncoder.encode(fileType, "UTF-8");
				StringBuffer errorText = new StringBuffer();
				// A null result means the download failed, and errorText holds the reason. Any
				// other value is the absolute name of the saved file and is returned as is.
				String absoluteName = doFileDownloadRequest(serverName, request, storePath, errorText);
				if (absoluteName == null) {
					LOG.warn("File Download failed: " + errorText.toString());
					throw new XciException("File Download failed: " + errorText.toString());
				}
				LOG.debug("downloaded [" + absoluteName + "]");
				return absoluteName;
			} catch (Exception e) {
				throw e;
			}
		} finally {
			LOG.debug("getFileFromXCI_FC end");
		}
	}

	/**
	 * Empty-fileType variant of the existence check.
	 */
	public static boolean doesFileExistInXCI_FC(String serverName, String type, String id, String version, String modified) throws Exception {
		LOG.debug("doesFileExistInXCI_FC start [" + serverName + "] [" + type + "] [" + id + "] [" + version + "] [" + modified + "]");
		try {
			return doesFileExistInXCI_FC(serverName, type, id, version, modified, "");
		} finally {
			LOG.debug("doesFileExistInXCI_FC end");
		}
	}

	/**
	 * A false result is not an error here: the boolean from doRequest is returned directly, and
	 * errorText is only logged.
	 */
	public static boolean doesFileExistInXCI_FC(String serverName, String type, String id, String version, String modified, String fileType) throws Exception {
		LOG.debug("doesFileExistInXCI_FC start [" + serverName + "] [" + type + "] [" + id + "] [" + version + "] [" + modified + "][" + fileType + "]");
		try {
			if (StringUtil.isNullOrEmpty(serverName) || StringUtil.isNullOrEmpty(type) || StringUtil.isNullOrEmpty(id) || StringUtil.isNullOrEmpty(version) || StringUtil.isNullOrEmpty(modified)
					|| (fileType == null)) {
				throw new XciRuntimeException("parameter not set");
			}
			// As in store and get, modified is sent as a UTC string so this check addresses the
			// same key the store call used.
			DateUtil dateUtil = new DateUtil();
			Date mDate = dateUtil.parseDate(modified);
			Calendar mCal = Calendar.getInstance();
			mCal.setTime(mDate);
			String mUTC = dateUtil.getUTCDateString(mCal);
			try {
				String request = "/XCIRequest" + "?requestType=existFile";
				request += "&type=" + URLEncoder.encode(type, "UTF-8");
				request += "&id=" + URLEncoder.encode(id, "UTF-8");
				request += "&version=" + URLEncoder.encode(version, "UTF-8");
				request += "&modified=" + URLEncoder.encode(mUTC, "UTF-8");
				request += "&fileType=" + URLEncoder.encode(fileType, "UTF-8");
				StringBuffer errorText = new StringBuffer();
				boolean retVal = doRequest(serverName, request, errorText);
				LOG.debug("request finished with [" + retVal + "] [" + errorText.toString() + "]");
				return retVal;
			} catch (Exception e) {
				throw e;
			}
		} finally {
			LOG.debug("doesFileExistInXCI_FC end");
		}
	}

	/**
	 * Unlike the store, get and exist calls, this one does not parse or convert modified; it is
	 * encoded exactly as given. maxReturn is sent as its decimal string, for example 25 becomes
	 * "25".
	 */
	public static List<Map<String, String>> searchFileInXCI_FC(String serverName, String type, String id, String version, String modified, String fileType, int maxReturn) throws Exception {
		LOG.debug("searchFileInXCI_FC start [" + serverName + "] [" + type + "] [" + id + "] [" + version + "] [" + modified + "][" + fileType + "]");
		try {
			if (StringUtil.isNullOrEmpty(serverName) || StringUtil.isNullOrEmpty(type) || StringUtil.isNullOrEmpty(id) || StringUtil.isNullOrEmpty(version) || StringUtil.isNullOrEmpty(modified)
					|| (fileType == null)) {
				throw new XciRuntimeException("parameter not set");
			}
			try {
				String request = "/XCIRequest" + "?requestType=searchFileEntries";
				request += "&type=" + URLEncoder.encode(type, "UTF-8");
				request += "&id=" + URLEncoder.encode(id, "UTF-8");
				request += "&version=" + URLEncoder.encode(version, "UTF-8");
				request += "&modified=" + URLEncoder.encode(modified, "UTF-8");
				request += "&fileType=" + URLEncoder.encode(fileType, "UTF-8");
				request += "&maxReturn=" + URLEncoder.encode(Integer.toString(maxReturn), "UTF-8");
				StringBuffer errorText = new StringBuffer();
				// On success the buffer holds the response body rather than an error, and that XML
				// is parsed below. On failure its text becomes the XciException message.
				boolean retVal = doRequest(serverName, request, errorText);
				LOG.debug("request finished with [" + retVal + "] [" + errorText.toString() + "]");
				if (!retVal) {
					LOG.warn(errorText.toString());
					throw new XciException(errorText.toString());
				}
				List<Map<String, String>> result = new ArrayList<Map<String, String>>();
				// Expected shape: an XCIResponse root with ENTRY children, each holding ATTR
				// elements. For example, ENTRY containing ATTR name="id" with text 42 yields the
				// map {id=42}. Only the first XCIResponse node is read. An ENTRY with no ATTR adds
				// no map. A repeated name keeps the last value, because HashMap.put overwrites. If
				// no XCIResponse or ENTRY node is found, an empty list is returned.
				Node[] dstNodes = XmlUtil.getTypedChildren(XmlUtil.readXmlDocument(errorText.toString()), "XCIResponse");
				if ((dstNodes != null) && (dstNodes.length > 0)) {
					dstNodes = XmlUtil.getTypedChildren(dstNodes[0], "ENTRY");
					if ((dstNodes != null) && (dstNodes.length > 0)) {
						for (Node node : dstNodes) {
							Map<String, String> entry = new HashMap<String, String>();
							Node[] fields = XmlUtil.getTypedChildren(node, "ATTR");
							if ((fields != null) && (fields.length > 0)) {
								for (Node field : fields) {
									entry.put(XmlUtil.getAttributeFromNode(field, "name"), XmlUtil.getNodeText(field));
								}
								result.add(entry);
							}
						}
					}
				}
				return result;
			} catch (Exception e) {
				throw e;
			}
		} finally {
			LOG.debug("searchFileInXCI_FC end");
		}
	}

	/**
	 * Like search, this sends modified unconverted. It returns the boolean from doRequest, so a
	 * false result is reported to the caller rather than thrown.
	 */
	public static boolean removeEntryInXCI_FC(String serverName, String type, String id, String version, String modified, String fileType) throws Exception {
		LOG.debug("removeEntryInXCI_FC start [" + serverName + "] [" + type + "] [" + id + "] [" + version + "] [" + modified + "][" + fileType + "]");
		try {
			if (StringUtil.isNullOrEmpty(serverName) || StringUtil.isNullOrEmpty(type) || StringUtil.isNullOrEmpty(id) || StringUtil.isNullOrEmpty(version) || StringUtil.isNullOrEmpty(modified)
					|| (fileType == null)) {
				throw new XciRuntimeException("parameter not set");
			}
			try {
				String request = "/XCIRequest" + "?requestType=removeEntry";
				request += "&type=" + URLEncoder.encode(type, "UTF-8");
				request += "&id=" + URLEncoder.encode(id, "UTF-8");
				request += "&version=" + URLEncoder.encode(version, "UTF-8");
				request += "&modified=" + URLEncoder.encode(modified, "UTF-8");
				request += "&fileType=" + URLEncoder.encode(fileType, "UTF-8");
				StringBuffer errorText = new StringBuffer();
				boolean retVal = doRequest(serverName, request, errorText);
				LOG.debug("request finished with [" + retVal + "] [" + errorText.toString() + "]");
				return retVal;
			} catch (Exception e) {
				throw e;
			}
		} finally {
			LOG.debug("removeEntryInXCI_FC end");
		}
	}
}
