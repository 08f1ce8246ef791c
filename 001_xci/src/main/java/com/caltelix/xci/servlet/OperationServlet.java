/*
 * Renders the entry-point views as HTML: a summary table of entry points ordered by their latest
 * end date, each with a hidden per-operation detail table, and a table of the products and
 * documents related to one entry point's operations. Both writers read operations through
 * context.getAdapter() and turn the first non-empty root object into a product label.
 * writeEntryPointsTable first builds a map from entry id to latest end date, which ValueComparator
 * then reads to order the rows. Strings from the database and the entry ids pass through
 * filterNull, escapeHtml or escapeJs before they are written.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.service.Activity;
import com.caltelix.xci.service.Status;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The systemType field read in writeEntryPointContentTable is not declared here, so it is
 * inherited from XCIServlet.
 */
public abstract class OperationServlet extends XCIServlet {
	private static final long	serialVersionUID	= -4221383158443238022L;
	private static final Logger	LOG					= LogManager.getLogger(OperationServlet.class);
	
	/**
	 * This class is used to sort the table elements sorted on date descending
	 */
	private static class ValueComparator implements Comparator<String>{
		/**
		 * Every key handed to the comparator must be in this map with a non-null date, otherwise
		 * base.get(...).after(...) throws a NullPointerException; writeEntryPointsTable only puts
		 * ids whose date is non-null.
		 */
		Map<String, Date> base;
		
		public ValueComparator(Map<String, Date> base) {
			this.base = base;
		}
		
		// Note: this comparator imposes orderings that are inconsistent with equals.
		@Override
		public int compare(String a, String b) {
			// Because 0 is never returned, ids with equal dates both stay in the TreeMap, but
			// lookups by key on that map cannot find anything, so it is only iterated. Example: a
			// ending 10:00 and b ending 09:00 give compare(a,b) = -1, so a comes first.
			if (base.get(a).after(base.get(b))) {
				return -1;
			} else {
				return 1;
			} // returning 0 would merge keys
		}
	}
	
	/**
	 * Passing -1 as maxEntries writes a row for every entry point that has a usable end date.
	 */
	protected void writeEntryPointsTable(TransactionContext context, PrintWriter out, String[] entryPointIds) {
		writeEntryPointsTable(context, out, entryPointIds, -1);
	}
	
