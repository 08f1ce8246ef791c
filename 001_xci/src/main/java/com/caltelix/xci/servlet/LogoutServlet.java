/*
 * Ends a user's session and sends the browser to the Auth page. doGet removes the session id
 * through XCIServlet's removeSessionId, clears the username attribute, invalidates the session and
 * redirects. Both GET and POST take this path.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.Tasklogger;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Servlet implementation class LogoutServlet
 */

public class LogoutServlet extends XCIServlet {
	
	private static final long serialVersionUID = -3148984890119045312L;
	
	private static final Logger LOG = LogManager.getLogger(LogoutServlet.class);

	/**
	 * Default constructor.
	 */
	public LogoutServlet() {
		super();
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		final String methodName = "LogoutServlet.doGet";
		Tasklogger.startFunction(methodName);
		
		LOG.debug("running LogoutServlet");

		try {
			setResponseHeader(response);
			
			// getSession creates a session if none exists, so a request without one still runs the
			// steps below on a new, empty session.
			HttpSession session = request.getSession();
			String sessionId = session.getId();
			// only a hash of the session id is logged, the id itself grants access to the session
			LOG.debug("Session ID: " + Integer.toHexString(sessionId.hashCode()));
			removeSessionId(sessionId);
			// removeAttribute must come before invalidate, because HttpSession attribute methods
			// throw IllegalStateException on an invalidated session.
			session.removeAttribute("username");
			session.invalidate();
			
			// The redirect target is relative to the current request path.
			response.sendRedirect("./Auth");
			
		} catch(Throwable t) {
			LOG.error("LogoutServlet " + t.getMessage(), t);
			throw(t);
		} finally {
			LOG.debug("LogoutServlet finished");
			Tasklogger.endFunction(methodName);
		}
	}
}
