/*
 * Serves a search page that looks up products or documents by a text pattern and shows the
 * matching rows as a generic table. Access requires a logged-in session user and an enabled
 * table-info feature flag; otherwise the request is redirected or answered with 403. Each request
 * redraws the search form, but the database is queried only when the request carries
 * buttonpressed=true, which the form's hidden field supplies. writeTableInfoFromDB picks the
 * product or document finder by the search type and writes the returned column names and rows,
 * escaping each value.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.settings.Settings;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class extends XCIServlet directly, not OperationServlet, so it keeps its own copy of
 * escapeHtml.
 */
public class TableInfoServlet extends XCIServlet{
	private static final Logger LOG = LogManager.getLogger(TableInfoServlet.class);
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		final String functionName = "TableInfoServlet.doGet";
		Tasklogger.startFunction(functionName);
		LOG.info("running TableInfoServlet");
		
		try {
			setResponseHeader(response);
			
			// session management
			String userName = getSessionUser(request);
			if (StringUtil.isNullOrEmpty(userName)) {
				redirectToLogin(request, response);
				return;
			}
			
			// check wether Table Info servlet was enabled.
			if(Settings.general().getFeatures() == null || Settings.general().getFeatures().getTableInfoServlet() == null || !Settings.general().getFeatures().getTableInfoServlet().isEnabled()){
				LOG.error("Attempted to call disabled table info servlet.");
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			
			// Whether a search runs is decided only by the buttonpressed check below; a
			// tablesearch value alone does not change bFirstRun.
			boolean bFirstRun = false;
			// preparing parameters
			String strTableS = getParameter(request, "tablesearch");
			if (!StringUtil.isNullOrEmpty(strTableS))
				bFirstRun = false;

			String strType = getParameter(request, "searchtype");
			if (StringUtil.isNullOrEmpty(strType)) {
				// With no search type given, the page defaults to a product search.
				strType = "Product";
			}
			
			String buttonPressed = getParameter(request, "buttonpressed");
			if (buttonPressed == null || !buttonPressed.equals("true")) {
				// Example: a plain link carrying tablesearch=abc but no buttonpressed only shows
				// the filled-in form, with no query.
				bFirstRun = true;
			}
			
			response.setCharacterEncoding("UTF-8");
			PrintWriter out = response.getWriter();
			
			writeHtmlStart(out);
			writeHtmlHead(out, response.getCharacterEncoding(), "Table Info", null);
			writeBodyStart(out);
			
			writeNavBar(out, "TableInfo", userName);
			
			writeContentStart(out);
			writeXciHeader(out, "Table Info");
			
			out.println("<form class='form-horizontal well' method='POST' action='./TableInfo' target='_self'>");
			out.println("<div class='form-group row'>");
			{
				out.println("<div class='btn-group col-xs-3' data-toggle='buttons'>");
				{
					// The radio that matches strType is both checked and styled active; an unknown
					// type leaves both unselected.
					out.println("<label class='btn btn-default" + ("Product".equals(strType) ? " active":"") + "'><input type='radio' id='Product' name='searchtype' " + ("Product".equals(strType) ? "checked='checked' ":"") + "value='Product' />Product</label>");
					out.println("<label class='btn btn-default" + ("Document".equals(strType) ? " active":"") + "'><input type='radio' id='Document' name='searchtype' " + ("Document".equals(strType) ? "checked='checked' ":"") + "value='Document' />Document</label>");
				}
				out.println("</div>");
				
				out.println("<div class='col-xs-9'>");
				{
					// The text is passed unchanged to the finder, where % is the wildcard the
					// placeholder mentions.
					out.println("<input name='tablesearch' id='tablesearch' class='form-control' type='text' placeholder='use % as wildcard'");
					if (!StringUtil.isNullOrEmpty(strTableS)) {
						out.println("value='" + escapeHtml(strTableS) + "' ");
					}
					out.println(">");
				}
				out.println("</div>");
			}
			out.println("</div>");
			// This hidden field is what makes the next submission run the search.
			out.println("<input type='hidden' name='buttonpressed' value='true' />");
			out.println("<button class='btn btn-default btn-lg btn-primary' type='submit' id='btnSubmitTableInfo'" + "data-loading-text='searching...' onclick='$(\"#btnSubmitTableInfo\").button(\"loading\")'>find</button>");
			out.println("</form>");
			
			if (!bFirstRun) {
				try {
					// The context is released in the finally block whatever the search outcome,
					// even when none was obtained.
					TransactionContext localComp = DBServiceConnection.getInstance().getServiceTransactionContext();
					
					if (localComp != null) {
						if ( !StringUtil.isNullOrEmpty(strTableS) ) {
							if ( !writeTableInfoFromDB(localComp, out, strTableS, strType) ) {
								// This message appears only when writeTableInfoFromDB returns
								// false; a search that matches nothing still returns true and
								// writes a table with headers and no rows.
								out.println("<p>No data found for [" + escapeHtml(strTableS) + "]");
							}
						} else {
							// A submitted form with an empty search field gets this prompt instead
							// of a query.
							out.println("<p>Please enter a search criteria.");
						}
					} else {
						LOG.error("Failed to retrieve service database connection");
					}
				} catch (Exception e) {
					out.println("Error while processing TableInfo " + e.getMessage());
					LOG.error(e.getMessage(), e);
				} finally {
					DBServiceConnection.getInstance().releaseServiceTransactionContext();
				}
			}
			writeContentEnd(out);
			
			writeFooter(out);
			writeBodyEnd(out);
			writeHtmlEnd(out);
			
			out.flush();
			out.close();
			response.setStatus(HttpServletResponse.SC_OK);
			
		} catch(Throwable t) {
			LOG.error("TableInfoServlet " + t.getMessage(), t);
			throw t;
		} finally {
			LOG.info("TableInfoServlet finished");
			Tasklogger.endFunction(functionName);
		}
	}
	
