/*
 * Sends HTTP POST calls to an address built by joining a base URL and a method path, and turns the
 * outcome into a boolean, a text buffer, a downloaded file or an XciException. Each request method
 * opens its own HttpURLConnection and reads the status code after connect. It disconnects in a
 * finally block. Status 200 and 202 are the only codes treated as non-errors, and each method
 * returns something different for each of the two. An XciException raised inside is rethrown as
 * is, while any other Exception is logged and wrapped in an XciException. Two further helpers
 * convert Serializable objects to and from URL-safe Base64 text.
 */
package com.caltelix.xci.commons;

import com.caltelix.xci.exceptions.XciException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class HttpUtil {

    private static final Logger LOG = LogManager.getLogger(HttpUtil.class);

    /**
     * Posts the JSON body and reports 200 as true and 202 as false. Any other code becomes an
     * XciException whose message carries the code and whatever getInfoFromResultStream extracts
     * from the error body.
     */
    public static boolean doPostJsonRequest(final String serverUrl, final String serverMethod, final JSONObject jsonBody) throws XciException {

        try {
            // No separator is inserted, so one side must supply the slash: a base ending in
            // "/api/" plus "run" gives ".../api/run".
            final URL url = new URL(serverUrl + serverMethod);
            final HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoInput(true);
            con.setDoOutput(true);

            con.setRequestProperty("Content-type", "application/json; charset=utf-8");
            try(final OutputStream os = con.getOutputStream()) {
                // The body is encoded as UTF-8 to match the charset announced in the Content-type
                // header.
                final byte[] input = jsonBody.toString().getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
                os.flush();
            }

            con.connect();
            try {
                final int responseCode = con.getResponseCode();
                if (responseCode == 200) {
                    return true;
                }
                if (responseCode != 202) {
                    // getErrorStream can return null when the server sent no error body, and
                    // getInfoFromResultStream substitutes a fixed message in that case.
                    throw new XciException("(Return code: " + responseCode + "): " +
                            getInfoFromResultStream(con.getErrorStream()));
                }
                return false;

            } finally {
                con.disconnect();
            }
        } catch (final XciException ex) {
            throw ex;

        } catch (final Exception ex) {
            LOG.atError().withThrowable(ex).log("doPostJsonRequest failed: {}", ex.getMessage());
            throw new XciException(ex.getMessage(), ex);
        }
    }

    /**
     * Reads the whole stream with the platform default charset, adding "\n" after each line, then
     * keeps only the XCIResponse payload. A null stream and a body without that element both yield
     * the same fixed fallback text.
     */
    private static String getInfoFromResultStream(final InputStream response) throws IOException {
        if (response == null) {
            return "No detailed error message received!";
        }

        final StringBuilder result = new StringBuilder();
        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(response))) {
            String line = null;
            while ((line = reader.readLine()) != null) {
                result.append(line).append("\n");
            }
        }
        String extractedResult = getExtractedResult(result);
        if (extractedResult.isEmpty()) {
            extractedResult = "No detailed error message received!";
        }
        return extractedResult;
    }

    /**
     * Collects the text between <XCIResponse> and </XCIResponse> and prefixes each match with
     * "\n", so a non-empty result starts with a newline. DOTALL lets the payload span lines, and
     * the greedy group runs from the first opening tag to the last closing tag. For example,
     * "<XCIResponse>a</XCIResponse><XCIResponse>b</XCIResponse>" gives one match,
     * "\na</XCIResponse><XCIResponse>b".
     */
    private static String getExtractedResult(final StringBuilder result) {
        String extractedResult = "";
        final String regex = "<(XCIResponse)>(.*)</\\1>";
        final Pattern MY_PATTERN = Pattern.compile(regex, Pattern.DOTALL);
        final Matcher m = MY_PATTERN.matcher(result.toString().trim());
        while (m.find()) {
            extractedResult += "\n" + m.group(2);
        }
        return extractedResult;
    }

    /**
     * Uploads one local file as a multipart/form-data part named uploadFile, using the file's name
     * without directories as the part's filename. Returns true on 200. On 202 it requires an
     * application/xml reply, copies it into a non-null result with "\n" after each line, and
     * returns false. Any other code throws.
     */
    protected static boolean doUploadRequest(final String serverUrl, final String serverMethod, final String filename, final StringBuffer result) throws XciException {

        try {

            final URL url = new URL(serverUrl + serverMethod);
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            final File f = new File(filename);
            final String fileUrl = f.getName();
            final String attachmentName = "uploadFile";
            final String attachmentFileName = fileUrl;
            final String crlf = "\r\n";
            final String twoHyphens = "--";
            // The same boundary must appear in the Content-Type header and in the body delimiters
            // written below: the part opens with "--*****" and the body closes with "--*****--".
            final String boundary =  "*****";

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty(
                    "Content-Type", "multipart/form-data;boundary=" + boundary);

            DataOutputStream request = new DataOutputStream(
                    connection.getOutputStream());

            // A blank line is written before the first delimiter, so the body begins with CRLF,
            // "--*****", CRLF.
            request.writeBytes(crlf);
            request.writeBytes(twoHyphens + boundary + crlf);

            request.writeBytes("Content-Disposition: form-data; name=\"" +
                    attachmentName + "\";filename=\"" +
                    attachmentFileName + "\"" + crlf);
            request.writeBytes("Content-Type: application/octet-stream" + crlf);
            request.writeBytes("Content-Transfer-Encoding: binary" + crlf);

            // This empty line ends the part headers, and the raw file bytes follow immediately.
            request.writeBytes(crlf);

            final FileInputStream fileInputStream = new FileInputStream(f);
            IOUtils.copy(fileInputStream, request);
            IOUtils.closeQuietly(fileInputStream);

            // This CRLF belongs to the closing delimiter, so the file bytes themselves are sent
            // unchanged.
            request.writeBytes(crlf);
            request.writeBytes(twoHyphens + boundary +
                    twoHyphens + crlf);

            request.flush();
            // Closing the request stream completes the body before the status code is read.
            request.close();

            connection.connect();
            try {
                final int responseCode = connection.getResponseCode();

                if (responseCode == 200) {
                    return true;

                } else if (responseCode == 202) {
                    // If the reply has no Content-Type header, get(0) throws a
                    // NullPointerException, which the generic catch turns into an XciException.
                    String headerValue = connection.getHeaderFields().get("Content-Type").get(0);
                    if (!headerValue.startsWith("application/xml")) {
                        throw new XciException("unknown responseContent, not application/xml [" + headerValue + "]");
                    }

                    if (result != null) {
                        InputStream in = new BufferedInputStream(connection.getInputStream());

                        final BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            result.append(line).append("\n");
                        }

                        reader.close();
                        in.close();
                    }

                    return false;
                }
                throw new XciException("return code is " + responseCode);

            } finally {
                connection.disconnect();
            }

        } catch (final XciException ex) {
            throw ex;

        } catch (final Exception ex) {
            LOG.error("doRequest failed: " + ex.getMessage(), ex);
            throw new XciException(ex.getMessage(), ex);
        }
    }

    /**
     * Posts an empty form request and, on 200, saves the octet-stream reply into downloadDir under
     * the name from the server's "filename" header, returning that file's absolute path. On 202 it
     * appends an application/xml reply to a non-null result without line breaks and returns null.
     * Other codes, and a 200 with another content type, throw.
     */
    protected static String doFileDownloadRequest(final String serverUrl, final String serverMethod, final String downloadDir, final StringBuffer result) throws XciException {

        try {

            final URL url = new URL(serverUrl + serverMethod);

            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

            connection.connect();
            try {
                final int responseCode = connection.getResponseCode();

                if (responseCode == 200) {

                    final String responseContent = connection.getHeaderFields().get("Content-Type").get(0);
                    final String downloadfilename = connection.getHeaderFields().get("filename").get(0);

                    if (responseContent.startsWith("application/octet-stream")) {

                        InputStream inStream = null;
                        FileOutputStream fileOutputStream = null;

                        final File downloadFile = new File(downloadDir, downloadfilename);

                        // Both paths are made canonical so ".", ".." and links are resolved before
                        // comparing. A header value of "../x" lands outside baseDir and "." equals
                        // baseDir, so both are rejected.
                        final File baseDir = new File(downloadDir, ".").getCanonicalFile();
                        final File targetFile = downloadFile.getCanonicalFile();
                        if (!targetFile.toPath().startsWith(baseDir.toPath()) || targetFile.equals(baseDir)) {
                            throw new XciException("invalid download filename [" + downloadfilename + "]");
                        }

                        try {
                            // An existing file with the same name is removed through
                            // FileUtil.remove before the new content is written.
                            if (downloadFile.exists()) {
                                FileUtil.remove(downloadFile);
                            }

                            inStream = connection.getInputStream();
                            fileOutputStream = new FileOutputStream(downloadFile);

                            IOUtils.copy(inStream, fileOutputStream);

                        } finally {
                            // closeQuietly in the finally block releases both streams even when
                            // the copy fails.
                            IOUtils.closeQuietly(inStream);
                            IOUtils.closeQuietly(fileOutputStream);
                        }

                        return downloadFile.getAbsolutePath();

                    } else {
                        throw new XciException("unknown responseContent, not application/octet-stream");
                    }
                } else if (responseCode == 202) {
                    String headerValue = connection.getHeaderFields().get("Content-Type").get(0);
                    if (!headerValue.startsWith("application/xml")) {
                        throw new XciException("unknown responseContent, not application/xml [" + headerValue + "]");
                    }

                    if (result != null) {
                        final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        reader.close();
                    }
                    return null;
                }
                throw new XciException("return code: " + responseCode);

            } finally {
                connection.disconnect();
            }

        } catch (final XciException ex) {
            throw ex;

        } catch (final Exception ex) {
            LOG.error("doRequest failed: " + ex.getMessage(), ex);
            throw new XciException(ex.getMessage(), ex);
        }
    }

    /**
     * Logs failures at error level. Use the four-argument form with errorLog false to log them at
     * debug level without the stack trace.
     */
    public static boolean doRequest(final String serverUrl, final String serverMethod, final StringBuffer result) throws XciException {
        return doRequest(serverUrl, serverMethod, result, true);
    }

    /**
     * Posts an XML-typed request without a body and requires an application/xml reply for both
     * 200, which returns true, and 202, which returns false. The reply is appended to result when
     * result is non-null, and any other code throws. Reply lines are joined without separators, so
     * line breaks are dropped.
     */
    public static boolean doRequest(final String serverUrl, final String serverMethod, final StringBuffer result, final boolean errorLog) throws XciException {

        try {

            final URL url = new URL(serverUrl + serverMethod);
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);

            connection.setRequestMethod("POST");

            connection.setRequestProperty("Content-type", "application/xml; charset=utf-8");

            connection.connect();
            try {
                final int responseCode = connection.getResponseCode();

                if (responseCode == 200) {
                    String headerValue = connection.getHeaderFields().get("Content-Type").get(0);
                    if (!headerValue.startsWith("application/xml")) {
                        throw new XciException("unknown responseContent, not application/xml [" + headerValue + "]");
                    }

                    if (result != null) {
                        // The 200 reply is decoded as UTF-8, while the 202 branch below uses the
                        // platform default charset.
                        final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));

                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        reader.close();
                    }
                    return true;

                } else if (responseCode == 202) {
                    String headerValue = connection.getHeaderFields().get("Content-Type").get(0);
                    if (!headerValue.startsWith("application/xml")) {
                        throw new XciException("unknown responseContent, not application/xml [" + headerValue + "]");
                    }

                    if (result != null) {
                        final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }

                        reader.close();
                    }

                    return false;
                }
                throw new XciException("return code: " + responseCode);

            } finally {
                connection.disconnect();
            }

        } catch (final XciException ex) {
            throw ex;

        } catch (final Exception ex) {
            // errorLog changes only how the failure is logged; the wrapped XciException is thrown
            // either way.
            if (errorLog) {
                LOG.error("doRequest failed: " + serverUrl + " " + serverMethod + " " + ex.getMessage(), ex);
            } else {
                LOG.debug("doRequest failed: " + serverUrl + " " + serverMethod + " " + ex.getMessage());
            }

            throw new XciException(ex.getMessage(), ex);
        }
    }

    /**
     * Reverses toB64String: it decodes URL-safe Base64 and reads one object with Java
     * serialization, and the caller casts the result.
     */
    public static Object fromB64String(final String content) throws IOException, ClassNotFoundException {
        byte[] data = Base64.getUrlDecoder().decode(content);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        Object result = ois.readObject();
        ois.close();
        return result;
    }

    /**
     * Serializes the object with Java serialization and encodes the bytes in the URL-safe Base64
     * alphabet, which uses '-' and '_' instead of '+' and '/'.
     */
    public static String toB64String(final Serializable object) throws IOException {
        ByteArrayOutputStream arr = new java.io.ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(arr);
        oos.writeObject(object);
        oos.close();
        return Base64.getUrlEncoder().encodeToString(arr.toByteArray());
    }
}
