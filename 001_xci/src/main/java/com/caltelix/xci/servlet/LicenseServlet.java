/*
 * Renders an HTML page that summarises the two license keys this server consumes: 1050 for server
 * licenses and 1055 for job licenses. doGet checks the session user and writes the shared page
 * frame from XCIServlet. It then asks Licman for the available license entries and passes them to
 * writeConsumedLicenses, which builds the table from LicenseMonitor's allocated counts and from
 * the free counts and expiry dates worked out by the two calculate helpers. A license query
 * failure becomes an error paragraph inside the page, so the frame is still closed; any other
 * throwable is logged and rethrown.
 */
package com.caltelix.xci.servlet;

import com.caltelix.cadcam.jlicman.AvailableLicense;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.LicenseException;
import com.caltelix.xci.licman.LicenseMonitor;
import com.caltelix.xci.licman.Licman;

import java.io.IOException;
import java.io.PrintWriter;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Servlet implementation class LicenseServlet
 */

public class LicenseServlet extends XCIServlet {

	private static final long serialVersionUID = -2453665392272595233L;
	
	private static final Logger LOG = LogManager.getLogger(LicenseServlet.class);

	/**
	 * Default constructor.
	 */
	public LicenseServlet() {
		super();
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// POST is served exactly like GET.
		doGet(request, response);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		final String methodName = "LicenseServlet.doGet";
		// Paired with endFunction in the finally block, so every exit path, including the early
		// redirect and rethrown errors, closes the task log entry.
		Tasklogger.startFunction(methodName);

		LOG.debug("running LicenseServlet");

		try {
			setResponseHeader(response);
			
			final String sessionUser = getSessionUser(request);
			// Users without a session name are redirected before anything is written, so they get
			// no page content.
			if(StringUtil.isNullOrEmpty(sessionUser)) {
				redirectToLogin(request, response);
				return;
			}

			response.setCharacterEncoding("UTF-8");
			PrintWriter pw = response.getWriter();
			
			writeHtmlStart(pw);
			writeHtmlHead(pw, response.getCharacterEncoding(), "License Info", null);
			writeBodyStart(pw);
			writeNavBar(pw, "License Info", sessionUser);
			writeContentStart(pw);
			writeXciHeader(pw, "License Info");

			List<AvailableLicense> availableLicenses = new ArrayList<>();
			
			// The inner try limits LicenseException handling to the query and the table, so the
			// footer and closing tags below are still written after a failed query.
			try {
				availableLicenses = Licman.getXciServerAndJobLicensesInfo();
				
				writeConsumedLicenses(pw, availableLicenses);
				
			} catch(LicenseException ex) {
				LOG.error("Failed to query installed XCI licenses: " + ex.getMessage(), ex);
				pw.println("<p class='danger'>Failed to query license information: " + ex.getMessage() + "</p>");
			}
			
			writeContentEnd(pw);
			writeFooter(pw);
			writeBodyEnd(pw);
			writeHtmlEnd(pw);
			
			pw.flush();
			pw.close();
			
			response.setStatus(HttpServletResponse.SC_OK);
			
		} catch(Throwable t) {
			LOG.error("LicenseServlet " + t.getMessage(), t);
			throw(t);
		} finally {
			LOG.debug("LicenseServlet finished");
			Tasklogger.endFunction(methodName);
		}
	}
	
