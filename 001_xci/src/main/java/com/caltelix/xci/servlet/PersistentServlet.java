/*
 * Shows the local host name and the configured persistent directory, then treats each name in that
 * directory as an entry-point id and renders the summary table from OperationServlet for them.
 * After the session check the page is written in order (head, navigation, header, directory info,
 * reload form, table, footer). The database transaction context is released in a finally block
 * whether or not the table was written.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PersistentServlet extends OperationServlet {
	private static final long	serialVersionUID	= -3798542576153440548L;
	private static final Logger	LOG					= LogManager.getLogger(PersistentServlet.class);
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST is handled exactly like GET.
		doGet(request, response);
	}
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		final String functionName = "PersistentServlet.doGet";
		Tasklogger.startFunction(functionName);
		LOG.debug("running PersistentServlet");
		
		try {
			setResponseHeader(response);
			
			// session management
			String userName = getSessionUser(request);
			// The redirect happens before getWriter, so no page content has been written yet.
			if (StringUtil.isNullOrEmpty(userName)) {
				redirectToLogin(request, response);
				return;
			}
			
			// The encoding must be set before getWriter for the writer to use UTF-8.
			response.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();
			
			writeHtmlStart(out);
			// The ToggleOpVisibility.js script is what makes the "+" links in the entry-point
			// table work.
			writeHtmlHead(out, response.getCharacterEncoding(), "Persistent", new String[] {"<script src='./js/ToggleOpVisibility.js'></script>"});
			writeBodyStart(out);
			
			writeNavBar(out, "Persistent", userName);
			
			writeContentStart(out);
			writeXciHeader(out, "Persistent directory");
			
			TransactionContext localComp = null;
			try {
				// The context is released in the finally block even when this call returns null.
				localComp = DBServiceConnection.getInstance().getServiceTransactionContext();
				if (localComp != null) {
					final String persistPath = Settings.admin().getAdministration().getPersistentDir();

					final File persistDir = new File(persistPath);
					final String hostname = InetAddress.getLocalHost().getHostName();

					final PrintWriter pw = out;
					pw.println("<form class='form-horizontal well'><div class='form-group'>");
					pw.println("<label class='col-xs-4'>Host name</label>");
					pw.println("<div class='col-xs-8'><p class='form-control-static'>" + hostname + "</p></div>");
					pw.println("<label class='col-xs-4'>Persistent directory</label>");
					pw.println("<div class='col-xs-8'><p class='form-control-static'>" + persistPath + "</p></div>");
					pw.println("</div></form>");
					
					// The form has no action or fields, so submitting it simply requests this page
					// again.
					pw.println("<form>");
					pw.println("<button class='btn btn-default btn-lg btn-primary' type='submit' id='btnSubmitProcess'" + "data-loading-text='reloading...' onclick='$(\"#btnSubmitProcess\").button(\"loading\")'>reload</button>");
					pw.println("</form>");
					pw.println("<hr>");
					
					// If the path is not a readable directory, the table is left out and no
					// message is shown; each file or subdirectory name becomes one entry-point id.
					if (persistDir.isDirectory() && persistDir.canRead()) {
						String[] entries = persistDir.list();
						
						// No row limit is passed, so every entry point found with a usable end
						// date is listed.
						writeEntryPointsTable(localComp, out, entries);
					}
				} else {
					LOG.error("Failed to retrieve service database connection");
				}
			} catch (Exception e) {
				// A failure only adds a message inside the page; the footer and closing tags are
				// still written below.
				out.println("Error while processing persistent directory: " + e.getMessage());
				LOG.error(e.getMessage(), e);
			} finally {
				DBServiceConnection.getInstance().releaseServiceTransactionContext();
			}
			writeContentEnd(out);
			
			writeFooter(out);
			writeBodyEnd(out);
			writeHtmlEnd(out);
			
			out.flush();
			out.close();
			response.setStatus(HttpServletResponse.SC_OK);
		} catch(Throwable t) {
			LOG.error("PersistentServlet " + t.getMessage(), t);
			// The error is logged and rethrown so the container still sees the failure, and the
			// finally block still closes the Tasklogger function.
			throw t;
		} finally {
			LOG.debug("PersistentServlet finished");
			Tasklogger.endFunction(functionName);
		}
	}
}
