/*
 * Sends work requests to a converter server over HTTP and reports failures as XciException. Each
 * sender method checks the server URL and builds a "/XCIRequest" query string from the
 * request-type and parameter-key constants, then passes it to the inherited doRequest. Text values
 * are URL-encoded as UTF-8. Except for the two script-based conversions, the command value is an
 * operation parameter object turned into text by HttpUtil.toB64String. Around every request the
 * object returned by BatchMonitor.get() is raised and then lowered for the server URL and a batch
 * type, with the decrease in a finally. isCsHostAlive is the exception to this flow: it turns
 * request errors into a false return.
 */
package com.caltelix.xci.commons;

import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.exceptions.XciRuntimeException;
import com.caltelix.xci.processing.BatchMonitor;
import com.caltelix.xci.processing.EnoviaClocParameter;
import com.caltelix.xci.processing.EnoviaEffectivityExportParameter;
import com.caltelix.xci.processing.EnoviaFileExportParameter;
import com.caltelix.xci.processing.EnoviaFolderExportParameter;
import com.caltelix.xci.processing.EnoviaFolderImportParameter;
import com.caltelix.xci.processing.EnoviaMappingInfoParameter;
import com.caltelix.xci.processing.EnoviaReviseParameter;
import com.caltelix.xci.processing.EnoviaSetFilterParameter;
import com.caltelix.xci.processing.EnoviaXPDMExportParameter;
import com.caltelix.xci.processing.EnoviaXPDMImportParameter;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every member is static. Apart from the logger, the only shared state these methods touch is
 * whatever BatchMonitor.get() returns. doRequest is inherited from HttpUtil and called
 * unqualified, while toB64String is called through the HttpUtil name.
 */
public class ConverterServerUtil extends HttpUtil {
	/**
	 * isCsHostAlive logs at trace level. The sender methods log their start, end and doRequest
	 * outcome at debug level, and log at warn level when the request itself throws.
	 */
	private static final Logger LOG = LogManager.getLogger(ConverterServerUtil.class);

	// Request types
	public static final String isAliveRequest = "isAlive";
	/**
	 * Each request-type value is sent as the requestType query parameter. Every sender uses
	 * exactly one of them and passes the same constant to shouldGenerateZip, so any new request
	 * type needs both its own sender method and a constant here.
	 */
	public static final String convertV6PostprocessingRequest = "convertV6Postprocessing";
	public static final String convertV5PreprocessingRequest = "convertV5Preprocessing";
	public static final String v6FileExportRequest = "v6FileExport";
	public static final String v6EffectivityExportRequest = "v6EffectivityExport";
	public static final String v6MappingInfoRequest = "v6MappingInfo";
	public static final String v6ClocRequest = "v6Cloc";
	public static final String v6SetFilterRequest = "v6SetFilter";
	public static final String v6XPDMExportRequest = "v6XPDMExport";
	public static final String v6XPDMImportRequest = "v6XPDMImport";
	public static final String v6FolderImportRequest = "v6FolderImport";
	public static final String v6FolderExportRequest = "v6FolderExport";
	public static final String fileConverterRequest = "fileConverter";
	public static final String v6ReviseRequest = "v6Revise";
	
