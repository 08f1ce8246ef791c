/*
 * Renders a page that shows a job's compare result as a jstree tree for a signed-in user. The pid
 * parameter selects a process record, and that record's job id leads both to the job record and to
 * compare-result.json in the job's persistent directory. The JSON is streamed unchanged into an
 * inline script as the tree's data. A change handler then copies the selected node's status and
 * inststatus into two text fields. Requests without a session user are sent to login before any
 * database work.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.jobs.JobInfoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Servlet implementation class CompareResultServlet
 */
public class CompareResultServlet 
	extends OperationServlet 
{
	private static final Logger LOG = LogManager.getLogger(CompareResultServlet.class);

    /**
     * @see HttpServlet#HttpServlet()
     */
    public CompareResultServlet() 
    {
        super();
    }
	
	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) 
	throws ServletException, IOException 
	{
		doGet(request, response);
	}
	
    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException 
    {
    	final String fcn = "CompareResultServlet.doGet";
    	Tasklogger.startFunction( fcn );
    	LOG.debug( "running CompareResultServlet" );
       	try
       	{
      		setResponseHeader( response );
      		final String sessionUser = getSessionUser( request );
    		// An empty or missing session user ends the request at redirectToLogin, and nothing
    		// below runs.
    		if ( StringUtil.isNullOrEmpty( sessionUser ) ) 
    		{
    			redirectToLogin( request, response );
    			return;
    		} // if
    		
    		// input parameters
    		final String pid = getParameter( request, "pid" ); //process id
    		
	    	// get the db
	    	ProcessInfo.ProcessData pdb = null;
	    	Job.JobData jdb = null;
	    	
			// The service transaction context is borrowed here and released in the finally block,
			// so it is given back even when a lookup throws.
			TransactionContext dbx = DBServiceConnection.getInstance().getServiceTransactionContext();
			try
			{
				//get process informations
				pdb		= dbx.getAdapter().getProcessInfo().get( new Long [] { Long.valueOf( pid ) } )[0];
				// The job is looked up by the jobId of the process just read, so the process
				// lookup must come first.
				jdb		= dbx.getAdapter().getJob().get( new String[] { pdb.jobId } )[0];
			}
			finally
			{
				if ( dbx != null )
				{
					DBServiceConnection.getInstance().releaseServiceTransactionContext();
				} // if
			}
			
			// compare result file of the job
		    final String persDir = JobInfoUtil.getPersistentDir( pdb.jobId );
        	final File jobInfoFile = new File( persDir, "compare-result.json" );

        	final String description = jdb.description;
			
			// html body
			response.setCharacterEncoding("UTF-8");
			PrintWriter writer 	= response.getWriter();
			writeHtmlStart( writer );
			
			// The array is empty, so writeHtmlHead adds no page-specific scripts.
			String [] scripts = { };
			writeHtmlHead(  writer, response.getCharacterEncoding(), "CompareResult" , scripts );
			
			writeBodyStart( writer );
			
			writeNavBar( writer, "CompareResult", sessionUser );
			writeContentStart( writer );
			
			writeXciHeader( writer, "Compare Result" );
			// The checks run in order: a missing pid is reported first, then a missing result
			// file, and only otherwise is the tree written.
			if ( pid == null )
			{
				writer.println( "pid parameter is missing" );
			}
			else if ( jobInfoFile.exists() == false ) 
			{
				writer.println( "info file [" + jobInfoFile.getAbsolutePath() + "] is missing" );
			}
			else
			{
				// read json file
				try
				{
					// The job description is HTML-escaped before it goes into the paragraph
					// markup.
					writer.println( "<p><b>Compare Result for " + escapeHtml( description ) + "</b></p>");
					writer.println("<div id='data-description' class='compare_result_description'>");
					writer.println("<div id='data' class='compare_result'></div>" + "<p id='data-description-status'>&nbsp;</p>"
							+ "<p id='data-description-inststatus'>&nbsp;</p></div>");
					// The script creates a single-selection jstree whose core.data is the raw file
					// content, so the file must hold JSON that is also a valid JavaScript
					// expression.
					writer.println("<script>" + "$('#data').jstree({"
							+ "\t'core' : {"
							+ "\t\t'multiple': false,"
							+ "\t\t'data' : ");
					// Json Tree
					try (FileInputStream fis = new FileInputStream(jobInfoFile)) {
						// IOUtils.copy decodes the file as UTF-8 and copies it to the response
						// writer through a buffer, and try-with-resources closes the stream.
						IOUtils.copy(fis, writer, Charset.forName("UTF-8"));
					}
					writer.println("\t}" + "});");
					// The status fields show &nbsp; for empty values and otherwise set the text
					// through .text(), so node values are not parsed as HTML.
					writer.println("$('#data').on('changed.jstree', function (e, data) {"
							+ "\tif(data.selected.length) {"
							+ "\t\tif (data.instance.get_node(data.selected[0]).original.status=='')"
							+ "\t\t\t$('#data-description-status').html('&nbsp;');"
							+ "\t\telse"
							+ "\t\t\t$('#data-description-status').text(data.instance.get_node(data.selected[0]).original.status);"
							+ "\t\tif (data.instance.get_node(data.selected[0]).original.inststatus =='')"
							+ "\t\t\t$('#data-description-inststatus').html('&nbsp;');"
							+ "\t\telse"
							+ "\t\t\t$('#data-description-inststatus').text(data.instance.get_node(data.selected[0]).original.inststatus);"
							+ "\t\t}"
							+ "\telse {"
							+ "\t\t$('#data-description-status').html('&nbsp;');"
							+ "\t\t$('#data-description-inststatus').html('&nbsp;');"
							+ "\t}"
							+ "});");

					writer.println("</script>");
					
				} catch (Exception e) {
					// A failure here is reported inside the page and logged, and the content end,
					// footer and closing tags below are still written.
					writer.println("Error while processing compare result request: " + e.getMessage());
					LOG.error(e.getMessage(), e);
				}
			}
			writeContentEnd( writer );
			writeFooter( writer );
			writeBodyEnd( writer );
			writeHtmlEnd( writer );
			
			writer.flush();
			writer.close();
    		response.setStatus( HttpServletResponse.SC_OK );
     	} // try
    	catch ( Throwable t )
    	{
    		LOG.error( "CompareResultServlet " + t.getMessage(), t );
            throw t;
    	}
    	finally
    	{
    		LOG.debug( "CompareResultServlet finished" );
    		Tasklogger.endFunction( fcn );
    	}
    	
   	}

    // escapes text for output inside html markup
    private static String escapeHtml( String text )
    {
    	if ( text == null )
    	{
    		return null;
    	}
    	// The builder starts at the input length, so each escaped character only makes it grow.
    	// For example, "a<b" becomes "a&lt;b".
    	StringBuilder sb = new StringBuilder( text.length() );
    	// Each character is handled on its own, so an existing entity such as &lt; is escaped
    	// again, to &amp;lt;.
    	for ( char c : text.toCharArray() )
    	{
    		switch ( c )
    		{
    			case '<': sb.append( "&lt;" ); break;
    			case '>': sb.append( "&gt;" ); break;
    			case '&': sb.append( "&amp;" ); break;
    			case '"': sb.append( "&quot;" ); break;
    			// Both kinds of quote are escaped, so the result also works inside quoted
    			// attribute values.
    			case '\'': sb.append( "&#39;" ); break;
    			default: sb.append( c );
    		}
    	}
    	return sb.toString();
    }
}