	/**
	 * Works in two passes: it first reduces each entry id to the latest end date of its
	 * non-outdated operations, then writes one summary row per id in descending date order,
	 * fetching the operations again for each row.
	 */
	protected void writeEntryPointsTable(TransactionContext context, PrintWriter out, String[] entryPointIds, int maxEntries) {
		// The format uses the JVM's default locale and time zone for every date in both tables.
		DateFormat dateTimeInstance = DateFormat.getDateTimeInstance();
		Operation.OperationData[] installedOperations;
		
		// table sorted on date Descending
		// TreeMap is used for sorting purpose, this is used for the table.
		Map<String, Date> toBeExptMap = new HashMap<String, Date>();
		for (String entryId : entryPointIds) {
			
			installedOperations = context.getAdapter().getOperation().getSortedOperationsByEntryPoint(entryId);
			
			if(installedOperations == null || installedOperations.length == 0){
				LOG.debug("ignoring entryPointId " + entryId + " - not in DB");
			}
			else if (installedOperations != null && installedOperations.length == 1 && Activity.valueOf(installedOperations[0].activity.intValue()).isJobActivity()) {
				LOG.trace("ignoring entryPointId " + entryId + " - job Activity");
			}
			else{
				Date curDate = null; 			
				for (Operation.OperationData curOp : installedOperations) {
					// While curDate is still null, any non-outdated operation sets it, even to a
					// null endDate; once it is set, only a later endDate replaces it. Example: end
					// dates 1 Mar, null, 5 Mar give 5 Mar.
					if (!curOp.status.equals(Status.OUTDATED.getValue()) &&
							(curDate == null || (curOp != null && curOp.endDate != null && curDate.before(curOp.endDate)))) {
						curDate = curOp.endDate;
					}
				}
				
				if(entryId != null && curDate != null)
					toBeExptMap.put(entryId, curDate);
			}
		}
			
		ValueComparator vcomp = new ValueComparator(toBeExptMap);
		// putAll runs every id through ValueComparator, so iterating this map yields the newest
		// end date first.
		TreeMap<String, Date> toBeExptSorted = new TreeMap<String, Date>(vcomp);
		toBeExptSorted.putAll(toBeExptMap);
		
		Set<String> set = toBeExptSorted.keySet();
		
		Operation.OperationData[] opData;
		out.println("<table class='table table-hover table-bordered table-condensed'>");
		out.println("<tr>");
		out.println("<th class='col-xs-4' colspan='2'>Entry Point</th>");
		out.println("<th class='col-xs-8' colspan='1'>Activity</th>");
		out.println("</tr>");
		
		int nTableRows = 0;
		
		// loop over all OPs, sorted on date
		for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
			String operation = iterator.next();
			// Empty ids and the literal text "null" (in any case) are skipped here without
			// counting toward maxEntries.
			if (StringUtil.isNullOrEmpty(operation)) {
				continue;
			}
			if ("null".equalsIgnoreCase(operation)) {
				continue;
			}
			
			String htmlOperation = escapeHtml(operation);
			// escapeJs runs first and escapeHtml second because the browser decodes the onclick
			// attribute as HTML before running it as JavaScript.
			String jsOperation = escapeHtml(escapeJs(operation));
			
			String rootObj = null;
			Date selectedStartDate = null;
			Date selectedEndDate = null;
			
			boolean gotOutdated = false;
			
			// collect some common info from all ops
			opData = context.getAdapter().getOperation().getSortedOperationsByEntryPoint(operation);
			// Over the non-outdated operations this collects the first non-empty root object, the
			// earliest start date and the latest end date.
			for (Operation.OperationData curOp : opData) {
				
				// skip outdated ops
				if (curOp.status.equals(Status.OUTDATED.getValue()))
					continue;
				
				// set root object id
				if (StringUtil.isNullOrEmpty(rootObj) && !StringUtil.isNullOrEmpty(curOp.rootObject)) {
					rootObj = curOp.rootObject;
				}

				// start date
				if (selectedStartDate == null || (curOp.startDate != null && selectedStartDate.after(curOp.startDate)))
					selectedStartDate = curOp.startDate;

				// end date
				if (!gotOutdated && curOp.endDate != null) {
					if (selectedEndDate == null || curOp.endDate == null
							|| selectedEndDate.before(curOp.endDate)) {
						selectedEndDate = curOp.endDate;
					}
				} else {
					gotOutdated = true;
					selectedEndDate = null;
				}
				
				
			}
			
			out.println("<tr>");
			out.println("<td>" + getOperationTag(operation, operation) + "</td>");
			out.println("<td align='center'>");
			// The "+" link and the two nested tables below carry ids with the same escaped
			// entry-id suffix ('btn', 'onlytime', 'detail'), which is what toggleOpVisibility is
			// given.
			out.println("<a " + " href='#' id='btn" + htmlOperation + "' onclick=\"javascript: toggleOpVisibility('" + jsOperation + "'); return false;\">" + "+" + "</a>");
			out.println("</td>");
			out.println("<td >");
			out.println("<table class='table table-striped table-bordered table-condensed' id='onlytime" + htmlOperation + "'>");
			
			// head
			out.println("<tr><th class='col-xs-6'>Root object</th><th class='col-xs-3'>Start date</th><th class='col-xs-3'>End date</th></tr>");
			
			 String strRebStartDate = "";
			 String strRebEndDate = "";
			 String strRootObj = "";
			
			// rootObject
			if (!StringUtil.isNullOrEmpty(rootObj)) {
					// Only the first product returned for the root object id is used for the
					// label.
					Product.ProductData[] products = context.getAdapter().getProduct().get(new String[]{rootObj});
					if(products != null && products.length > 0 && products[0] != null){
						// Label format is "[v6ExternalID v6RevisionName][pdmPartID
						// pdmRevisionID]", with &nbsp; put in for missing parts.
						strRootObj = "["+filterNull(products[0].v6ExternalID) + " " + filterNull(products[0].v6RevisionName) + "]["+filterNull(products[0].pdmPartID) + " " + filterNull(products[0].pdmRevisionID)+ "]" ;
					}
			}
			if (selectedStartDate != null) {
				strRebStartDate = dateTimeInstance.format(selectedStartDate);
			}
			if (selectedEndDate != null) {
				strRebEndDate = dateTimeInstance.format(selectedEndDate);
			}
			// &nbsp; keeps the root object cell from collapsing when no product label was found.
			out.println("<tr><td>"+(StringUtil.isNullOrEmpty(strRootObj) ? "&nbsp;" : strRootObj)+"</td><td>"+strRebStartDate+"</td><td>"+strRebEndDate+"</td></tr>");
			
			out.println("</table>");
			
			// The detail table starts hidden with display:none, and only the "+" link's script can
			// show it.
			out.println("<table class='table table-striped table-bordered table-condensed' style='display:none' id='detail" + htmlOperation + "'>");
			//head
			out.println("<tr "+
					"><th class='col-xs-4'>Activity</th><th class='col-xs-2'>Status</th><th class='col-xs-3'>Start date</th><th class='col-xs-3'>End date</th></tr>");
			
			// Rows follow the order returned by getSortedOperationsByEntryPoint, again leaving out
			// outdated operations.
			for (Operation.OperationData curOp : opData) {
				
				// skip outdated ops
				if (curOp.status.equals(Status.OUTDATED.getValue()))
					continue;
				
				out.println("<tr>");
				{
					// Activity.valueOf and Status.valueOf map the stored numeric codes back to
					// their enum names.
					out.println("<td>" + Activity.valueOf(curOp.activity.intValue()).toString() + "</td><td>" + Status.valueOf(curOp.status.intValue()).toString() + "</td>");
				}
				
				out.println("<td>" + (curOp.startDate == null ? "" : dateTimeInstance.format(curOp.startDate)) + "</td>");
				out.println("<td>" + (curOp.endDate == null ? "" : dateTimeInstance.format(curOp.endDate)) + "</td>");
				out.println("</tr>");
			}
			out.println("</table>");
			
			out.println("</td>");
			out.println("</tr>");
			
			// limit the number of displayed entries to maxEntries
			// -1 means no limit
			nTableRows++;
			// The count is checked after the row is written, so maxEntries 2 stops after the third
			// row and 0 still writes one row.
			if(maxEntries >= 0 && nTableRows > maxEntries) break;
		}
		
