/*
 * Wraps a servlet response so that everything written through its output stream or writer goes
 * both to the real response stream and to an in-memory copy. getOutputStreamAsString can decode
 * that copy afterwards, for example for logging. The wrapper also carries the DOM document that
 * request handling fills in as the response body. The real stream is fetched in the constructor,
 * and getWriter hands out one shared writer created on first use.
 */
package com.caltelix.xci.xmlservlet;

import com.caltelix.xci.commons.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

public class XmlServletResponseWrapper extends HttpServletResponseWrapper {
    private static final Logger logger = LogManager.getLogger(XmlServletResponseWrapper.class);
    private final HttpServletResponse response;
    private ServletOutputStream outputStream;
    private PrintWriter writer;
    /**
     * Holds an in-memory copy of every byte written through either path. It grows with the
     * response and is never cleared.
     */
    private final ByteArrayOutputStream stream = new ByteArrayOutputStream();
    private Document respDoc;

    /**
     * Flushes the writer first so that text it still buffers reaches the copy. It then decodes the
     * copy with the response's character encoding and returns null if that encoding is
     * unsupported.
     */
    public String getOutputStreamAsString() {
        if (this.writer != null) {
            this.writer.flush();
        }
        try {
            return new String(this.stream.toByteArray(), this.response.getCharacterEncoding());
        } catch (UnsupportedEncodingException ex) {
            logger.debug("unsupported encoding when creating string", ex);
            return null;
        }
    }

    /**
     * Starts with a new empty document from XmlUtil.
     */
    public XmlServletResponseWrapper(HttpServletResponse response) throws ParserConfigurationException, IOException {
        this(response, XmlUtil.getNewDocument());
    }

    public XmlServletResponseWrapper(HttpServletResponse response, Document doc) throws IOException {
        super(response);
        respDoc = doc;
        this.response = response;
        this.outputStream = response.getOutputStream();
    }

    public Document getDocument() {
        return this.respDoc;
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        // Each call returns a new tee stream, but all of them write to the same real stream and
        // the same copy.
        return new ResetServletOutputStream();
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        if (this.writer == null) {
            // The writer fixes the response's character encoding when it is created. That encoding
            // has to be set before the first getWriter call, because later changes do not affect
            // this writer.
            this.writer = new PrintWriter(new OutputStreamWriter(new ResetServletOutputStream(), this.response.getCharacterEncoding()));
        }
        return this.writer;
    }

    @Override
    public void flushBuffer() throws IOException {
        // Pushes text still buffered in the writer into both streams before the underlying
        // response is flushed.
        if (this.writer != null) {
            this.writer.flush();
        }
        super.flushBuffer();
    }

    private class ResetServletOutputStream extends ServletOutputStream {

        @Override
        public void write(int b) throws IOException {
            // Each byte goes to the real response stream and then to the in-memory copy.
            outputStream.write(b);
            stream.write(b);
        }

        @Override
        public void flush() throws IOException {
            outputStream.flush();
            stream.flush();
        }

        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public void setWriteListener(WriteListener writeListener) {
            // do nothing
        }

    }
}
