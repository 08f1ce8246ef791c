/*
 * Buffers the request body in memory the first time it is read, so that it can be read again. Each
 * call to getInputStream or getReader gets a fresh stream over the same bytes. This lets the body
 * be logged and still be parsed by later processing.
 */
package com.caltelix.xci.xmlservlet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;

public class XmlServletRequestWrapper extends HttpServletRequestWrapper {

    private final HttpServletRequest request;
    /**
     * Stays null until the first getInputStream or getReader call. After that it holds the whole
     * body and is never refilled.
     */
    private byte[] rawData;

    public XmlServletRequestWrapper(final HttpServletRequest request) {
        super(request);
        this.request = request;
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        read();
        return new ResetServletInputStream(new ByteArrayInputStream(rawData));
    }

    @Override
    public BufferedReader getReader() throws IOException {
        read();
        final String encoding = request.getCharacterEncoding();
        // Decodes with the request's character encoding, falling back to the platform default
        // charset when none is set.
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(rawData),
                encoding != null ? encoding : Charset.defaultCharset().name()));
    }

    private void read() throws IOException {
        if (rawData == null) {
            // The body is read through the underlying reader and encoded back to bytes with the
            // request's character encoding. Both accessors then serve from this same array.
            rawData = IOUtils.toByteArray(request.getReader(), request.getCharacterEncoding());
        }
    }

    /**
     * A plain blocking stream over the buffered bytes; setReadListener ignores its listener.
     */
    private static class ResetServletInputStream extends ServletInputStream {

        private final InputStream stream;

        public ResetServletInputStream(final InputStream stream) {
            this.stream = stream;
        }

        @Override
        public int read() throws IOException {
            return stream.read();
        }

        @Override
        public boolean isFinished() {
            return false;
        }

        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public void setReadListener(ReadListener listener) {
            // do nothing
        }

    }
}
