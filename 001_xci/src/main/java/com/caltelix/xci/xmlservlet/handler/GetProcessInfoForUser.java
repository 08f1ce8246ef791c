/*
 * Answers the GetProcessInfoForUser request by querying the process info table for entries in a
 * time window that ends now. Each row is written as a PD element under a ProcessList element of
 * the response. The window length, the row limit and whether the query is tied to the requesting
 * user all come from the administration settings. The service transaction context comes from
 * DBServiceConnection and is released in a finally block, whatever the query's outcome. Failures
 * while querying or building elements add the ERR_01120 error, while failures outside that block
 * are only logged.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.process.Activity;
import com.caltelix.xci.process.Status;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Administration;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.Response;
import com.caltelix.xci.xmlservlet.XmlServletException;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * List process states, can be restricted to the actual user
 */
public class GetProcessInfoForUser implements IXmlServletRequestHandler {

	/**
	 * The name of the request
	 */
	private static final String REQUEST_NAME = "GetProcessInfoForUser";

	/**
	 * The attribute arguments that are evaluated.
	 */
	private static final String ATTRIBUTE_NAME_USER = "USER";

	/**
	 * The logger
	 */
	private static final Logger LOG = LogManager.getLogger(GetProcessInfoForUser.class);
	
	/**
	 * handle
	 * Query the process info based on different criteria - here identified by user name
	 * Returns the process data contained in database. If the number of entries is too big, a trimming for max size of the list
	 * can be configured within the administration
	 */
	@Override
	public void handle(Request request) throws XmlServletException {
		final Response response = request.getResponse();
		try {
			// The USER attribute is read before the inner try so that its catch block can name the
			// user in its warning.
			String user = request.getAttribute(ATTRIBUTE_NAME_USER);
			try {
				Administration admin = Settings.admin().getAdministration();
				// When the setting does not limit results to the session user, the user is cleared
				// and the query below receives null instead of a name.
				if (!admin.isProcessStatusOnlySessionUser()) {
					user = null;
				}
				int maxReturn = admin.getProcessStatusMaxReturn(); 
				// calculate borders for search
				Date now = new Date();
				// The formatted strings only feed the log line; the query itself uses the
				// Timestamp values.
				DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				String endStr = dateFormatter.format(now);
				Timestamp endDate = new Timestamp(now.getTime());
				// The configured duration is turned into milliseconds relative to now; for
				// example, a one-day duration gives 86,400,000, so the window starts 24 hours
				// before the current time.
				long distance = admin.getProcessStatusMaxDuration().getTimeInMillis(now);
				Date before = new Date(now.getTime() - distance);
				String startStr = dateFormatter.format(before);
				Timestamp startDate = new Timestamp(before.getTime());
				// read process data from the process info table
				TransactionContext tc = DBServiceConnection.getInstance().getServiceTransactionContext();
				if (tc != null) {
					LOG.info("get ProcessStatusIds [{}] [{}] [{}] [{}]", startStr, endStr, user, maxReturn);
					// The window bounds, the optional user and the configured maximum are the
					// criteria given here; the other four arguments are passed as null.
					ProcessInfo.ProcessData [] pdArray = tc.getAdapter().getProcessInfo().query(startDate, endDate, user, null, null, null, null, maxReturn);
					// A null array counts as a failed query and adds the error, while an empty
					// array adds the no-result message.
					if (pdArray != null) {
						DateUtil dateUtil = new DateUtil();
						// loop over all process data and build the list
						Document doc = request.getResponse().getDocument();
						Node res = request.getResponse().getResponseElement();
						Element processList = doc.createElement("ProcessList");
						res.appendChild(processList);
						// Null entries in the array are skipped and produce no PD element.
						for (ProcessInfo.ProcessData pd : pdArray) {
							if (pd != null) {
								// add process entry with properties
								Element processData = doc.createElement("PD");
								// Activity and status are converted through Activity and Status
								// before being written as text; an exception there ends in the
								// catch, which adds the failure error.
								processData.setAttribute("Activity", Activity.valueOf(pd.activity).toString());
								processData.setAttribute("Status", Status.valueOf(pd.status).toString());

								if (pd.errorMsg != null) {
									processData.setAttribute("ErrorMsg", pd.errorMsg);
								}
								// A missing description, date or user name is written as an empty
								// string, so every PD element carries these attributes, while
								// ErrorMsg appears only when set.
								processData.setAttribute("Description", (pd.description == null) ? "" : pd.description);
								if (pd.startDate == null) {
									processData.setAttribute("Start", "");
								} else {
									// The SQL timestamp is copied into a Calendar because DateUtil
									// formats a Calendar into the UTC date string.
									Calendar c = Calendar.getInstance();
									c.setTimeInMillis(pd.startDate.getTime());
									processData.setAttribute("Start", dateUtil.getUTCDateString(c));
								}
								if (pd.endDate == null) {
									processData.setAttribute("End", "");
								} else {
									Calendar c = Calendar.getInstance();
									c.setTimeInMillis(pd.endDate.getTime());
									processData.setAttribute("End", dateUtil.getUTCDateString(c));
								}

								processData.setAttribute("User", (pd.username == null) ? "" : pd.username);

								processList.appendChild(processData);
							}
						}

						// The message depends on the array length, not on the PD elements written,
						// so an array holding only null entries still reports success with an
						// empty ProcessList.
						if (pdArray.length == 0) {
							response.addMessage(Message.MSG_0101121_GET_PROCESS_INFO_FOR_USER_NO_RESULT);
						} else {
							response.addMessage(Message.MSG_0101120_GET_PROCESS_INFO_FOR_USER_OK);
						}
					} else {
						response.addError(Message.ERR_01120_GET_PROCESS_INFO_FOR_USER_FAILED);
					}
				}
			} catch (Exception ex) {
				response.addError(Message.ERR_01120_GET_PROCESS_INFO_FOR_USER_FAILED);
				LOG.warn("no process info available for [" + user + "]");
			} finally {
				// Released in finally so the context is given back after success, after a caught
				// failure, and also when no context was obtained.
				DBServiceConnection.getInstance().releaseServiceTransactionContext();
			}
		} catch (Exception ex) {
			LOG.warn("failed to execute", ex);
		}
	}

	public final String getCustomizationType() {
		return "Request_" + REQUEST_NAME;
	}

	public String getDescriptor() {
		// Yields DEFAULT_Request_GetProcessInfoForUser for this handler.
		return "DEFAULT" + "_" + getCustomizationType();
	}

	@Override
	public String getRequestName() {
		return REQUEST_NAME;
	}
}
