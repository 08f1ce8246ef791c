package com.caltelix.xci.ui.commands.openin3dx;

import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;
import com.caltelix.xci.ui.util.ProcessOutputReader;
import com.caltelix.xci.ui.util.SendXmlUtil;
import com.caltelix.xci.ui.util.Settings;
import com.caltelix.xci.ui.util.StringUtil;

import java.awt.Desktop;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

/**
 * Asks the XCI server for the type, name and revision of a UID and opens the object either in the
 * 3DX Dashboard through the browser or in the rich client through XCISender.
 */
public class OpenIn3DXUtil {
	
	/** resource registry */
	private final static Registry registry = Registry.getRegistry(OpenIn3DXUtil.class);
	/** The logger */
	private final static Logger logger = Logger.getLogger(OpenIn3DXUtil.class);

	/* the name of the XML request */
	private static final String REQUEST_NAME = "OpenIn3DX";
	/* the first attribute in the XML request - UID */
	private static final String REQUEST_PDM_REVISION_OBID_ATTR = "UID"; //$NON-NLS-1$
	private static final String REQUEST_3DX_GET_PHYSICALID = "getPhysicalid"; //$NON-NLS-1$
	/* key in XML response - PDM_REVISION_TYPE */
	private static final String RESPONSE_3DX_TYPE_ATTR = "type";
	/* key in XML response - PDM_REVISION_NAME */
	private static final String RESPONSE_3DX_NAME_ATTR = "name"; //$NON-NLS-1$
	/* key in XML response - PDM_REVISION_REV */
	private static final String RESPONSE_3DX_REVISION_ATTR = "revision"; //$NON-NLS-1$
	/* key in XML response - 3DX_REVISION_UUID */
	private static final String RESPONSE_3DX_PHYSICALID_ATTR = "physicalid"; //$NON-NLS-1$

	/*
	 * Return values of XCISender
	 */	
	private static final int XCI_SENDER_OK = 0;
	/**
	 * Exit code of XCISender that is mapped to the "3DX not started" message; every other nonzero
	 * code throws.
	 */
	private static final int XCI_SENDER_NO_3DX = 3;
	
	
	
	

	/**
	 * Method opens 3DX for the given OBID
	 * 
	 * @param uid
	 *            - The UID for requesting the PDM information
	 */
	public static void openIn3DX(String uid) {
		openIn3DX(uid, false);
	}

