package com.caltelix.xci.xmlservlet;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base for servlets that take XML POST bodies. Subclasses fill the response document in doXmlPost,
 * and this class checks the content type, serializes the document and turns exceptions into an XCI
 * Error body.
 */
public abstract class XmlServlet extends HttpServlet {

    private static final long serialVersionUID = 8118296711417527723L;

    private static final Logger LOG = LogManager.getLogger(XmlServlet.class);

    private static final String UTF8 = "UTF-8";

    /**
     * handle the actual logic of the servlet
     *
     * @param req   request
     * @param resp  response
     * @throws ServletException servlet exception
     * @throws IOException exception
     * @throws XmlServletException servlet exception
     */
    public abstract void doXmlPost(final XmlServletRequestWrapper req, final XmlServletResponseWrapper resp)
            throws ServletException, IOException, XmlServletException;

    /*
     * (non-Javadoc)
     *
     * @see
     * javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest
     * , javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // The identity hash of a fresh object gives a short id that pairs the begin and end log
        // lines. It is not guaranteed to be unique.
        final String tmpRequestId = Integer.toHexString(System.identityHashCode(new Object()));

        if (LOG.isDebugEnabled()) {
            LOG.debug("xml post request begin '" + tmpRequestId + "'");
        }

        try {
            resp.setCharacterEncoding(UTF8);
            XmlServletRequestWrapper request = new XmlServletRequestWrapper(req);
            XmlServletResponseWrapper response = new XmlServletResponseWrapper(resp);

            // validate content type
            String contentType = req.getContentType();
            // The header is split on ';' and each part is compared exactly and case-sensitively.
            // "application/xml;charset=UTF-8" passes, while "text/xml" or "Application/XML" gets a
            // 400.
            if (StringUtil.isNullOrEmpty(contentType) ||
                    !Arrays.asList(contentType.split(";")).contains("application/xml")) {
                final String warningMessage = "not supported content type '" + contentType + "'";
                LOG.warn(warningMessage);
                throw new XmlServletException(HttpServletResponse.SC_BAD_REQUEST,
                        Message.CERR_400_BAD_REQUEST.getCode(), Message.CERR_400_BAD_REQUEST.getText() + " - " + warningMessage);
            }

            // dom xml
            doPost(request, response, tmpRequestId);
        } catch (XmlServletException ex) {
            // log at warn - will be handled by user
            LOG.warn(ex.getMessage(), ex);
            // build error text
            resp.reset();
            // reset() discards buffered output so the error body replaces any partial response.
            // Per the servlet API it throws IllegalStateException once the response is committed.
            resp.getWriter().append(
                    "<XCI>" //
                            + "<Error code=\"" + ex.getCode() + "\">" + escapeXml(ex.getText()) + "</Error>" //
                            + "</XCI>");
            // set proper status
            resp.setStatus(ex.getStatus());
            return;
        } catch (Throwable ex) {
            // log at warn - will not be handled by user
            LOG.warn(ex.getMessage(), ex);
            // build error text
            resp.reset();
            // Other throwables get a fixed 500 text, so their details appear only in the log.
            Message message = Message.CERR_500_SERVER_ERROR;
            resp.getWriter().append(
                    "<XCI>" //
                            + "<Error code=\"" + message.getCode() + "\">" + message.getText() + "</Error>" //
                            + "</XCI>");
            // set proper status
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        } finally {
            if (LOG.isDebugEnabled()) {
                LOG.debug("xml post request ended '" + tmpRequestId + "'");
            }
        }
    }

    /**
     * escape text for use as xml element content
     *
     * @param text the text
     * @return the escaped text
     */
    private static String escapeXml(final String text) {
        // Null passes through, and string concatenation then writes "null".
        if (text == null) {
            return null;
        }
        // The & must be replaced first, or the entities produced by the later replacements would
        // be escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * do the xml post requests
     *
     * @param request       the request wrapper
     * @param response      the response wrapper
     * @param requestId     id used in log messages
     * @throws IOException                exception
     * @throws ServletException           servlet exception
     * @throws XmlServletException        exception
     */
    private void doPost(final XmlServletRequestWrapper request, final XmlServletResponseWrapper response, final String requestId)
            throws IOException, ServletException, XmlServletException {
        // log input request
        if (LOG.isTraceEnabled()) {
            // Reading the whole body for the trace works only because the request wrapper buffers
            // it, so doXmlPost can still read it afterwards.
            String characterEncoding = request.getCharacterEncoding();
            if (characterEncoding == null) {
                characterEncoding = UTF8;
                request.setCharacterEncoding(characterEncoding);
            }
            final String content = IOUtils.toString(request.getInputStream(), characterEncoding);
            LOG.trace("request content '" + requestId + "' (" //
                            + (content == null ? null : content.length()) + "):\n" //
                            + (content) //
            );
        }

        // do the actual post request
        doXmlPost(request, response);

        // write response to output stream
        if (XmlUtil.writeXmlToStream(response.getDocument(), response.getOutputStream(), UTF8)) {
            // The status follows whether the document could be written to the stream.
            response.setStatus(HttpServletResponse.SC_OK);
        } else {
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        // log output response
        if (LOG.isTraceEnabled()) {
            // Available because the response wrapper keeps an in-memory copy of every byte
            // written.
            final String outputStreamAsString = response.getOutputStreamAsString();
            LOG.trace("response content '" + requestId + "' (" //
                            + (outputStreamAsString == null ? null : outputStreamAsString.length()) + "):\n" //
                            + (outputStreamAsString) //
            );
        }
    }
}
