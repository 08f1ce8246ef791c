/*
 * Renders the operations search page for a logged-in user: a form with start date, end date and a
 * related-object search and, after the form is submitted, a table of matching operation entry
 * points from the service database. Date parameters are normalized by checkDateInput to
 * "yyyy-MM-dd HH:mm:ss" for redisplay and converted by parseDateToSQLTimestamp into SQL timestamps
 * for the query. A related search first collects transaction ids from matching products and
 * documents and then restricts entry points to those ids; without it, entry points are selected by
 * time range only.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.settings.Settings;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class implements the search of received operations stored in the
 * service database.
 */
public class DBServlet extends OperationServlet {

	private static final long serialVersionUID = -3798542576153440548L;

	private static final Logger LOG = LogManager.getLogger(DBServlet.class);

	/**
	 * POST is handled exactly like GET, so the form's POST back to ./DB reaches the search code in
	 * doGet.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		final String functionName = "DBServlet.doGet";
		Tasklogger.startFunction(functionName);
		LOG.debug("running DBServlet");

		try {
			setResponseHeader(response);
			String user = getSessionUser(request);
			if (StringUtil.isNullOrEmpty(user)) {
				redirectToLogin(request, response);
			} else {

				// A date that matches neither accepted pattern becomes null here, so the field is
				// redisplayed empty and a null timestamp goes to the query.
				String sdate 			= checkDateInput(getParameter(request, "sdate"));
				String edate 			= checkDateInput(getParameter(request, "edate"));
				String relatedSearch 	= getParameter(request, "relsearch");
				
				boolean bFirstRun = false ;
				if( 	!StringUtil.isNullOrEmpty(sdate)
					||  !StringUtil.isNullOrEmpty(edate) 
					||  !StringUtil.isNullOrEmpty(relatedSearch) )
					bFirstRun = false ;
				
				String paramButton = getParameter(request, "buttonpressed");
				// Results are searched only when the form's hidden field buttonpressed=true is
				// present; a first visit without it shows just the form.
				if( paramButton == null || !paramButton.equals("true") )
					bFirstRun = true ;

				response.setCharacterEncoding("UTF-8");	// this line has to be
														// BEFORE getWriter()
				PrintWriter out = response.getWriter();
				writeHtmlStart(out);
				// The extra head entry loads ToggleOpVisibility.js for this page.
				writeHtmlHead(out, response.getCharacterEncoding(), "Operations", new String[]{ "<script src='./js/ToggleOpVisibility.js'></script>" });	
				writeBodyStart(out);
				writeNavBar(out, "Operations", user);
				writeContentStart(out);
				writeXciHeader(out, "Operations");

				out.println("<form class='form-horizontal well' method='POST' action='./DB' target='_self'>");
				
				out.println("<div class='form-group row'>");
				out.println("<label class='col-xs-4 col-form-label' for='sdate'>Start date</label>");
				writeDatePicker(out, "sdate", "sdate-id", sdate, "col-xs-8");
				out.println("</div>");
				
				out.println("<div class='form-group row'>");
				out.println("<label  class='col-xs-4 col-form-label' for='edate'>End date</label>");
				writeDatePicker(out, "edate", "edate-id", edate, "col-xs-8");
				out.println("</div>");
	
				out.println("<div class='form-group row'>");
				out.println("<label class='col-xs-4 col-form-label' for='relsearch'>Related object search</label>");
				out.println("<div class='col-xs-8'>");
				out.println("<input name='relsearch' id='relsearch' class='form-control' type='text' placeholder='use % as wildcard' ");
				if (!StringUtil.isNullOrEmpty(relatedSearch))
					out.println("value='" + escapeHtml(relatedSearch) + "' ");
				out.println(">");
				out.println("</div>");
				out.println("</div>");
				
				out.println("<input type='hidden' name='buttonpressed' value='true' />");
				out.println("<button class='btn btn-default btn-lg btn-primary' type='submit' id='btnSubmitOperation'" + "data-loading-text='searching...' "
						+ "onclick='$(\"#btnSubmitOperation\").button(\"loading\")'>find</button>");				

				out.println("</form>");
				out.println("<hr>");
				
				if( !bFirstRun )
				{
					Timestamp startTime = null;
					if( !StringUtil.isNullOrEmpty(sdate) )
						startTime = parseDateToSQLTimestamp(sdate);
					Timestamp endTime = null;
					if( !StringUtil.isNullOrEmpty(edate) )
						endTime = parseDateToSQLTimestamp(edate);

					// The queries ask for up to 20 times the configured limit, while
					// writeEntryPointsTable gets the plain limit; with a limit of 50, up to 1000
					// entry points are requested.
					int maxReturnNumber = Settings.admin().getXciWeb().getMaxDBReturnNumber();
					String[] entryPoints = null ;
					try {
						try {
							final TransactionContext tx = DBServiceConnection.getInstance().getServiceTransactionContext();
							if (tx != null) {
								if( StringUtil.isNullOrEmpty(relatedSearch))					
								{
									// no related object search -- get full amount of records
									entryPoints = tx.getAdapter().getOperation().getEntryPointsForStartAndEndTime(startTime,endTime,maxReturnNumber*20);
								}
								else
								{
									// find tx ids matching relatedSearch
									List<String> transactionIds = new ArrayList<String>();
									// Ids from the product and document searches are merged in
									// first-seen order, skipping null or empty ids and duplicates.
									for(String txid: tx.getAdapter().getProduct().getXidsForIdSearch(relatedSearch) )
									{
										if( !StringUtil.isNullOrEmpty(txid))
										{
											if( !transactionIds.contains(txid))
												transactionIds.add(txid);
										}												
									}
									for(String txid: tx.getAdapter().getDocument().getXidsForIdSearch(relatedSearch) )
									{
										if( !StringUtil.isNullOrEmpty(txid))
										{
											if( !transactionIds.contains(txid))
												transactionIds.add(txid);
										}												
									}
									// If neither search yields an id, entryPoints stays null and
									// no table is written.
									if(transactionIds.size() > 0)
									{
										// get entry points related to the found tx ids
										entryPoints = tx.getAdapter().getOperation().getEntryPointsForStartAndEndTimeRelatedOnly(startTime, endTime, transactionIds.toArray(new String[transactionIds.size()]), maxReturnNumber*20);										
									}
								}						
								if( entryPoints != null )
								{
									writeEntryPointsTable(tx, out, entryPoints, maxReturnNumber);
								}
							}
							else {
								// A null context is only logged; the rest of the page is still
								// written, without results.
								LOG.error("Failed to retrieve service database connection");
							}
						} finally { 
							DBServiceConnection.getInstance().releaseServiceTransactionContext(); 
						}
					} catch (Exception e) {
						// Any exception is written into the page as text and logged, and the page
						// is then completed normally.
						out.println("Error while processing persistent directory: " + e.getMessage());
						LOG.error(e.getMessage(),e);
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
			}
		}  catch (Throwable t) {
			LOG.error("DBServlet " + t.getMessage(), t);
			throw t;
		} finally {
			LOG.debug("DBServlet finished");
			Tasklogger.endFunction(functionName);
		}
	}

	// escapes a value for use in HTML text or a quoted attribute
	private static String escapeHtml(String input)
	{
		// The ampersand is replaced first so the entities produced by the later replacements are
		// not escaped again; "a<b" becomes "a&lt;b".
		return input.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}

	/**
	 * Tries "yyyy-MM-dd HH:mm:ss" first and then "yyyy-MM-dd", and returns the parsed date
	 * formatted in the full pattern, so a date-only input comes back with a time part. Input
	 * matching neither pattern gives null, and null or empty input is returned unchanged.
	 */
	private String checkDateInput(String input)
	{
		if (!StringUtil.isNullOrEmpty(input)) 
		{
			String patternDateTime	= "yyyy-MM-dd HH:mm:ss";
			String patternDate 		= "yyyy-MM-dd";
			// Locale.US keeps the formatted output independent of the server's default locale.
			DateFormat format = new SimpleDateFormat(patternDateTime, Locale.US);
			DateUtil dateUtil = new DateUtil();		
			Date parsedDate = null ;
			
			try {
				parsedDate = dateUtil.parseDate(patternDateTime, input);
				input = format.format(parsedDate);
			} catch (ParseException e) {
				LOG.debug("parseDate " + patternDateTime + " failed: " + e.getMessage());
				try
				{
					parsedDate = dateUtil.parseDate(patternDate, input);
					input = format.format(parsedDate);
				} catch (ParseException e1) {
					LOG.debug("parseDate " + patternDate + " failed: " + e1.getMessage());
					input = null ;
				}
			}		
		}
		return input ;
	}

	/**
	 * Uses the same two patterns in the same order as checkDateInput and builds a
	 * java.sql.Timestamp from the parsed milliseconds. It returns null for empty or unparseable
	 * input, and since doGet passes the already normalized string, the full pattern normally
	 * matches first.
	 */
	private Timestamp parseDateToSQLTimestamp(String input)
	{
		Timestamp result = null ;
		
		if (!StringUtil.isNullOrEmpty(input)) 
		{
			String patternDateTime	= "yyyy-MM-dd HH:mm:ss";
			String patternDate 		= "yyyy-MM-dd";
			DateUtil dateUtil = new DateUtil();		
			Date parsedDate = null ;
			
			try {
				parsedDate = dateUtil.parseDate(patternDateTime, input);
				result = new Timestamp(parsedDate.getTime());
			} catch (ParseException e) {
				LOG.debug("parseDate " + patternDateTime + " failed: " + e.getMessage());
				try
				{
					parsedDate = dateUtil.parseDate(patternDate, input);
					result = new Timestamp(parsedDate.getTime());
				} catch (ParseException e1) {
					LOG.debug("parseDate " + patternDate + " failed: " + e1.getMessage());
					result = null ;
				}
			}		
		}
		return result ;
	}
}