	/**
	 * Writes an optional expiry banner, a table with one row per key, and the distinct license
	 * servers. The server list keeps first-seen order and drops repeats, so three entries where
	 * two share the same address and server produce two names in the panel.
	 */
	private void writeConsumedLicenses(PrintWriter pw, List<AvailableLicense> availableLicenses) {
		
		List<String> licenseServerList = new ArrayList<>();
		
		for(AvailableLicense availableLicense : availableLicenses) {
			
			String licenseServer = availableLicense.address + " (" + availableLicense.server + ")";

			if(!licenseServerList.contains(licenseServer)) {
				licenseServerList.add(licenseServer);
			}
		}
		
		boolean serverLicenseExpiresSoon = false;
		ZonedDateTime now = ZonedDateTime.ofInstant(Instant.now(), ZoneOffset.UTC);	
		ZonedDateTime serverExpirationDate = calculateExpirationDate(1050, availableLicenses);
		// A warning is raised only while the expiry is still ahead and fewer than 14 whole days
		// remain. toDays truncates, so 13 days 23 hours counts as 13 and warns, while an expiry
		// already past or left at the epoch default never warns.
		if(now.isBefore(serverExpirationDate) && Duration.between(now, serverExpirationDate).toDays() < 14) {
			serverLicenseExpiresSoon = true;
		}
		
		boolean jobLicenseExpiresSoon = false;
		ZonedDateTime jobExpirationDate = calculateExpirationDate(1055, availableLicenses);
		if(now.isBefore(jobExpirationDate) && Duration.between(now, jobExpirationDate).toDays() < 14) {
			jobLicenseExpiresSoon = true;
		}
		
		if(serverLicenseExpiresSoon || jobLicenseExpiresSoon) {
			pw.println("<div class='alert alert-warning' role='alert'>Licenses expire in less than 14 days!</div>");
		}
		
		pw.println("<div class='panel panel-default'>");
		pw.println("  <div class='panel-heading'>Licenses consumed by this server</div>");
		pw.println("  <table class='table table-hover'>");
		pw.println("    <tr>");
		pw.println("      <th>Key</th>");
		pw.println("      <th>Name</th>");
		pw.println("      <th>Consumed</th>");
		pw.println("      <th>Available</th>");
		pw.println("      <th>Expires</th>");
		pw.println("    </tr>");
		
		// The row is highlighted with the same flag that triggered the banner, so the banner and
		// the row colour always agree.
		if(serverLicenseExpiresSoon) {
		pw.println("    <tr class='warning'>");			
		} else {
		pw.println("    <tr>");			
		}
		pw.println("      <td>1050</td>");
		pw.println("      <td>XCI Server License</td>");
		// Consumed comes from LicenseMonitor's allocation count, while Available is derived from
		// the queried entries, so the two columns have different sources.
		pw.println("      <td>" + LicenseMonitor.get().getAllocatedServerLicensesCount() + "</td>");
		pw.println("      <td>" + calculateFreeLicenses(1050, availableLicenses) + "</td>");
		pw.println("      <td>" + serverExpirationDate.format(DateTimeFormatter.RFC_1123_DATE_TIME) + "</td>");
		pw.println("    </tr>");
		
		
		if(jobLicenseExpiresSoon) {
		pw.println("    <tr class='warning'>");			
		} else {
		pw.println("    <tr>");			
		}
		pw.println("      <td>1055</td>");
		pw.println("      <td>XCI Job License</td>");
		pw.println("      <td>" + LicenseMonitor.get().getAllocatedJobLicensesCount() + "</td>");
		pw.println("      <td>" + calculateFreeLicenses(1055, availableLicenses) + "</td>");
		pw.println("      <td>" + jobExpirationDate.format(DateTimeFormatter.RFC_1123_DATE_TIME) + "</td>");
		pw.println("    </tr>");		
		
		pw.println("  </table>");	
		pw.println("  <div class='panel-body'><p>License servers: " + String.join(", ", licenseServerList) + "</p></div>");

		pw.println("</div>");
	}
	
	/**
	 * Sums count minus used over the entries with the given key whose validity window contains the
	 * current instant, with both bounds exclusive. For example, two key-1050 entries with count
	 * 10, used 4 and count 5, used 5 give 6 + 0 = 6. An entry not yet started or already expired
	 * adds nothing, and an empty list yields 0.
	 */
	private int calculateFreeLicenses(int licensekey, List<AvailableLicense> availableLicenses) {
		
		int freeLicenses = 0;
		ZonedDateTime now = ZonedDateTime.ofInstant(Instant.now(), ZoneOffset.UTC);	

		for(AvailableLicense availableLicense : availableLicenses) {
			if(availableLicense.key == licensekey) {
				
				// starts and expires are read as epoch seconds and placed in UTC.
				ZonedDateTime start = ZonedDateTime.ofInstant(Instant.ofEpochSecond(availableLicense.starts), ZoneOffset.UTC);			
				ZonedDateTime end = ZonedDateTime.ofInstant(Instant.ofEpochSecond(availableLicense.expires), ZoneOffset.UTC);
						
				if(now.isAfter(start) && now.isBefore(end)) {
					freeLicenses += availableLicense.count - availableLicense.used;
				}
			}
		}
		
		return freeLicenses;
	}
	
	/**
	 * Returns the date shown as the key's expiry, starting from the epoch. When the list holds
	 * exactly one entry, that entry's expires value is used directly for whichever key is asked.
	 * Otherwise LicenseMonitor computes the earliest date at which the key no longer has enough
	 * licenses; an empty list also takes this branch.
	 */
	private ZonedDateTime calculateExpirationDate(int licenseKey, List<AvailableLicense> availableLicenses) {
		
		ZonedDateTime expirationDate = ZonedDateTime.ofInstant(Instant.EPOCH, ZoneOffset.UTC);
		
		if(availableLicenses.size() == 1) {
			AvailableLicense licence = availableLicenses.get(0);
			expirationDate = ZonedDateTime.ofInstant(Instant.ofEpochSecond(licence.expires), ZoneOffset.UTC);
		} else {
			expirationDate = LicenseMonitor.get().findEarliestDateWhenNotEnoughLicensesAvailable(licenseKey, availableLicenses);
		}
		
		return expirationDate;
	}

}
