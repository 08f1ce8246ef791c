package com.caltelix.xci.xmlservlet;

import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.customization.ICustomization;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The servlet class.
 */
public class RequestServlet extends XmlServlet {

  private static final long serialVersionUID = -4677558252291465232L;

  private static final Logger LOG = LogManager.getLogger(RequestServlet.class);

  private static final String HANDLER_DEF_FILENAME = "RequestServletHandlers.properties";

  /**
   * The method loads the request handler definitions.
   *
   * @return the configuration mapping request names to handler class names
   */
  private Properties getHandlerConfiguration() throws IOException {
    final Properties properties = new Properties();
    // The file is read from the classpath next to this class on every call, so edits to it take
    // effect without a restart; a missing file makes load throw.
    try (InputStream in = RequestServlet.class.getResourceAsStream(HANDLER_DEF_FILENAME)) {
      properties.load(in);
    }
    return properties;
  }

  /**
   * The method returns a configured instance of the handler class for a given request or null if no handler is configured.
   *
   * @param requestName
   *          the name of the request
   * @return the configured request handler or null if none is configured
   */
  private IXmlServletRequestHandler getConfiguredHandler(final String requestName) {
    try {
      final Properties properties = getHandlerConfiguration();
      final Customization customization = Customization.get();
      final Object className = properties.get(requestName);
      if (className == null) {
        return null;
      }
      // The handler is created per call, so handlers keep no state between requests.
      final ICustomization instance = customization.getCustInstance(customization.getClassForName((String) className));
      // instanceof also rejects a null instance, which is then logged as incompatible.
      if (!(instance instanceof IXmlServletRequestHandler)) {
        LOG.warn("incompatible '" + requestName + "' request handler defined '" + instance + "'");
        return null;
      }
      return (IXmlServletRequestHandler) instance;
    } catch (final IOException e) {
      LOG.warn("could not read handlers definition", e);
      return null;
    } catch (final ClassCastException e) {
      LOG.warn("incompatible handler class", e);
      return null;
    } catch (final ClassNotFoundException e) {
      LOG.warn("could not find defined handler class", e);
      return null;
    }
  }

  /**
   * The method produces the dynamic information servlet Html page output for GET requests.
   *
   * @param request  the HttpServletRequest object that contains the request the client has made of the servlet
   * @param response the HttpServletResponse object that contains the response the servlet sends to the client
   * @throws ServletException if the GET request cannot be handled
   * @throws IOException      if an input or output error is detected when the servlet handles the GET request
   */
  @Override
  protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
    final boolean test = request.getParameter("test") != null;
    final PrintWriter out = response.getWriter();
    out.print("<html>");
    out.print("<head>");
    out.print("<title>XCI - Request Info</title>");
    out.print("<link rel=\"stylesheet\" type=\"text/css\" href=\"styles/default_style.css\"/>");
    out.print("<link rel=\"icon\" type=\"image/png\" href=\"images/xci_logo_16.png\"/>");
    out.print("</head>");
    out.println("<body>");
    out.print("<h1 class=\"center\">XCI - CATIA 3DEXPERIENCE PDM Integration</h1>");
    out.println("<p class=\"center\">&copy; 2022 Example Vendor</p>");
    out.println("<hr noshade size=\"3\">");
    out.println("<table cellpadding=\"5\">");
    out.print("<tr><th>Request</th><th>Handler</th>");
    if (test) {
      out.print("<th>Test</th>");
    }
    out.println("</tr>");
    try {
      final Properties handlersConfiguration = getHandlerConfiguration();
      // Sorted so the info page lists requests in a stable order.
      final String[] requestNames = handlersConfiguration.stringPropertyNames().toArray(new String[handlersConfiguration.size()]);
      Arrays.sort(requestNames);
      for (final String requestName : requestNames) {
        out.print("<tr><td>" + requestName + "</td><td>" + handlersConfiguration.get(requestName) + "</td>");
        if (test) {
          // With the test parameter each row loads the configuration and builds the handler again,
          // so NOK shows any load failure.
          if (getConfiguredHandler(requestName) != null) {
            out.print("<td bgcolor=\"#00FF00\">OK</td>");
          } else {
            out.print("<td bgcolor=\"#FF0000\">NOK</td>");
          }
        }
        out.println("</tr>");
      }
    } catch (final Exception e) {
      LOG.warn(e.getMessage(), e);
    }
    out.println("</table>");
    out.println("<hr noshade size=\"3\">");
    out.print("</body>");
    out.println("</html>");
    out.flush();
    out.close();
    // Set after the writer has been flushed and closed, so the response is already committed.
    response.setStatus(200);
  }

  /**
   * The method handles a POST XML request by passing each contained request to its configured handler.
   *
   * @param request  the wrapped request the client has made of the servlet
   * @param response the wrapped response the servlet sends to the client
   * @throws IOException        if an input or output error is detected when the servlet handles the POST request
   * @throws ServletException   if the POST xml request cannot be handled
   * @throws XmlServletException if the request cannot be read or contains no request
   */
  @Override
  public void doXmlPost(final XmlServletRequestWrapper request, final XmlServletResponseWrapper response) throws IOException, ServletException, XmlServletException {
    List<Request> requests = null;
    try {
      // Parse errors leave requests null and are reported as a 400 below; IOException propagates
      // instead.
      requests = Request.createRequests(XmlUtil.readXmlDocument(new InputSource(request.getInputStream())), response.getDocument());
    } catch (ParserConfigurationException | SAXException e) {
      LOG.warn("POST request read error - " + e.getMessage(), e);
    }
    if (requests == null) {
      throw new XmlServletException(Message.CERR_400_BAD_REQUEST);
    }
    if (!requests.isEmpty()) {
      for (int r = 0; r < requests.size(); r++) {
        final Request Request = requests.get(r);
        final String requestName = Request.getName();
        final String requestId = Request.getId();
        // get configured handler class
        final IXmlServletRequestHandler xmlServletHandler = getConfiguredHandler(requestName);
        if (xmlServletHandler != null) {
          if (LOG.isDebugEnabled()) {
            LOG.debug("including internal '" + requestId + "' '" + requestName + "'");
          }
          // call the handler and handle sub element set or errors in in the request response elements
          xmlServletHandler.handle(Request);
          if (LOG.isTraceEnabled()) {
            LOG.trace("included internal '" + requestId + "' '" + requestName + "'");
          }
        } else {
          LOG.info("can not include '" + requestId + "' '" + requestName + "'");
          // An unknown request name does not fail the whole POST; it only adds error 1000 to its
          // own response.
          Request.getResponse().addError(Message.ERR_01000_METHOD_NOT_AVAILABLE);
        }
      }
    } else {
      // A well-formed document with no Request element carrying name and id gets code 406.
      throw new XmlServletException(Message.CERR_406_NO_REQUEST);
    }
  }
}