	// Parameter keys
	public static final String requestTypeParam = "requestType";
	/**
	 * Each key becomes the name in a name=value pair joined with "&". requestType always comes
	 * right after "?", and the keys follow in the same order in every sender.
	 */
	public static final String outsideIdParam = "outsideId";
	public static final String workDirectoryParam = "workDirectory";
	public static final String commandParam = "command";
	public static final String timeoutParam = "timeout";
	public static final String taskkillCmdParam = "taskkillCmd";
	public static final String disableTaskkillParam = "disableTaskkill";
	public static final String isLocalParam = "isLocal";
	public static final String tdsUrlParam = "tdsUrl";
	public static final String cleanupWorkdirParam = "cleanupWorkdir";
	public static final String generateZipParam = "generateZip";
	public static final String xmlXpdmFileNameParam = "xmlXpdmFileName";
	public static final String jobNameParam = "jobName";
	/**
	 * The name sent on the wire is "additionalFilterListCs", not the field's name. Every sender
	 * appends it directly after requestType.
	 */
	public static final String additionalFilterListParam = "additionalFilterListCs";
	
	
	/**
	 * Probes one converter server. Returns true only when doRequest returns true. Returns false
	 * when doRequest returns false or throws anything. No BatchMonitor counting is done for the
	 * probe.
	 */
	public static boolean isCsHostAlive(String xciConverterServerUrl) {
		LOG.trace("isCsHostAlive start [" + xciConverterServerUrl + "]");
		try {
			// XciRuntimeException is unchecked and is not caught in this method. A missing URL
			// therefore reaches the caller as an exception, not as false, and the finally block
			// still logs the end trace.
			if (StringUtil.isNullOrEmpty(xciConverterServerUrl)) {
				throw new XciRuntimeException("xciConverterServerUrl not set in isCsHostAlive");
			}
			
			// The full path is always "/XCIRequest?requestType=isAlive". It carries no user data,
			// so nothing here needs URL encoding.
			String request = "/XCIRequest" + "?" + requestTypeParam + "=" + isAliveRequest;
			StringBuffer debugOutput = new StringBuffer();
			
			boolean result = false;
			try {
				// Unlike the senders, this calls the four-argument doRequest with false as the
				// last argument.
				result = doRequest(xciConverterServerUrl, request, debugOutput, false);
			} catch (Exception e) {
				// Connection and runtime errors alike are logged only at debug level and
				// swallowed, so an unreachable host gives false without a warning in the log.
				LOG.debug("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
			}
			
			// Together with the next return, this gives back exactly the value of result.
			// debugOutput is not consulted on this path.
			if (!result) {
				return false;
			}
			return true;
		} finally {
			LOG.trace("isCsHostAlive end");
		}
	}
	
	/**
	 * Asks the server to run scriptCommand, which is sent as plain text in the command parameter.
	 * It is the only sender that also sends xmlXpdmFileName. It throws XciException when the URL
	 * is missing, when building the query fails, when doRequest throws, or when doRequest returns
	 * false.
	 */
	public static void convertV6Postprocessing(String xciConverterServerUrl, String additionalFilterList, String outsideItemId, String csWorkDirectory, String xmlXpdmFileName, 
			String scriptCommand, Integer scriptCallTimeout, String taskkillCommand, boolean disableTaskkill, boolean isLocal, boolean cleanupWorkdir, String tdsUrl, List<String> outputObjects) throws XciException {
		// String concatenation prints null arguments as "null", so this log line never throws,
		// even for inputs that fail later during URL encoding.
		LOG.debug("convertV6Postprocessing start [" + xciConverterServerUrl + "][" + outsideItemId + "][" + csWorkDirectory + "][" + xmlXpdmFileName + "][" + scriptCommand + "][" + scriptCallTimeout + "]");
		try {
			if (StringUtil.isNullOrEmpty(xciConverterServerUrl)) {
				// This checked exception is passed on unchanged by the catch (XciException) below.
				// It is not wrapped a second time.
				throw new XciException("xciConverterServerUrl not set in convertV6Postprocessing");
			}
			
			String request = "/XCIRequest" + "?" + requestTypeParam + "=" + convertV6PostprocessingRequest;
			// URLEncoder.encode throws NullPointerException for a null value, and the generic
			// catch at the end turns that into XciException. Every String argument encoded this
			// way must therefore be non-null. Example: a value of "a b/c" is sent as "a+b%2Fc".
			request += "&" + additionalFilterListParam + "=" + URLEncoder.encode(additionalFilterList, "UTF-8");
			request += "&" + outsideIdParam + "=" + URLEncoder.encode(outsideItemId, "UTF-8");
			// A Windows path such as "C:\work dir" is sent as "C%3A%5Cwork+dir". The receiving
			// side must decode it before using it as a directory.
			request += "&" + workDirectoryParam + "=" + URLEncoder.encode(csWorkDirectory, "UTF-8");
			request += "&" + xmlXpdmFileNameParam + "=" + URLEncoder.encode(xmlXpdmFileName, "UTF-8");
			request += "&" + commandParam + "=" + URLEncoder.encode(scriptCommand, "UTF-8");
			// An Integer value of 300 is sent as "timeout=300". A null timeout fails on toString()
			// with NullPointerException, which is wrapped into XciException before any network
			// call.
			request += "&" + timeoutParam + "=" + URLEncoder.encode(scriptCallTimeout.toString(), "UTF-8");
			request += "&" + taskkillCmdParam + "=" + URLEncoder.encode(taskkillCommand, "UTF-8");
			// Booleans are appended as "true" or "false" without encoding, because those words
			// contain no characters that need escaping.
			request += "&" + disableTaskkillParam + "=" + disableTaskkill;
			request += "&" + isLocalParam + "=" + isLocal;
			request += "&" + cleanupWorkdirParam + "=" + cleanupWorkdir;
			// shouldGenerateZip returns true whatever its arguments are, so every sender's query
			// contains "&generateZip=true".
			request += "&" + generateZipParam + "=" + shouldGenerateZip(convertV6PostprocessingRequest, isLocal);
			request += "&" + tdsUrlParam + "=" + URLEncoder.encode(tdsUrl.toString(), "UTF-8");
			
			// debugOutput is passed to doRequest. It is read only when the result is false, and
			// then whatever it holds is appended to the exception message.
			StringBuffer debugOutput = new StringBuffer();
			boolean result = false;
			try {
				// The increase sits inside the try so that the decrease in the finally block
				// balances it whether doRequest returns true, returns false or throws. Without the
				// finally, the V6ToV5Post count for this URL would stay raised after a failure.
				BatchMonitor.get().increaseType(xciConverterServerUrl, BatchMonitor.BatchType.V6ToV5Post);
				// This calls the three-argument doRequest overload, which every sender uses. Only
				// the probe uses the four-argument one.
				result = doRequest(xciConverterServerUrl, request, debugOutput);
			} catch (Exception e) {
				LOG.warn("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
				// The new exception keeps only the message of the original. The original exception
				// is not attached as the cause, so its stack trace appears only if doRequest
				// logged it.
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
			} finally {
				// The decrease runs before the outcome is checked, so the count is lowered even
				// when the method then throws because of a false result.
				BatchMonitor.get().decreaseType(xciConverterServerUrl, BatchMonitor.BatchType.V6ToV5Post);
			}
			
			LOG.debug("doRequest finished " + (result ? "OK" : "NOT OK"));
			
			// A false return is a failure even though nothing was thrown. The message then carries
			// the server URL and the collected debugOutput text.
			if (!result) {
				throw new XciException("request on host " + xciConverterServerUrl + " failed " + debugOutput);
			}
		} catch (XciException e) {
			throw e;
		} catch (Exception e) {
			// Catches everything else: the checked UnsupportedEncodingException declared by
			// URLEncoder.encode, and NullPointerException from null arguments. Each is wrapped
			// with the original as cause.
			throw new XciException(e);
		} finally {
			// The end marker is logged on every exit path, both successful and throwing.
			LOG.debug("convertV6Postprocessing end");
		}
	}
	
	/**
	 * Same flow and parameter order as convertV6Postprocessing, but without xmlXpdmFileName.
	 * scriptCommand travels as plain URL-encoded text, and the request is counted under the
	 * V5ToV6Pre batch type.
	 */
	public static void convertV5Preprocessing(String xciConverterServerUrl, String additionalFilterList, String outsideItemId, String csWorkDirectory, String scriptCommand, Integer scriptCallTimeout, 
			String taskkillCommand, boolean disableTaskkill, boolean isLocal, boolean cleanupWorkdir, String tdsUrl, List<String> outputObjects) throws XciException {
		LOG.debug("convertV5Preprocessing start [" + xciConverterServerUrl + "][" + outsideItemId + "][" + csWorkDirectory + "][" + scriptCommand + "][" + scriptCallTimeout + "]");
		try {
			if (StringUtil.isNullOrEmpty(xciConverterServerUrl)) {
				// The URL check runs before any encoding, so a missing URL fails before null
				// checks on the other arguments.
				throw new XciException("xciConverterServerUrl not set in convertV5Preprocessing");
			}
			
			String request = "/XCIRequest" + "?" + requestTypeParam + "=" +  convertV5PreprocessingRequest;
			request += "&" + additionalFilterListParam + "=" + URLEncoder.encode(additionalFilterList, "UTF-8");
			request += "&" + outsideIdParam + "=" + URLEncoder.encode(outsideItemId, "UTF-8");
			request += "&" + workDirectoryParam + "=" + URLEncoder.encode(csWorkDirectory, "UTF-8");
			// Of the sender methods, only this method and convertV6Postprocessing put raw command
			// text into the command parameter. All the others send a Base64 form of a parameter
			// object there.
			request += "&" + commandParam + "=" + URLEncoder.encode(scriptCommand, "UTF-8");
			request += "&" + timeoutParam + "=" + URLEncoder.encode(scriptCallTimeout.toString(), "UTF-8");
			request += "&" + taskkillCmdParam + "=" + URLEncoder.encode(taskkillCommand, "UTF-8");
			request += "&" + disableTaskkillParam + "=" + disableTaskkill;
			request += "&" + isLocalParam + "=" + isLocal;
			request += "&" + cleanupWorkdirParam + "=" + cleanupWorkdir;
			// The request type is passed so the zip decision could depend on it. At present it
			// makes no difference.
			request += "&" + generateZipParam + "=" + shouldGenerateZip(convertV5PreprocessingRequest, isLocal);
			request += "&" + tdsUrlParam + "=" + URLEncoder.encode(tdsUrl.toString(), "UTF-8");
			
			StringBuffer debugOutput = new StringBuffer();
			boolean result = false;
			try {
				// Counted as V5ToV6Pre. The decrease in the finally block below must use the same
				// URL and type, or the per-type count for this host drifts.
				BatchMonitor.get().increaseType(xciConverterServerUrl, BatchMonitor.BatchType.V5ToV6Pre);
				result = doRequest(xciConverterServerUrl, request, debugOutput);
			} catch (Exception e) {
				LOG.warn("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
			} finally {
				BatchMonitor.get().decreaseType(xciConverterServerUrl, BatchMonitor.BatchType.V5ToV6Pre);
			}
			
			LOG.debug("doRequest finished " + (result ? "OK" : "NOT OK"));
			
			if (!result) {
				// The message here has no colon before debugOutput, unlike the Enovia senders.
				// Anything that searches exception texts must allow for both forms.
				throw new XciException("request on host " + xciConverterServerUrl + " failed " + debugOutput);
			}
		} catch (XciException e) {
			throw e;
		} catch (Exception e) {
			throw new XciException(e);
		} finally {
			LOG.debug("convertV5Preprocessing end");
		}
	}

	/**
	 * Sends an EnoviaFileExportParameter as the command value and also passes a job name. The URL
	 * check, parameter order, BatchMonitor bracket and exception handling are the same as in the
	 * script-based senders.
	 */
	public static void v6FileExport(String xciConverterServerUrl, String additionalFilterList, String outsideItemId, String csWorkDirectory,
			EnoviaFileExportParameter fileExportParameter, Integer scriptCallTimeout, String taskkillCommand, boolean disableTaskkill, boolean isLocal, 
			boolean cleanupWorkdir, String tdsUrl, String jobName, List<String> outputObjects) throws XciException {
		LOG.debug("v6FileExport start [" + xciConverterServerUrl + "][" + outsideItemId + "][" + csWorkDirectory + "][" + fileExportParameter + "][" + scriptCallTimeout + "][" + jobName + "]");
		try {
			if (StringUtil.isNullOrEmpty(xciConverterServerUrl)) {
				throw new XciException("xciConverterServerUrl not set in v6FileExport");
			}
			
			String request = "/XCIRequest" + "?" + requestTypeParam + "=" + v6FileExportRequest;
			request += "&" + additionalFilterListParam + "=" + URLEncoder.encode(additionalFilterList, "UTF-8");
			request += "&" + outsideIdParam + "=" + URLEncoder.encode(outsideItemId, "UTF-8");
			request += "&" + workDirectoryParam + "=" + URLEncoder.encode(csWorkDirectory, "UTF-8");
			// The parameter object is turned into text before any network work, so a failure
			// inside toB64String leaves BatchMonitor untouched and is handled by the outer
			// catches.
			String fileExportParameterB64 = HttpUtil.toB64String(fileExportParameter);
			// Whatever characters the text from toB64String contains are URL-encoded. If it holds
			// Base64 symbols, "+", "/" and "=" become "%2B", "%2F" and "%3D". Without this step, a
			// "+" would arrive as a space after standard form decoding.
			request += "&" + commandParam + "=" + URLEncoder.encode(fileExportParameterB64, "UTF-8");
			request += "&" + timeoutParam + "=" + URLEncoder.encode(scriptCallTimeout.toString(), "UTF-8");
			request += "&" + taskkillCmdParam + "=" + URLEncoder.encode(taskkillCommand, "UTF-8");
			request += "&" + disableTaskkillParam + "=" + disableTaskkill;
			request += "&" + isLocalParam + "=" + isLocal;
			request += "&" + cleanupWorkdirParam + "=" + cleanupWorkdir;
			request += "&" + generateZipParam + "=" + shouldGenerateZip(v6FileExportRequest, isLocal);
			request += "&" + tdsUrlParam + "=" + URLEncoder.encode(tdsUrl.toString(), "UTF-8");
			// A null jobName is sent as an empty value, "jobName=", rather than failing in
			// URLEncoder. This sender is one of six that include jobName.
			request += "&" + jobNameParam + "=" + URLEncoder.encode(jobName == null ? "" : jobName , "UTF-8");
			
			StringBuffer debugOutput = new StringBuffer();
			boolean result = false;
			try {
				// Counted under the FileExport batch type for this server URL until the finally
				// block lowers it again.
				BatchMonitor.get().increaseType(xciConverterServerUrl, BatchMonitor.BatchType.FileExport);
				result = doRequest(xciConverterServerUrl, request, debugOutput);
			} catch (Exception e) {
				LOG.warn("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
				// Any exception from BatchMonitor or doRequest ends up here as XciException
				// carrying only the message text.
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
			} finally {
				BatchMonitor.get().decreaseType(xciConverterServerUrl, BatchMonitor.BatchType.FileExport);
			}
			LOG.debug("doRequest finished " + (result ? "OK" : "NOT OK"));
			
			if (!result) {
				// A false result produces "request on host <url> failed: " followed by the
				// debugOutput text.
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + debugOutput);
			}
		} catch (XciException e) {
			throw e;
		} catch (Exception e) {
			throw new XciException(e);
		} finally {
			LOG.debug("v6FileExport end");
		}
	}

	/**
	 * Sends an EnoviaEffectivityExportParameter in the command value together with an optional job
	 * name. Otherwise it mirrors v6FileExport, except that it is counted under EffectivityExport.
	 */
	public static void v6EffectivityExport(String xciConverterServerUrl, String additionalFilterList, String outsideItemId, String csWorkDirectory, 
			EnoviaEffectivityExportParameter effectivityExportParameter, Integer scriptCallTimeout, String taskkillCommand,
			boolean disableTaskkill, boolean isLocal, boolean cleanupWorkdir, String tdsUrl, String jobName, List<String> outputObjects) throws XciException {
		LOG.debug("v6EffectivityExport start [" + xciConverterServerUrl + "][" + outsideItemId + "][" + csWorkDirectory + "][" + effectivityExportParameter + "][" + scriptCallTimeout + "][" + jobName + "]");
		try {
			if (StringUtil.isNullOrEmpty(xciConverterServerUrl)) {
				throw new XciException("xciConverterServerUrl not set in v6EffectivityExport");
			}
			
			String request = "/XCIRequest" + "?" + requestTypeParam + "=" + v6EffectivityExportRequest;
			request += "&" + additionalFilterListParam + "=" + URLEncoder.encode(additionalFilterList, "UTF-8");
			request += "&" + outsideIdParam + "=" + URLEncoder.encode(outsideItemId, "UTF-8");
			request += "&" + workDirectoryParam + "=" + URLEncoder.encode(csWorkDirectory, "UTF-8");
			// The parameter object is converted once here, and the resulting text is then
			// URL-encoded. The two steps happen in this order so the text can travel safely in the
			// query string.
			String effectivityExportParameterB64 = HttpUtil.toB64String(effectivityExportParameter);
			request += "&" + commandParam + "=" + URLEncoder.encode(effectivityExportParameterB64, "UTF-8");
			request += "&" + timeoutParam + "=" + URLEncoder.encode(scriptCallTimeout.toString(), "UTF-8");
			request += "&" + taskkillCmdParam + "=" + URLEncoder.encode(taskkillCommand, "UTF-8");
			request += "&" + disableTaskkillParam + "=" + disableTaskkill;
			request += "&" + isLocalParam + "=" + isLocal;
			request += "&" + cleanupWorkdirParam + "=" + cleanupWorkdir;
			request += "&" + generateZipParam + "=" + shouldGenerateZip(v6EffectivityExportRequest, isLocal);
			request += "&" + tdsUrlParam + "=" + URLEncoder.encode(tdsUrl.toString(), "UTF-8");
			// A null job name is mapped to an empty string, so only the other text arguments have
			// to be non-null.
			request += "&" + jobNameParam + "=" + URLEncoder.encode(jobName == null ? "" : jobName, "UTF-8");
			
			StringBuffer debugOutput = new StringBuffer();
			boolean result = false;
			try {
				// The EffectivityExport count stays raised for as long as doRequest is blocked
				// waiting for the server.
				BatchMonitor.get().increaseType(xciConverterServerUrl, BatchMonitor.BatchType.EffectivityExport);
				result = doRequest(xciConverterServerUrl, request, debugOutput);
			} catch (Exception e) {
				LOG.warn("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
			} finally {
				BatchMonitor.get().decreaseType(xciConverterServerUrl, BatchMonitor.BatchType.EffectivityExport);
			}
			LOG.debug("doRequest finished " + (result ? "OK" : "NOT OK"));
			
			if (!result) {
				// debugOutput is only meaningful here, once doRequest has returned false.
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + debugOutput);
			}
		} catch (XciException e) {
			throw e;
		} catch (Exception e) {
			throw new XciException(e);
		} finally {
			LOG.debug("v6EffectivityExport end");
		}
	}
	
	/**
	 * Requests mapping information by sending an EnoviaMappingInfoParameter in the command value
	 * plus an optional job name. It is counted under the MappingInfo batch type.
	 */
	public static void v6MappingInfo(String xciConverterServerUrl, String additionalFilterList, String outsideItemId, String csWorkDirectory,
			EnoviaMappingInfoParameter mappingInfoParameter, Integer scriptCallTimeout, String taskkillCommand, boolean disableTaskkill, boolean isLocal, boolean cleanupWorkdir, String tdsUrl, String jobName, List<String> outputObjects) throws XciException {
		LOG.debug("v6MappingInfo start [" + xciConverterServerUrl + "][" + outsideItemId + "][" + csWorkDirectory + "][" + mappingInfoParameter + "][" + scriptCallTimeout + "][" + jobName + "]");
		try {
			if (StringUtil.isNullOrEmpty(xciConverterServerUrl)) {
				throw new XciException("xciConverterServerUrl not set in v6MappingInfo");
			}
			
			String request = "/XCIRequest" + "?" + requestTypeParam + "=" + v6MappingInfoRequest;
			request += "&" + additionalFilterListParam + "=" + URLEncoder.encode(additionalFilterList, "UTF-8");
			request += "&" + outsideIdParam + "=" + URLEncoder.encode(outsideItemId, "UTF-8");
			request += "&" + workDirectoryParam + "=" + URLEncoder.encode(csWorkDirectory, "UTF-8");
			
			// Goes through the same toB64String conversion as the other Enovia senders. The server
			// side must decode this value differently from the plain script text sent by the pre-
			// and post-processing calls.
			String mappingInfoParameterB64 = HttpUtil.toB64String(mappingInfoParameter);
			request += "&" + commandParam + "=" + URLEncoder.encode(mappingInfoParameterB64, "UTF-8");
			request += "&" + timeoutParam + "=" + URLEncoder.encode(scriptCallTimeout.toString(), "UTF-8");
			request += "&" + taskkillCmdParam + "=" + URLEncoder.encode(taskkillCommand, "UTF-8");
			request += "&" + disableTaskkillParam + "=" + disableTaskkill;
			request += "&" + isLocalParam + "=" + isLocal;
			request += "&" + cleanupWorkdirParam + "=" + cleanupWorkdir;
			request += "&" + generateZipParam + "=" + shouldGenerateZip(v6MappingInfoRequest, isLocal);
			request += "&" + tdsUrlParam + "=" + URLEncoder.encode(tdsUrl.toString(), "UTF-8");
			// jobName is optional here, while the other text arguments are required.
			request += "&" + jobNameParam + "=" + URLEncoder.encode(jobName == null ? "" : jobName, "UTF-8");

			StringBuffer debugOutput = new StringBuffer();
			boolean result = false;

			try {
				// The increase and decrease for MappingInfo must stay paired around doRequest,
				// with the decrease in the finally block.
				BatchMonitor.get().increaseType(xciConverterServerUrl, BatchMonitor.BatchType.MappingInfo);
				result = doRequest(xciConverterServerUrl, request, debugOutput);
			} catch (Exception e) {
				LOG.warn("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
			} finally {
				BatchMonitor.get().decreaseType(xciConverterServerUrl, BatchMonitor.BatchType.MappingInfo);
			}
			LOG.debug("doRequest finished " + (result ? "OK" : "NOT OK"));
			
			if (!result) {
				// Failing on a false result means callers never need to inspect a return value.
				// This method's only signal is whether an exception is thrown.
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + debugOutput);
			}
		} catch (XciException e) {
			throw e;
		} catch (Exception e) {
			throw new XciException(e);
		} finally {
			LOG.debug("v6MappingInfo end");
		}
	}

	/**
	 * Sends an EnoviaClocParameter in the command value plus an optional job name. It is counted
	 * under the Cloc batch type and behaves like the other Enovia senders on failure.
	 */
	public static void v6Cloc(String xciConverterServerUrl, String additionalFilterList, String outsideItemId, String csWorkDirectory,
			EnoviaClocParameter clocParameter, Integer scriptCallTimeout, String taskkillCommand, boolean disableTaskkill, boolean isLocal, boolean cleanupWorkdir, String tdsUrl, String jobName, List<String> outputObjects) throws XciException {
		LOG.debug("v6Cloc start [" + xciConverterServerUrl + "][" + outsideItemId + "][" + csWorkDirectory + "][" + clocParameter + "][" + scriptCallTimeout + "][" + jobName + "]");
		try {
			if (StringUtil.isNullOrEmpty(xciConverterServerUrl)) {
				throw new XciException("xciConverterServerUrl not set in v6Cloc");
			}
			
			String request = "/XCIRequest" + "?" + requestTypeParam + "=" + v6ClocRequest;
			request += "&" + additionalFilterListParam + "=" + URLEncoder.encode(additionalFilterList, "UTF-8");
			request += "&" + outsideIdParam + "=" + URLEncoder.encode(outsideItemId, "UTF-8");
			request += "&" + workDirectoryParam + "=" + URLEncoder.encode(csWorkDirectory, "UTF-8");
			
			// The command value for this request type is the text form of clocParameter.
			String clocParameterB64 = HttpUtil.toB64String(clocParameter);
			request += "&" + commandParam + "=" + URLEncoder.encode(clocParameterB64, "UTF-8");
			request += "&" + timeoutParam + "=" + URLEncoder.encode(scriptCallTimeout.toString(), "UTF-8");
			request += "&" + taskkillCmdParam + "=" + URLEncoder.encode(taskkillCommand, "UTF-8");
			request += "&" + disableTaskkillParam + "=" + disableTaskkill;
			request += "&" + isLocalParam + "=" + isLocal;
			request += "&" + cleanupWorkdirParam + "=" + cleanupWorkdir;
			request += "&" + generateZipParam + "=" + shouldGenerateZip(v6ClocRequest, isLocal);
			request += "&" + tdsUrlParam + "=" + URLEncoder.encode(tdsUrl.toString(), "UTF-8");
			// Null jobName is normalised to an empty string before encoding.
			request += "&" + jobNameParam + "=" + URLEncoder.encode(jobName == null ? "" : jobName, "UTF-8");
			
			StringBuffer debugOutput = new StringBuffer();
			boolean result = false;
		
			try {
				// Counted under BatchType.Cloc for this server URL.
				BatchMonitor.get().increaseType(xciConverterServerUrl, BatchMonitor.BatchType.Cloc);
				result = doRequest(xciConverterServerUrl, request, debugOutput);
			} catch (Exception e) {
				LOG.warn("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
			} finally {
				BatchMonitor.get().decreaseType(xciConverterServerUrl, BatchMonitor.BatchType.Cloc);
			}
			LOG.debug("doRequest finished " + (result ? "OK" : "NOT OK"));
			
			if (!result) {
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + debugOutput);
			}
		} catch (XciException e) {
			throw e;
		} catch (Exception e) {
			throw new XciException(e);
		} finally {
			LOG.debug("v6Cloc end");
		}
	}
	
	/**
	 * Sends an EnoviaSetFilterParameter in the command value plus an optional job name, counted
	 * under SetFilter. The URL check, encoding, monitoring and exception mapping match the other
	 * senders.
	 */
	public static void v6SetFilter(String xciConverterServerUrl, String additionalFilterList, String outsideItemId, String csWorkDirectory,
			EnoviaSetFilterParameter setFilterParameter, Integer scriptCallTimeout, String taskkillCommand, boolean disableTaskkill, boolean isLocal, boolean cleanupWorkdir, String tdsUrl, String jobName, List<String> outputObjects) throws XciException {
		LOG.debug("v6SetFilter start [" + xciConverterServerUrl + "][" + outsideItemId + "][" + csWorkDirectory + "][" + setFilterParameter + "][" + scriptCallTimeout + "][" + jobName + "]");
		try {
			if (StringUtil.isNullOrEmpty(xciConverterServerUrl)) {
				throw new XciException("xciConverterServerUrl not set in v6SetFilter");
			}
			
			String request = "/XCIRequest" + "?" + requestTypeParam + "=" +  v6SetFilterRequest;
			request += "&" + additionalFilterListParam + "=" + URLEncoder.encode(additionalFilterList, "UTF-8");
			request += "&" + outsideIdParam + "=" + URLEncoder.encode(outsideItemId, "UTF-8");
			request += "&" + workDirectoryParam + "=" + URLEncoder.encode(csWorkDirectory, "UTF-8");
			
			// The filter settings travel inside the command value, while additionalFilterList is
			// sent separately under additionalFilterListCs.
			String setFilterParameterB64 = HttpUtil.toB64String(setFilterParameter);
			request += "&" + commandParam + "=" + URLEncoder.encode(setFilterParameterB64, "UTF-8");
			request += "&" + timeoutParam + "=" + URLEncoder.encode(scriptCallTimeout.toString(), "UTF-8");
			request += "&" + taskkillCmdParam + "=" + URLEncoder.encode(taskkillCommand, "UTF-8");
			request += "&" + disableTaskkillParam + "=" + disableTaskkill;
			request += "&" + isLocalParam + "=" + isLocal;
			request += "&" + cleanupWorkdirParam + "=" + cleanupWorkdir;
			request += "&" + generateZipParam + "=" + shouldGenerateZip(v6SetFilterRequest, isLocal);
			request += "&" + tdsUrlParam + "=" + URLEncoder.encode(tdsUrl.toString(), "UTF-8");
			// An empty jobName value is sent when no job name was given.
			request += "&" + jobNameParam + "=" + URLEncoder.encode(jobName == null ? "" : jobName, "UTF-8");

			StringBuffer debugOutput = new StringBuffer();
			boolean result = false;

			try {
				// The SetFilter count is raised just before the request and lowered in the finally
				// block.
				BatchMonitor.get().increaseType(xciConverterServerUrl, BatchMonitor.BatchType.SetFilter);
				result = doRequest(xciConverterServerUrl, request, debugOutput);
			} catch (Exception e) {
				LOG.warn("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
			} finally {
				BatchMonitor.get().decreaseType(xciConverterServerUrl, BatchMonitor.BatchType.SetFilter);
			}
			LOG.debug("doRequest finished " + (result ? "OK" : "NOT OK"));
			
			if (!result) {
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + debugOutput);
			}
		} catch (XciException e) {
			throw e;
		} catch (Exception e) {
			throw new XciException(e);
		} finally {
			LOG.debug("v6SetFilter end");
		}
	}
	
	/**
	 * Sends an EnoviaXPDMExportParameter in the command value. Unlike the job-name senders, this
	 * query has no jobName parameter at all. It is counted under XPDMExport.
	 */
	public static void v6XPDMExport(String xciConverterServerUrl, String additionalFilterList, String outsideItemId, String csWorkDirectory,
			EnoviaXPDMExportParameter xpdmExportParameter, Integer scriptCallTimeout, String taskkillCommand, boolean disableTaskkill, boolean isLocal, boolean cleanupWorkdir, String tdsUrl, List<String> outputObjects) throws XciException {
		LOG.debug("v6XPDMExport start [" + xciConverterServerUrl + "][" + outsideItemId + "][" + csWorkDirectory + "][" + xpdmExportParameter + "][" + scriptCallTimeout + "]");
		try {
			if (StringUtil.isNullOrEmpty(xciConverterServerUrl)) {
				throw new XciException("xciConverterServerUrl not set in v6XPDMExport");
			}
			
			String request = "/XCIRequest" + "?" + requestTypeParam + "=" + v6XPDMExportRequest;
			request += "&" + additionalFilterListParam + "=" + URLEncoder.encode(additionalFilterList, "UTF-8");
			request += "&" + outsideIdParam + "=" + URLEncoder.encode(outsideItemId, "UTF-8");
			request += "&" + workDirectoryParam + "=" + URLEncoder.encode(csWorkDirectory, "UTF-8");

			// The export settings are converted to text with toB64String before they are appended.
			String xpdmExportParameterB64 = HttpUtil.toB64String(xpdmExportParameter);
			request += "&" + commandParam + "=" + URLEncoder.encode(xpdmExportParameterB64, "UTF-8");
			request += "&" + timeoutParam + "=" + URLEncoder.encode(scriptCallTimeout.toString(), "UTF-8");
			request += "&" + taskkillCmdParam + "=" + URLEncoder.encode(taskkillCommand, "UTF-8");
			request += "&" + disableTaskkillParam + "=" + disableTaskkill;
			request += "&" + isLocalParam + "=" + isLocal;
			request += "&" + cleanupWorkdirParam + "=" + cleanupWorkdir;
			request += "&" + generateZipParam + "=" + shouldGenerateZip(v6XPDMExportRequest, isLocal);
			// tdsUrl is the last parameter in this query because this request type carries no
			// jobName.
			request += "&" + tdsUrlParam + "=" + URLEncoder.encode(tdsUrl.toString(), "UTF-8");

			StringBuffer debugOutput = new StringBuffer();
			boolean result = false;

			try {
				// Counted under BatchType.XPDMExport.
				BatchMonitor.get().increaseType(xciConverterServerUrl, BatchMonitor.BatchType.XPDMExport);
				result = doRequest(xciConverterServerUrl, request, debugOutput);
			} catch (Exception e) {
				LOG.warn("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
			} finally {
				BatchMonitor.get().decreaseType(xciConverterServerUrl, BatchMonitor.BatchType.XPDMExport);
			}
			LOG.debug("doRequest finished " + (result ? "OK" : "NOT OK"));
			
			if (!result) {
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + debugOutput);
			}
		} catch (XciException e) {
			throw e;
		} catch (Exception e) {
			throw new XciException(e);
		} finally {
			LOG.debug("v6XPDMExport end");
		}
	}
	
	/**
	 * Sends an EnoviaXPDMImportParameter in the command value without a jobName parameter. It is
	 * counted under XPDMImport and otherwise matches v6XPDMExport.
	 */
	public static void v6XPDMImport(String xciConverterServerUrl, String additionalFilterList, String outsideItemId, String csWorkDirectory,
			EnoviaXPDMImportParameter xpdmImportParameter, Integer scriptCallTimeout, String taskkillCommand, boolean disableTaskkill, boolean isLocal, boolean cleanupWorkdir, String tdsUrl, List<String> outputObjects) throws XciException {
		LOG.debug("v6XPDMImport start [" + xciConverterServerUrl + "][" + outsideItemId + "][" + csWorkDirectory + "][" + xpdmImportParameter + "][" + scriptCallTimeout + "]");
		try {
			if (StringUtil.isNullOrEmpty(xciConverterServerUrl)) {
				throw new XciException("xciConverterServerUrl not set in v6XPDMImport");
			}
			
			String request = "/XCIRequest" + "?" + requestTypeParam + "=" + v6XPDMImportRequest;
			request += "&" + additionalFilterListParam + "=" + URLEncoder.encode(additionalFilterList, "UTF-8");
			request += "&" + outsideIdParam + "=" + URLEncoder.encode(outsideItemId, "UTF-8");
			request += "&" + workDirectoryParam + "=" + URLEncoder.encode(csWorkDirectory, "UTF-8");
			
			// The import settings are converted to text before any network call, so a conversion
			// error leaves BatchMonitor unchanged.
			String xpdmImportParameterB64 = HttpUtil.toB64String(xpdmImportParameter);
			request += "&" + commandParam + "=" + URLEncoder.encode(xpdmImportParameterB64, "UTF-8");
			request += "&" + timeoutParam + "=" + URLEncoder.encode(scriptCallTimeout.toString(), "UTF-8");
			request += "&" + taskkillCmdParam + "=" + URLEncoder.encode(taskkillCommand, "UTF-8");
			request += "&" + disableTaskkillParam + "=" + disableTaskkill;
			request += "&" + isLocalParam + "=" + isLocal;
			request += "&" + cleanupWorkdirParam + "=" + cleanupWorkdir;
			request += "&" + generateZipParam + "=" + shouldGenerateZip(v6XPDMImportRequest, isLocal);
			request += "&" + tdsUrlParam + "=" + URLEncoder.encode(tdsUrl.toString(), "UTF-8");

			StringBuffer debugOutput = new StringBuffer();
			boolean result = false;

			try {
				// The XPDMImport count is raised here and always lowered in the finally block.
				BatchMonitor.get().increaseType(xciConverterServerUrl, BatchMonitor.BatchType.XPDMImport);
				result = doRequest(xciConverterServerUrl, request, debugOutput);
			} catch (Exception e) {
				LOG.warn("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
			} finally {
				BatchMonitor.get().decreaseType(xciConverterServerUrl, BatchMonitor.BatchType.XPDMImport);
			}
			LOG.debug("doRequest finished " + (result ? "OK" : "NOT OK"));
			
			if (!result) {
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + debugOutput);
			}
		} catch (XciException e) {
			throw e;
		} catch (Exception e) {
			throw new XciException(e);
		} finally {
			LOG.debug("v6XPDMImport end");
		}
	}
	
	/**
	 * Sends an EnoviaFolderImportParameter in the command value without a jobName parameter. It is
	 * counted under FolderImport.
	 */
	public static void v6FolderImport(String xciConverterServerUrl, String additionalFilterList, String outsideItemId, String csWorkDirectory, 
			EnoviaFolderImportParameter folderImportParameter, Integer scriptCallTimeout, String taskkillCommand, boolean disableTaskkill, boolean isLocal, boolean cleanupWorkdir, String tdsUrl, List<String> outputObjects) throws XciException {
		LOG.debug("v6FolderImport start [" + xciConverterServerUrl + "][" + outsideItemId + "][" + csWorkDirectory + "][" + folderImportParameter + "][" + scriptCallTimeout + "]");
		try {
			if (StringUtil.isNullOrEmpty(xciConverterServerUrl)) {
				throw new XciException("xciConverterServerUrl not set in v6FolderImport");
			}
			
			String request = "/XCIRequest" + "?" + requestTypeParam + "=" + v6FolderImportRequest;
			request += "&" + additionalFilterListParam + "=" + URLEncoder.encode(additionalFilterList, "UTF-8");
			request += "&" + outsideIdParam + "=" + URLEncoder.encode(outsideItemId, "UTF-8");
			request += "&" + workDirectoryParam + "=" + URLEncoder.encode(csWorkDirectory, "UTF-8");

			// This follows the same text conversion and URL encoding as the other parameter-object
			// senders.
			String folderImportParameterB64 = HttpUtil.toB64String(folderImportParameter);
			request += "&" + commandParam + "=" + URLEncoder.encode(folderImportParameterB64, "UTF-8");
			request += "&" + timeoutParam + "=" + URLEncoder.encode(scriptCallTimeout.toString(), "UTF-8");
			request += "&" + taskkillCmdParam + "=" + URLEncoder.encode(taskkillCommand, "UTF-8");
			request += "&" + disableTaskkillParam + "=" + disableTaskkill;
			request += "&" + isLocalParam + "=" + isLocal;
			request += "&" + cleanupWorkdirParam + "=" + cleanupWorkdir;
			request += "&" + generateZipParam + "=" + shouldGenerateZip(v6FolderImportRequest, isLocal);
			request += "&" + tdsUrlParam + "=" + URLEncoder.encode(tdsUrl.toString(), "UTF-8");

			StringBuffer debugOutput = new StringBuffer();
			boolean result = false;
		
			try {
				// Counted under BatchType.FolderImport for the target URL.
				BatchMonitor.get().increaseType(xciConverterServerUrl, BatchMonitor.BatchType.FolderImport);
				result = doRequest(xciConverterServerUrl, request, debugOutput);
			} catch (Exception e) {
				LOG.warn("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
			} finally {
				BatchMonitor.get().decreaseType(xciConverterServerUrl, BatchMonitor.BatchType.FolderImport);
			}
			LOG.debug("doRequest finished " + (result ? "OK" : "NOT OK"));
			
			if (!result) {
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + debugOutput);
			}
		} catch (XciException e) {
			throw e;
		} catch (Exception e) {
			throw new XciException(e);
		} finally {
			LOG.debug("v6FolderImport end");
		}
	}

	/**
	 * Sends an EnoviaFolderExportParameter in the command value without a jobName parameter. It is
	 * counted under FolderExport.
	 */
	public static void v6FolderExport(String xciConverterServerUrl, String additionalFilterList, String outsideItemId, String csWorkDirectory,
			EnoviaFolderExportParameter folderExportParameter, Integer scriptCallTimeout, String taskkillCommand, 
			boolean disableTaskkill, boolean isLocal, boolean cleanupWorkdir, String tdsUrl, List<String> outputObjects) throws XciException {
		LOG.debug("v6FolderExport start [" + xciConverterServerUrl + "][" + outsideItemId + "][" + csWorkDirectory + "][" + folderExportParameter + "][" + scriptCallTimeout + "]");
		try {
			if (StringUtil.isNullOrEmpty(xciConverterServerUrl)) {
				throw new XciException("xciConverterServerUrl not set in v6FolderExport");
			}
			
			String request = "/XCIRequest" + "?" + requestTypeParam + "=" + v6FolderExportRequest;
			request += "&" + additionalFilterListParam + "=" + URLEncoder.encode(additionalFilterList, "UTF-8");
			request += "&" + outsideIdParam + "=" + URLEncoder.encode(outsideItemId, "UTF-8");
			request += "&" + workDirectoryParam + "=" + URLEncoder.encode(csWorkDirectory, "UTF-8");
			
			// The folder export settings travel in the command value after toB64String and URL
			// encoding.
			String folderExportParameterB64 = HttpUtil.toB64String(folderExportParameter);
			request += "&" + commandParam + "=" + URLEncoder.encode(folderExportParameterB64, "UTF-8");
			request += "&" + timeoutParam + "=" + URLEncoder.encode(scriptCallTimeout.toString(), "UTF-8");
			request += "&" + taskkillCmdParam + "=" + URLEncoder.encode(taskkillCommand, "UTF-8");
			request += "&" + disableTaskkillParam + "=" + disableTaskkill;
			request += "&" + isLocalParam + "=" + isLocal;
			request += "&" + cleanupWorkdirParam + "=" + cleanupWorkdir;
			request += "&" + generateZipParam + "=" + shouldGenerateZip(v6FolderExportRequest, isLocal);
			request += "&" + tdsUrlParam + "=" + URLEncoder.encode(tdsUrl.toString(), "UTF-8");

			StringBuffer debugOutput = new StringBuffer();
			boolean result = false;
		
			try {
				// The FolderExport count is raised here and lowered in the finally block even when
				// doRequest throws.
				BatchMonitor.get().increaseType(xciConverterServerUrl, BatchMonitor.BatchType.FolderExport);
				result = doRequest(xciConverterServerUrl, request, debugOutput);
			} catch (Exception e) {
				LOG.warn("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
			} finally {
				BatchMonitor.get().decreaseType(xciConverterServerUrl, BatchMonitor.BatchType.FolderExport);
			}
			LOG.debug("doRequest finished " + (result ? "OK" : "NOT OK"));
			
			if (!result) {
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + debugOutput);
			}
		} catch (XciException e) {
			throw e;
		} catch (Exception e) {
			throw new XciException(e);
		} finally {
			LOG.debug("v6FolderExport end");
		}
	}
	
	/**
	 * Sends a map of conversion commands as the command value under the fileConverter request
	 * type. Its log lines say "fileConverter" rather than the method name, and it is counted under
	 * the FileConversion batch type.
	 */
	public static void convertFileConverter(String xciConverterServerUrl, String additionalFilterList, String outsideItemId, String csWorkDirectory,
			Map<String, String> convertCommandList, Integer scriptCallTimeout, String taskkillCommand, boolean disableTaskkill, boolean isLocal, boolean cleanupWorkdir, String tdsUrl, List<String> outputObjects) throws XciException {
		LOG.debug("fileConverter start [" + xciConverterServerUrl + "][" + outsideItemId + "][" + csWorkDirectory + "][" + scriptCallTimeout + "]");
		try {
			if (StringUtil.isNullOrEmpty(xciConverterServerUrl)) {
				throw new XciException("xciConverterServerUrl not set in fileConverter");
			}
			
			String request = "/XCIRequest" + "?" + requestTypeParam + "=" + fileConverterRequest;
			request += "&" + additionalFilterListParam + "=" + URLEncoder.encode(additionalFilterList, "UTF-8");
			request += "&" + outsideIdParam + "=" + URLEncoder.encode(outsideItemId, "UTF-8");
			request += "&" + workDirectoryParam + "=" + URLEncoder.encode(csWorkDirectory, "UTF-8");
			
			String commandB64;
			// The Map interface does not extend Serializable, so the actual map object is checked
			// before it is cast for toB64String. A HashMap passes this check. A null map fails it,
			// because instanceof is false for null, and so produces the "not Serializable"
			// XciException before any network call.
			if (convertCommandList instanceof Serializable) {
				commandB64 = HttpUtil.toB64String((Serializable) convertCommandList);
			} else {
				// This XciException passes through the catch (XciException) below unchanged, so
				// callers see this exact message.
				throw new XciException("convertCommandList is not Serializable");
			}
			
			// The converted command map is URL-encoded like every other text value.
			request += "&" + commandParam + "=" + URLEncoder.encode(commandB64, "UTF-8");
			request += "&" + timeoutParam + "=" + URLEncoder.encode(scriptCallTimeout.toString(), "UTF-8");
			request += "&" + taskkillCmdParam + "=" + URLEncoder.encode(taskkillCommand, "UTF-8");
			request += "&" + disableTaskkillParam + "=" + disableTaskkill;
			request += "&" + isLocalParam + "=" + isLocal;
			request += "&" + cleanupWorkdirParam + "=" + cleanupWorkdir;
			request += "&" + generateZipParam + "=" + shouldGenerateZip(fileConverterRequest, isLocal);
			request += "&" + tdsUrlParam + "=" + URLEncoder.encode(tdsUrl.toString(), "UTF-8");
			
			StringBuffer debugOutput = new StringBuffer();
			boolean result = false;
		
			try {
				// The batch type is FileConversion, which is named differently from the request
				// type. Both the increase and the decrease in the finally block must use it.
				BatchMonitor.get().increaseType(xciConverterServerUrl, BatchMonitor.BatchType.FileConversion);
				result = doRequest(xciConverterServerUrl, request, debugOutput);
			} catch (Exception e) {
				LOG.warn("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
			} finally {
				BatchMonitor.get().decreaseType(xciConverterServerUrl, BatchMonitor.BatchType.FileConversion);
			}
			LOG.debug("doRequest finished " + (result ? "OK" : "NOT OK"));
			
			if (!result) {
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + debugOutput);
			}
		} catch (XciException e) {
			throw e;
		} catch (Exception e) {
			throw new XciException(e);
		} finally {
			LOG.debug("fileConverter end");
		}
	}
	
	/**
	 * Sends an EnoviaReviseParameter in the command value plus an optional job name. It is counted
	 * under the Revise batch type, with the same failure handling as the other Enovia senders.
	 */
	public static void v6Revise(String xciConverterServerUrl, String additionalFilterList, String outsideItemId, String csWorkDirectory,
			EnoviaReviseParameter reviseParameter, Integer scriptCallTimeout, String taskkillCommand, boolean disableTaskkill, boolean isLocal, boolean cleanupWorkdir, String tdsUrl, String jobName, List<String> outputObjects) throws XciException {
		LOG.debug("v6Revise start [" + xciConverterServerUrl + "][" + outsideItemId + "][" + csWorkDirectory + "][" + reviseParameter + "][" + scriptCallTimeout + "][" + jobName + "]");
		try {
			if (StringUtil.isNullOrEmpty(xciConverterServerUrl)) {
				throw new XciException("xciConverterServerUrl not set in v6Revise");
			}
			
			String request = "/XCIRequest" + "?" + requestTypeParam + "=" + v6ReviseRequest;
			request += "&" + additionalFilterListParam + "=" + URLEncoder.encode(additionalFilterList, "UTF-8");
			request += "&" + outsideIdParam + "=" + URLEncoder.encode(outsideItemId, "UTF-8");
			request += "&" + workDirectoryParam + "=" + URLEncoder.encode(csWorkDirectory, "UTF-8");
			
			// The revise settings are converted with toB64String and then URL-encoded into the
			// command parameter.
			String reviseParameterB64 = HttpUtil.toB64String(reviseParameter);
			request += "&" + commandParam + "=" + URLEncoder.encode(reviseParameterB64, "UTF-8");
			request += "&" + timeoutParam + "=" + URLEncoder.encode(scriptCallTimeout.toString(), "UTF-8");
			request += "&" + taskkillCmdParam + "=" + URLEncoder.encode(taskkillCommand, "UTF-8");
			request += "&" + disableTaskkillParam + "=" + disableTaskkill;
			request += "&" + isLocalParam + "=" + isLocal;
			request += "&" + cleanupWorkdirParam + "=" + cleanupWorkdir;
			request += "&" + generateZipParam + "=" + shouldGenerateZip(v6ReviseRequest, isLocal);
			request += "&" + tdsUrlParam + "=" + URLEncoder.encode(tdsUrl.toString(), "UTF-8");
			// Null jobName becomes an empty value. This is the last of the six senders that
			// include jobName.
			request += "&" + jobNameParam + "=" + URLEncoder.encode(jobName == null ? "" : jobName, "UTF-8");

			StringBuffer debugOutput = new StringBuffer();
			boolean result = false;

			try {
				// Counted under BatchType.Revise until the finally block lowers the count.
				BatchMonitor.get().increaseType(xciConverterServerUrl, BatchMonitor.BatchType.Revise);
				result = doRequest(xciConverterServerUrl, request, debugOutput);
			} catch (Exception e) {
				LOG.warn("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + e.getMessage());
			} finally {
				BatchMonitor.get().decreaseType(xciConverterServerUrl, BatchMonitor.BatchType.Revise);
			}
			LOG.debug("doRequest finished " + (result ? "OK" : "NOT OK"));
			
			if (!result) {
				throw new XciException("request on host " + xciConverterServerUrl + " failed: " + debugOutput);
			}
		} catch (XciException e) {
			throw e;
		} catch (Exception e) {
			throw new XciException(e);
		} finally {
			LOG.debug("v6Revise end");
		}
	}
	
	// Zip generation is currently enabled for every request type.
	private static boolean shouldGenerateZip(String requestType, boolean isLocal) {
		// Every sender therefore appends "generateZip=true", whether isLocal is true or false.
		return true;
	}
}
