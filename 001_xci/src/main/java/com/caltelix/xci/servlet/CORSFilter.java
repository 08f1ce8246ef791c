/*
 * Servlet filter that adds configurable CORS headers to responses and answers preflight requests
 * itself. init reads the three header values from filter init parameters, falling back to * for
 * origin and headers and to POST for methods. doFilter adds them to each HTTP response before
 * deciding whether to pass the request on. OPTIONS requests end in the filter with status 202, and
 * all other requests continue down the chain.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.logging.LoggerConfig;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CORSFilter implements Filter {

	private static final Logger LOG = LogManager.getLogger(CORSFilter.class);
	
	static {
		LoggerConfig.getConfiguredLoggerConfig();
	}
	
	/**
	 * These are set in init and read on every request; they stay null if init received no
	 * FilterConfig.
	 */
	private String configAccessControlAllowOrigin;
	private String configAccessControlAllowMethods;
	private String configAccessControlAllowHeaders;
	

	public CORSFilter() {
		LOG.debug("CORSFilter.CORSFilter");		
	}


	public void destroy() {
		LOG.debug("CORSFilter.destroy");		
	}


	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		LOG.debug("CORSFilter.doFilter");		
	        // The headers are added before the chain runs, so they are present on OPTIONS replies
	        // and on whatever the servlet later writes.
	        if (servletResponse instanceof HttpServletResponse) {
	        	((HttpServletResponse)servletResponse).addHeader("Access-Control-Allow-Origin", this.configAccessControlAllowOrigin);
	        	((HttpServletResponse)servletResponse).addHeader("Access-Control-Allow-Methods", this.configAccessControlAllowMethods);
	        	((HttpServletResponse)servletResponse).addHeader("Access-Control-Allow-Headers", this.configAccessControlAllowHeaders);
	        } else {
	        	LOG.error("servletResponse is not instanceof HttpServletResponse");		
	        }
			if (servletRequest instanceof HttpServletRequest) {
				HttpServletRequest request = (HttpServletRequest)servletRequest;
				// answer preflight requests directly
				if (request.getMethod().equals("OPTIONS")) {
					((HttpServletResponse)servletResponse).setStatus(HttpServletResponse.SC_ACCEPTED);
					return;
				}

			} else {
				LOG.error("servletRequest is not instanceof HttpServletRequest");		
			}

			// A non-HTTP request is logged above but still passed on.
			filterChain.doFilter(servletRequest, servletResponse);
	}


	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		LOG.debug("CORSFilter.init");		
		if (filterConfig != null) {
			this.configAccessControlAllowOrigin = filterConfig.getInitParameter("access.control.allow.origin");
			// Example: with no access.control.allow.origin parameter configured, every response
			// carries Access-Control-Allow-Origin: *.
			if (this.configAccessControlAllowOrigin == null) {
				this.configAccessControlAllowOrigin = "*";
			}
			LOG.debug("Access-Control-Allow-Origin [" + this.configAccessControlAllowOrigin + "]");
			
			this.configAccessControlAllowMethods = filterConfig.getInitParameter("access.control.allow.methods");
			if (this.configAccessControlAllowMethods == null) {
				this.configAccessControlAllowMethods = "POST";
			}
			LOG.debug("Access-Control-Allow-Methods [" + this.configAccessControlAllowMethods + "]");

			this.configAccessControlAllowHeaders = filterConfig.getInitParameter("access.control.allow.headers");
			if (this.configAccessControlAllowHeaders == null) {
				this.configAccessControlAllowHeaders = "*"; 
			}
			LOG.debug("Access-Control-Allow-Headers [" + this.configAccessControlAllowHeaders + "]");
		}

	}

}
