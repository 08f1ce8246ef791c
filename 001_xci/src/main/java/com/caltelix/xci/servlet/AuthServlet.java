/*
 * Serves the admin login page and signs in the single admin account once a server and job license
 * check has passed. Each request first gets its session timeout from the web settings. It then
 * meets three gates in order: the cached license result, an already accepted session id, and the
 * submitted password compared with the stored admin password, which is decrypted unless marked
 * plaintext. Failing the license gate renders an error page, and failing the password gate renders
 * the sign-in form. Success gives the session a new id, registers it with the user name and
 * redirects onward.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.licman.LicenseMonitor;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.XciWeb;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Servlet implementation class AuthServlet
 */
public class AuthServlet 	
       extends XCIServlet 
{
	private static final long serialVersionUID = -3148984890119045312L;
	private static final Logger LOG = LogManager.getLogger(AuthServlet.class);
    
	/**
	 * The license result is kept in static fields shared by every instance and request;
	 * checkLicense fills them on its first call and later requests reuse them.
	 */
	static private boolean bLicenseOk = false;
	static private boolean bLicenseChecked = false;
	/**
	 * Holds the joined error texts of both license checks; it stays empty when the licenses are
	 * valid.
	 */
	static private String licenseFailMessage = "";
	
    /**
     * @see HttpServlet#HttpServlet()
     */
    public AuthServlet() 
    {
        super();
    }
    
	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) 
	throws ServletException, IOException 
	{
		// POST is handled exactly like GET, so the sign-in form, which posts back to this same URL
		// without an action, reaches the password check below.
		doGet(request, response);
	}
	
    /**
     * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException 
    {
    	// fcn names the Tasklogger scope opened here and closed in the finally block.
    	final String fcn = "AuthServlet.doGet";
    	Tasklogger.startFunction( fcn );
    	LOG.debug( "running AuthServlet" );
    	
    	try
    	{
    		// The user name is fixed rather than read from the request; only the password comes
    		// from the client.
    		final String sUserParam = "xci-admin";
    		final String sPassParam = getParameter(request, "password");
    		// getSession() creates a session when none exists, so session is non-null and has an
    		// id for the checks below.
    		HttpSession session = request.getSession();
    		String sid = null;
    		setResponseHeader( response );
    		
    		XciWeb xciWeb = Settings.admin().getXciWeb();
			// The timeout applies to every session that reaches this servlet, including sessions
			// that never log in.
			session.setMaxInactiveInterval( xciWeb.getSessionTimeout() );
			
			// check license
			checkLicense();
			
			// Without a valid license nothing else runs: no session check and no password check,
			// only a page that shows licenseFailMessage.
			if ( bLicenseOk == false )
			{
	    		response.setCharacterEncoding("UTF-8");
	    		PrintWriter writer = response.getWriter();
	    		
	    		// html body
	    		writeHtmlStart( writer );
	    		writeHtmlHead( writer, response.getCharacterEncoding(), "Info", null );
	    		writeBodyStart( writer, "style=' background-color: #eee;'" );
	    		writer.println( "<div class='container'>" );
	    		writer.println( "<hr>" );
	    		writer.println( "<div class='row'>" );
	    		writer.println( "<div class='span12 text-center'>" );
	    		writer.println( "<img alt='XCI' src='./images/xci_logo200x200.png'>" );
	    		writer.println( "</div>" );
	    		writer.println( "</div>" );
	    		writer.println( "<h1 class='alert alert-danger text-center'>Could not allocate a usable XCI license!</h1>" );
	    		writer.println( "<h2 class='alert alert-danger text-center'>" + licenseFailMessage + "</h2>" );
	    		writer.println( "</div>" );
	    		writeBodyEnd( writer );
	    		writeHtmlEnd( writer );

	    		writer.flush();
	    		writer.close();
	    		response.setStatus( HttpServletResponse.SC_OK );
	    		return;
			}
			
			// valid session available
        	sid = session.getId();
        	LOG.debug( "user: " + sUserParam );
        	LOG.debug( "Session ID: " + sid );	
			// When isSessionIdValid accepts the current id, the caller counts as logged in and
			// goes to the Info page without entering a password.
			if ( ( sid != null ) && isSessionIdValid( sid ) )
			{
        		response.sendRedirect( "./Info" );
        		return; //already logged in
			} // if
        	
        	// check user and password
        	Boolean rightUser = false;
        	Boolean rightPass = false;
        	String sRealPass = "";
        	
        	// check login
        	boolean isValidLogin = false;
        	if ( xciWeb != null )
        	{
        		// The admin password comes from the same web settings object that supplied the
        		// session timeout.
        		XciWeb.AdminPassword xmlEncryptionPass = xciWeb.getAdminPassword();
    			sRealPass = xmlEncryptionPass.getContent();
    			
    			// A stored password that is not flagged plaintext is decrypted with DESede, using
    			// the key file passwordKey in the home directory.
    			if ( xmlEncryptionPass.isPlaintext() == false )
    			{
    				try 
        			{
        				Encryptor encryptor = new Encryptor();
        				encryptor.setAlgo("DESede");
        				encryptor.setDecryptionKeyFile(	FileUtil.makePath( Settings.getHomeDirectory(), "passwordKey" ) );
        				sRealPass = encryptor.dencrypt( sRealPass );
        			} 
        			catch ( Exception e ) 
        			{
        				LOG.error( "decryption error", e );
        				// Null here makes the check below fail, so a decryption error ends on the
        				// sign-in form rather than on an exception page.
        				sRealPass = null;
        			} // catch
    			} // if
        	} // if
        	
    		// A missing password parameter, as on a first visit, fails this test and leaves
    		// rightPass false.
    		if ( ( sUserParam.equals("xci-admin") ) && ( sPassParam != null ) && ( sRealPass != null ) )
    		{  
    			rightUser = true;
    			rightPass = sPassParam.equals( sRealPass );
    		} // if
        	
        	// Example: a submitted password secret against a stored value secret gives true and
        	// true, so login proceeds; secret against Secret fails because equals is case
        	// sensitive.
        	isValidLogin = (rightUser && rightPass );
        	
    		if ( isValidLogin == false )
    		{
    			//wrong password
    			response.setCharacterEncoding("UTF-8");
    			PrintWriter writer 	= response.getWriter();

    			writeHtmlStart( writer );
    			writeHtmlHead(  writer, response.getCharacterEncoding(), "Info" , null );
    			writeBodyStart( writer, "style=' background-color: #eee;'" );

    			String headerString = "<h1 class='form-signin-heading text-center'>Please sign in</h1>";
    			// The heading names the integration for the current systemType; any other type
    			// keeps the generic Please sign in heading.
    			if ( systemType == ISystemImplementation.SystemType.TEAMCENTER )
    			{
    				headerString = "<h1 class='form-signin-heading text-center'><strong>TCI</strong> &middot; 3DEXPERIENCE Teamcenter Integration</h1>";
    			}
    			else if ( systemType == ISystemImplementation.SystemType.ARAS )
    			{
    				headerString = "<h1 class='form-signin-heading text-center'><strong>ACI</strong> &middot; 3DEXPERIENCE Aras Integration</h1>";
    			}
    			else if ( systemType == ISystemImplementation.SystemType.CIMDB )
    			{
    				headerString = "<h1 class='form-signin-heading text-center'><strong>CCI</strong> &middot; 3DEXPERIENCE CIMDB Integration</h1>";
    			}
    			writer.println( "<div class='container'>" );
    			writer.println( "<hr>" );
    			writer.println( "<div class='row'>" );
    			writer.println( "<div class='span12 text-center'>" );
    			writer.println( "<img alt='XCI' src='./images/xci_logo200x200.png'>" );
    			writer.println( "</div>" );
    			writer.println( "</div>" );
    			writer.println( headerString );
    			writer.println( "<form class='form-signin' method='POST'>" );
    			
    			// sUserParam is a constant, so this alert appears whenever getParameter returned a
    			// password, and not on a first visit without one.
    			if ( ( sUserParam != null ) && ( sPassParam != null ) )
    			{
    				writer.println( "<div class='alert alert-danger'>The login was not successful, please try again.</div>" );
    			}
    			
    			writer.println( "<label for='password' class='sr-only'>Passwort</label>" );
    			writer.println( "<input type='password' id='password' name='password' class='form-control' placeholder='Password' autofocus>" );
    			writer.println( "<input type='hidden' name='buttonpressed' value='true' />" );
    			writer.println( "<button class='btn btn-lg btn-primary btn-block' type='submit'>Login</button>" );
    			writer.println( "</form>" );
    			writer.println( "</div>" );
    			writeBodyEnd( writer );
    			writeHtmlEnd( writer );

    			writer.flush();
    			writer.close();
    			response.setStatus( HttpServletResponse.SC_OK );
    			return;
    		} // if
    		
    		// create a valid session
    		sid = request.changeSessionId();
    		addSessionId( sid, sUserParam );
    		// Stores the fixed admin name on the session for later requests to read.
    		session.setAttribute( "username", sUserParam );
    		
			// redirect to original destination
			redirectToNextPage( session, response );
    	}
    	catch ( Throwable t )
    	{
    		LOG.error( "AuthServlet " + t.getMessage(), t );
    		// The Throwable is rethrown after logging so the container still handles the failure;
    		// the finally block runs either way.
    		throw t;
    	}
    	finally
    	{
    		LOG.debug( "AuthServlet finished" );
    		Tasklogger.endFunction( fcn );
    	}
    }	
    
    /**
     * Queries LicenseMonitor only while bLicenseChecked is false; because the flag is set even
     * after a failed check, the first result, good or bad, serves every later request until the
     * class is reloaded.
     */
    private static void checkLicense()
    {
    	if ( bLicenseChecked == false )
    	{
	    	LicenseMonitor licMon = LicenseMonitor.get();
	    	
	    	// Both the server license and the job licenses must be valid; the && skips the job
	    	// check when the server check fails.
	    	bLicenseOk = licMon.isServerLicenseValid() && licMon.isJobLicensesValid();

	    	if ( bLicenseOk == false )
	    	{
	    		// String.join puts a single space between the server message and the job message.
	    		licenseFailMessage = String.join( " ", licMon.getLastErrorServerLicenseCheck(), licMon.getLastErrorJobLicenseCheck() );
	    	} // if
    	} // if
    	bLicenseChecked = true;
    }
}