	/**
	 * Expects the finder to return an array whose element 0 is the String[] of column names and
	 * element 1 the String[][] of rows; returns true once the table is written and false for an
	 * unknown type or any exception.
	 */
	private boolean writeTableInfoFromDB(TransactionContext localComp, PrintWriter out, String strTableS, String strType) {
		String[][] tableRs = null;
		String[] colNames = null;
		try {
			Object[] mapResult = null;
			if ("Product".equals(strType)) {
				mapResult = localComp.getAdapter().getProduct().findProductString(strTableS);
			} else if ("Document".equals(strType)) {
				mapResult = localComp.getAdapter().getDocument().findDocumentString(strTableS);
			} else {
				out.println("<p>Unknown searchtype [" + escapeHtml(strType) + "]");
				return false;
			}
			
			// A result with another shape throws here or in the loops, and the catch below turns
			// that into a false return after the output written so far.
			colNames = (String[]) mapResult[0];
			tableRs = (String[][]) mapResult[1];
			
			out.println("<div class='table-info'>");
			out.println("<table class='table table-hover table-bordered'>");
			out.println("<thead>");
			out.println("<tr>");
			for(String aCol : colNames){
				out.println("<th>" + escapeHtml(aCol) + "</th>");
			}
			out.println("</tr>");
			out.println("</thead>");
			out.println("<tbody>");
			for(int i = 0; i < tableRs.length; i++){
				out.println("<tr>");
					// Each row is written with as many cells as it holds, whatever the number of
					// column names.
					for(int j = 0; j < tableRs[i].length; j++){
						out.println("<td>" + escapeHtml(tableRs[i][j]) + "</td>");
					}
				out.println("</tr>");
			}
			out.println("</tbody>");
			out.println("</table>");
			out.println("</div>");
			return true;
		}catch(Exception e){
			// The exception is only logged; the caller then reports that no data was found.
			LOG.error("writeTableInfoFromDB failed! " + e.getMessage(),e);
		}
		return false;
	}
	
	// escapes request and database values before they are written into the page
	private static String escapeHtml(String aString) {
		if (aString == null) {
			return null;
		}
		// "&" is replaced first so that the entities added by the later replacements are not
		// escaped twice; a null value stays null.
		return aString.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