	/**
	 * 
	 * @param uid
	 *            - The UID for requesting the PDM information
	 * @param openDashboard
	 *            - Flag if the object shall be opened in 3DX Dashboard
	 */
	public static void openIn3DX(String uid, boolean openDashboard) {
		String method = openDashboard ? "Dashboard" : "RichClient"; //$NON-NLS-1$ //$NON-NLS-2$
		logger.info("OpenIn3DXUtil.openIn3DX - " + method + " [" + uid + "] start"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		boolean bDashboardAfterRequest = false;
		try {
			List<String> infoMessages = new ArrayList<String>();
			List<String> errorMessages = new ArrayList<String>();

			// create the XML request
			LinkedHashMap<String, String> metaData = new LinkedHashMap<String, String>();
			metaData.put(REQUEST_PDM_REVISION_OBID_ATTR, uid);
			// With "true" the server is asked for the physicalid as well, which only the Dashboard
			// path uses.
			metaData.put(REQUEST_3DX_GET_PHYSICALID, Boolean.toString(openDashboard));
			String reqString = SendXmlUtil.createRequestXML(REQUEST_NAME, metaData);

			// Get URL and Port
			String url = Settings.getXciServerUrl().trim();

			String response = null;

			// send request and get response
			try {
				response = SendXmlUtil.sendXmlRequestToXCI(url, reqString);
			} catch (Exception ex) {
				errorMessages.add(ex.getMessage());
			}

			if (response == null) {
				// no response from server
				errorMessages.add(registry.getString("MSG_NoServerResponse"));
			} else {
				// we have the response
				LinkedHashMap<String, String> responseData = new LinkedHashMap<String, String>();
				// open response
				StringReader reader = new StringReader(response);
				XMLInputFactory factory = XMLInputFactory.newInstance();
				// no DTDs or external entities in the server response
				factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
				factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
				try {
					XMLStreamReader streamReader = factory.createXMLStreamReader(reader);
					while (streamReader.hasNext()) {
						switch (streamReader.getEventType()) {
							case XMLStreamConstants.START_ELEMENT:
								
								// Any element with exactly two attributes is read as a key/value
								// pair; the pair is skipped when its second value is the request
								// name.
								if (streamReader.getAttributeCount() == 2) {
									if (!REQUEST_NAME	.equals(streamReader.getAttributeValue(1))) {
										responseData.put(streamReader.getAttributeValue(0), streamReader.getAttributeValue(1));
									}
								}
								
								if ("Error".equals(streamReader.getLocalName())) {	//$NON-NLS-1$
									errorMessages	.add(registry.getString("OpenIn3DXUtil.ERROR_"+ streamReader.getAttributeValue(0))); //$NON-NLS-1$
								} else if ("Message".equals(streamReader.getLocalName())) {	//$NON-NLS-1$
									infoMessages.add(registry	.getString("OpenIn3DXUtil.MSG_"	+ streamReader.getAttributeValue(0)));
								}
								break;
							case XMLStreamConstants.END_DOCUMENT:
								streamReader.close();
								break;
							default:
								break;
						}
						streamReader.next();
					}
				} catch (XMLStreamException e) {
					e.printStackTrace();
					errorMessages.add(registry.getString("MSG_ReadResponseFailed")); //$NON-NLS-1$
				}

				// Opening starts only if parsing produced no errors; info messages do not block
				// it.
				if (errorMessages.size() == 0) {
					// now we have the type and name to open the document
					String type = responseData.get(RESPONSE_3DX_TYPE_ATTR);
					String name = responseData.get(RESPONSE_3DX_NAME_ATTR);
					String revision = responseData.get(RESPONSE_3DX_REVISION_ATTR);
					
					// check if we have all information needed
					if (StringUtil.isNullOrEmpty(type) || StringUtil.isNullOrEmpty(name) || StringUtil.isNullOrEmpty(revision)) {
						errorMessages.add(registry.getString("CannotGetRequiredAttributes"));
					} else {
						if (openDashboard) {
							logger.debug("Open in 3DExperience Dashboard started");
							
							String physicalId = responseData.get(RESPONSE_3DX_PHYSICALID_ATTR);
							// An empty physicalid ends the Dashboard path without any message.
							if (!StringUtil.isNullOrEmpty(physicalId)) {
								
								StringBuilder sb = new StringBuilder();
								
								// Generate link from dashboard url and dashboard app
								String strBaseUrl = Settings.get3dxDashboardUrl();
								
								if(StringUtil.isNullOrEmpty(strBaseUrl)) {
									errorMessages.add("Building Dashboard URL failed - Environment 'XCI_3DX_DASHBOARD_URL' not set properly");
								} else {
									// <base url>/#app:<app id>/content:X3DContentId=<url-encoded JSON with objectId, objectType and envId>
									sb.append(strBaseUrl).append("/#app:").append(Settings.get3dxDashboardApp()); //$NON-NLS-1$
									//append the item to open
									sb.append("/content:X3DContentId=");
									// The values go into the JSON without escaping; a quote in any
									// of them would break the JSON. Only the finished JSON is
									// URL-encoded.
									String json = "{\"data\":{\"items\":[{\"objectId\":\""+ physicalId + "\",\"objectType\":\"" + type +"\",\"envId\":\""+ Settings.get3dxTenant() +"\"}]}}";
									sb.append(URLEncoder.encode(json, "UTF-8"));

									String url3DX = sb.toString();
									logger.info(url3DX);
									// open in the default browser
									try {
										if (Desktop.isDesktopSupported()) {
											Desktop d = Desktop.getDesktop();
											if (d.isSupported(Desktop.Action.BROWSE)) {
												logger.info("Open system default browser with 3DX Dashboard Url...");
												d.browse(URI.create(url3DX));
												// Set only once the browser call succeeded, so the
												// message box is skipped only in that case.
												bDashboardAfterRequest = true;
											} else {
												errorMessages.add("Open browser - action BROWSE not supported");
											}
										} else {
											errorMessages.add("Open browser - Desktop not supported");
										}
									} catch (IllegalArgumentException e) {
										errorMessages.add("Open browser - Illegal character in Url\nPlease check environment for dashboard url");
										logger.error("OpenIn3DXUtil.openIn3DX failed: " + e.getMessage(), e);
									} catch (IOException | InternalError e) {
										errorMessages.add("Open browser - failed: " + e.getMessage());
										logger.error("OpenIn3DXUtil.openIn3DX failed: " + e.getMessage(), e);
									}
								}
								
							}
						} else {
							// so build the command (requires cat_start)
							String dataStr = type + "@@" + name  + "@@" + revision; //$NON-NLS-1$ //$NON-NLS-2$
							StringBuilder sb = new StringBuilder();
							// set start command
							sb.append("XCI_OPEN "); //$NON-NLS-1$
	
							// Type, name and revision are joined with "@@" and sent as uppercase
							// hex of the UTF-8 bytes, e.g. "A@@B@@C" gives "41404042404043".
							byte[] bytes = dataStr.getBytes(Charset.forName("UTF-8")); //$NON-NLS-1$
							if (bytes != null && bytes.length > 0) {
								// append the item to open
								sb.append(getHexBinary(bytes));
							}
	
							// now make the real request
							List<String> commandList = new Vector<String>();
							int returnVal = -1;
							// check parameter
							String catStart = Settings.getXciCatStart();
							String catStartEnv = Settings.getXciCatEnv();
							String catStartDirEnv = Settings.getXciCatDirenv();
	
							// All three launcher settings are required; if any is empty, no
							// process is started.
							if (StringUtil.isNullOrEmpty(catStart) || StringUtil.isNullOrEmpty(catStartEnv) || StringUtil.isNullOrEmpty(catStartDirEnv)) {
								errorMessages.add("Command for CatiaV6 start not configured properly"); //$NON-NLS-1$
							} else {
								/**
								 * Command to send the item to open in 3DX:
								 *  '-direnv C:\TcUra\Teamcenter10\..\Configuration_X.97.00.xx\dirEnv.bat -run "$XCIHome\exe\x64\XCISender XCI_OPEN 36333033364744400000000000000000310041003400370031003800560031"'
								 */
								commandList.add(catStart);
								commandList.add("-env");
								commandList.add(catStartEnv);
								commandList.add("-direnv");
								commandList.add(catStartDirEnv);
								commandList.add("-run");	
								// The sender call and its hex argument go to the launcher as a
								// single quoted argument after "-run".
								commandList.add("\"XCISender "+sb.toString()+"\"");
								
								// A maximum runtime of 0 waits for the process without a time
								// limit; with null no extra environment is added.
								returnVal = runXCISenderCommand(commandList, 0, null);
								if(returnVal == XCI_SENDER_NO_3DX) {
									// handle no 3DX response from 3DX
									errorMessages.add(registry.getString("Check3DXStarted"));
								} else {								
									infoMessages.add(registry.getString("XCISenderSuccess"));
								}
							}
						}
					}
				}
			}

			// show the error or info messages
			if (errorMessages.size() > 0 || infoMessages.size() > 0) {
				String successTitle = registry	.getString("OpenIn3DXUtil.SUCCESS");
				String failedTitle = registry.getString("OpenIn3DXUtil.FAILED");
				String msg = "";
				int icon = 2;
				String title = "";
				if (errorMessages.size() == 0) {
					icon = 2;
					title = successTitle;
				} else {
					icon = 4;
					title = failedTitle;
				}
				if (errorMessages.size() > 0) {
					msg += "\nERROR:";
					for (String strMsg : errorMessages) {
						if (strMsg != null)
							msg += "\n" + strMsg;
					}
					msg += "\n";
				}
				if (infoMessages.size() > 0) {
					msg += "\nINFO:";
					for (String strMsg : infoMessages) {
						if (strMsg != null)
							msg += "\n" + strMsg;
					}
				}

				// After the browser has been opened successfully, the collected messages are built
				// but not shown.
				if (openDashboard && bDashboardAfterRequest) {
					// do nothing, since DSB shall be opened --> only show error
				}
				else {
					MessageBox.post(msg, title, icon);
				}
			}
		} catch (Exception e) {
			logger.error("OpenIn3DXUtil.openIn3DX - " + method + " [" + uid + "] failed: " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			MessageBox.post("\nERROR:\n" + e.getMessage(), registry.getString("OpenIn3DXUtil.FAILED"), 4); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			logger.info("OpenIn3DXUtil.openIn3DX - " + method + " [" + uid + "] end");
		}
	}

	/*
	 * helper method to create a hex string
	 */
	private static final char[] hexCode = "0123456789ABCDEF".toCharArray(); //$NON-NLS-1$

	/**
	 * Each byte becomes two uppercase hex digits, high half first; e.g. byte 0xA5 gives "A5" and
	 * -1 gives "FF".
	 */
	public static String getHexBinary(byte[] data) {
		StringBuilder r = new StringBuilder(data.length * 2);
		for (byte b : data) {
			r.append(hexCode[(b >> 4) & 0xF]);
			r.append(hexCode[(b & 0xF)]);
		}
		return r.toString();
	}

	/**
	 * Runs the XCISender command
	 * 
	 * @param commandList
	 *            - XCISender command or batch file
	 * @param maxRuntime
	 *            - the maximum waiting time for the process in seconds, 0 waits until it ends
	 * @param env
	 *            - the environment settings
	 * @return the return code of the executed command
	 */
	public static int runXCISenderCommand(List<String> commandList, long maxRuntime, Map<String, String> env) throws Exception {
		
		final String LOGGEROUTPUTPREFIX = "OpenIn3DXUtil.runXCISenderCommand"; //$NON-NLS-1$
		
		int result = XCI_SENDER_OK;
		
		logger.debug(LOGGEROUTPUTPREFIX + " start");
		
		try {
			ProcessBuilder pb = new ProcessBuilder(commandList);
			// stderr is merged into stdout, so the error reader gets no separate output.
			pb.redirectErrorStream(true);
			if (env != null && env.size() > 0) {
				Map<String, String> senv = pb.environment();
				Iterator<String> envIterator = env.keySet().iterator();
				while (envIterator.hasNext()) {
					String key = envIterator.next();
					senv.put(key, env.get(key));
				}
			}
			
			// Start Process
			int iExitValue = 0;
			Process process = null;
			
			try {
				
				// Log the command for which the process will be started
				if (logger.isInfoEnabled()) {
					StringBuilder commandbuffer = new StringBuilder();;
					Object[] command = pb.command().toArray();
					for (Object element : command) {
						commandbuffer.append(element).append(" ");
					}
					logger.info("Running command [" + commandbuffer + "]");
				}

				process = pb.start();
				
				// Read from process standard output stream in separate thread
				ProcessOutputReader outReader = new ProcessOutputReader(process.getInputStream(), "\n");		//$NON-NLS-1$
				
				// Read from process standard error stream in separate thread
				ProcessOutputReader errReader = new ProcessOutputReader(process.getErrorStream(), "\n");		//$NON-NLS-1$
				
				outReader.start();
				errReader.start();

				// The process with the given start command has been completed? 
				// or the waiting time was interrupted?
				if (maxRuntime == 0) {
					// maxRuntime 0 blocks until the process ends; a timeout gives -1, and the
					// process keeps running.
					iExitValue = process.waitFor();
				} else if (process.waitFor(maxRuntime, TimeUnit.SECONDS)) {
					iExitValue = process.exitValue();
				} else {
					iExitValue = -1;
				}
				
				// Log returncode
				logger.info("Command finished with rc [" + iExitValue + "]"); 		//$NON-NLS-1$ //$NON-NLS-2$
				
				// Report All messages
				String strOutput = outReader.getMessage();
				String strError = errReader.getMessage();
				
				// A nonzero exit code raises the captured output from debug to error level in the
				// log.
				if(iExitValue!=0) {
					logger.error("procStdOutMessage: " + strOutput); 		//$NON-NLS-1$
					logger.error("procStdErrMessage: " + strError); 		//$NON-NLS-1$
				} else {
					logger.debug("procStdOutMessage: " + strOutput); 		//$NON-NLS-1$
					logger.debug("procStdErrMessage: " + strError); 		//$NON-NLS-1$
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
				throw new Exception(e.getMessage(), e);
			}
			
			switch (iExitValue) {
				case 0:
					logger.debug("XCISender finished with success.");
					break;
				
				case 3:
					// No 3DExperience was started
					logger.debug("XCISender did not receive an answer from 3DEXPERIENCE.");
					result = XCI_SENDER_NO_3DX;
					break;
					
				default:
					// After a timeout (exit value -1), exitValue() on a process that is still
					// running throws an IllegalThreadStateException instead of this message.
					logger.error("XCISender failed with error code: " + process.exitValue());
					throw new Exception("XCISender failed with error code: " + process.exitValue());
			}
		
		} finally {
			logger.debug(LOGGEROUTPUTPREFIX + " end");
		}
		
		return result;
	}

}