		out.println("</table>");
	}
	
	/**
	 * Unlike the summary table, this collects the ids of all operations, outdated ones included,
	 * then looks up the same related object ids as both products and documents and writes one row
	 * per object found.
	 */
	protected void writeEntryPointContentTable(PrintWriter out, String entryPoint, TransactionContext context) {
		List<Long> opIds = new ArrayList<Long>();
		
		Operation.OperationData[] sortedOps = context.getAdapter().getOperation().getSortedOperationsByEntryPoint(entryPoint);
		
		// collect ids for related objects
		String rootObjectId = null;
		for (Operation.OperationData curOp : sortedOps) {
			if (curOp != null) {
				// List.contains keeps each operation id only once, so duplicates in the query
				// result do not repeat the related-object lookup.
				if (!opIds.contains(curOp.id)) {
					opIds.add(curOp.id);
				}
				
				// set root object id
				if (StringUtil.isNullOrEmpty(rootObjectId) && !StringUtil.isNullOrEmpty(curOp.rootObject)) {
					rootObjectId = curOp.rootObject;
				}
			}
		}
		
		// root object
		String rootObject = "";
		
		// rootObject
		if (!StringUtil.isNullOrEmpty(rootObjectId)) {
				Product.ProductData[] products = context.getAdapter().getProduct().get(new String[]{rootObjectId});
				if(products != null && products.length > 0 && products[0] != null){
					rootObject = "["+filterNull(products[0].v6ExternalID) + " " + filterNull(products[0].v6RevisionName) + "]["+filterNull(products[0].pdmPartID) + " " + filterNull(products[0].pdmRevisionID)+ "]" ;
				}
		}
		
		// When no root object is found, the heading ends with an empty label.
		out.println("<h3>Related objects for "+rootObject+"</h3>");
					
		// With no operations the empty array is still passed to the product and document lookups.
		String[] relatedObjects = new String[] {};
		if (opIds.size() > 0) {
			Long[] myIds = opIds.toArray(new Long[opIds.size()]);
			relatedObjects = context.getAdapter().getOperationRelated().getRelatedObjects(myIds);
		}
		Product.ProductData[] products = context.getAdapter().getProduct().get(relatedObjects);
		
		out.println("<table class='table table-striped table-bordered'>");
		out.println("<tr>");
		{
			// The three PDM header labels depend on systemType; the 3DX headers below are written
			// for every system type.
			if(systemType == ISystemImplementation.SystemType.TEAMCENTER){
				out.println("<th class='col-xs-2' >TC Type</th>");
				out.println("<th class='col-xs-3' >TC Name</th>");
				out.println("<th class='col-xs-1' >TC Revision</th>");
			}
			else if(systemType == ISystemImplementation.SystemType.ARAS){
				out.println("<th class='col-xs-2' >ARAS Type</th>");
				out.println("<th class='col-xs-3' >ARAS Name</th>");
				out.println("<th class='col-xs-1' >ARAS Revision</th>");
			} else if(systemType == ISystemImplementation.SystemType.CIMDB){
				out.println("<th class='col-xs-2' >CIMDB Type</th>");
				out.println("<th class='col-xs-3' >CIMDB Name</th>");
				out.println("<th class='col-xs-1' >CIMDB Revision</th>");
			}
			
			out.println("<th class='col-xs-2' >3DX Type</th>");
			out.println("<th class='col-xs-3' >3DX Name</th>");
			out.println("<th class='col-xs-1' >3DX Revision</th>");
		}
		out.println("</tr>");
		
		// fill rows for all the PRDs
		for (Product.ProductData data : products) {
			if (data != null) {
				out.println("<tr>");
				out.println("<td>" + filterNull(data.pdmType) + "</td>");
				out.println("<td>" + filterNull(data.pdmPartID) + "</td>");
				out.println("<td>" + filterNull(data.pdmRevisionID) + "</td>");
				
				out.println("<td>" + filterNull(data.v6Type) + "</td>");
				out.println("<td>" + filterNull(data.v6ExternalID) + "</td>");
				out.println("<td>" + filterNull(data.v6RevisionName) + "</td>");
				out.println("</tr>");
			}
		}
		
		// fill rows for all the DOKs
		for (Document.DocumentData data : context.getAdapter().getDocument().get(relatedObjects)) {
			if (data != null) {
				out.println("<tr>");
				out.println("<td>" + filterNull(data.pdmDocumentType) + "</td>");
				out.println("<td>" + filterNull(data.pdmDocumentName) + "</td>");
				// Documents have no revision column, so an empty value is written and filterNull
				// renders it as &nbsp;.
				out.println("<td>" + filterNull("") + "</td>");
				
				out.println("<td>" + filterNull(data.v6Type) + "</td>");
				out.println("<td>" + filterNull(data.v6ExternalID) + "</td>");
				out.println("<td>" + filterNull(data.v6RevisionName) + "</td>");
				out.println("</tr>");
			}
		}
		
		out.println("</table>");
	}
	
	// internal helper functions
	
	private String getOperationTag(String name, String content) {
		String htmlContent = escapeHtml(content);
		String jsContent = escapeHtml(escapeJs(content));
		return "<form id='" + htmlContent + "' action='./EntryPoint' method='POST'><input type='hidden' name='ep' value='" + htmlContent + "' />"
				+ "<a href='./EntryPoint' oncontextmenu=\"return false;\" onclick=\"document.getElementById('" + jsContent + "').submit(); return false;\">" + escapeHtml(name) + "</a>"
				+ "</form>";
	}
	
	/**
	 * Empty or null values turn into &nbsp; so that table cells keep their height; other values
	 * are HTML-escaped.
	 */
	private String filterNull(String aString) {
		if (StringUtil.isNullOrEmpty(aString)) {
			return "&nbsp;";
		} else {
			return escapeHtml(aString);
		}
	}
	
	private static String escapeHtml(String aString) {
		if (aString == null) {
			return null;
		}
		// "&" is replaced first so that the entities added by the later replacements are not
		// escaped again. Example: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return aString.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	static String escapeJs(String aString) {
		if (aString == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(aString.length());
		for (char c : aString.toCharArray()) {
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
