/*
 * Sends HTTP requests to a JSON REST endpoint for subclasses, adding to every URL a requestType
 * query parameter taken from the constructor. get sends URL-encoded query parameters, post sends
 * the JSON from XCIJsonRequestData.toJson as the body, uploadFile sends a multipart body, and
 * downloadFile posts JSON and saves a binary reply into a folder. Each method reads the status
 * code and parses a JSON body through readJSONBody. Failures become an XciException built by
 * exceptionFromErrorResponse, and other exceptions are wrapped into an XciException naming the
 * URL. The connection is disconnected in a finally around the response handling.
 */
package com.caltelix.xci.commons.communication;

import com.caltelix.xci.exceptions.XciException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Objects;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Abstract class to execute a request to a Rest API using JSON for exchaging data.
 */
public abstract class XCIJsonRequest {

    private static final Logger LOG = LogManager.getLogger(XCIJsonRequest.class);
    /**
     * Sent as the requestType query parameter on every request; XciAPIServlet reads it with
     * getParameter and passes it to the concrete handler.
     */
    protected final String requestType;
    
    
    protected XCIJsonRequest(String requestType) {
        this.requestType = requestType;
    }

    /**
     * Builds the URL as endpoint?requestType=...&key=value and encodes each key and value as UTF-8
     * URL text; an empty map leaves only the requestType parameter.
     */
    protected Response get(String endpoint, Map<String, String> params) throws XciException {
        
        // build full GET request URL
        StringBuilder sb = new StringBuilder(endpoint);
        // add request type
        sb.append("?requestType=")
          .append(URLEncoder.encode(requestType, StandardCharsets.UTF_8));
        // add all query params
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Example: with requestType list and the map {id: "a b"}, the URL becomes
            // endpoint?requestType=list&id=a+b, because URLEncoder turns a space into a plus sign.
            sb.append("&")
              .append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
              .append("=")
              .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }

        String url = sb.toString();
        
        // The try covers URL parsing, connecting and reading, so a malformed endpoint or an I/O
        // error surfaces as an XciException that names the URL.
        try {
            // prepare connection
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            // A GET request carries no body, so output stays disabled.
            connection.setDoOutput(false);
            connection.setRequestMethod("GET");

            LOG.info("sending request: GET {}", url);
            // make the request to the server
            connection.connect();

            // read result from input stream, blocks until data available
            try {
                // Blocks until the server's status line arrives.
                int responseCode = connection.getResponseCode();
                
                // parse JSON response body
                JSONObject jsonResponse = readJSONBody(connection);
                
                if (LOG.isDebugEnabled()) LOG.debug("response received, code {}, body: {}", responseCode, jsonResponse);
                else if (LOG.isInfoEnabled()) LOG.debug("response received, code {}", responseCode);
    
                // return result
                if (responseCode == HttpURLConnection.HTTP_OK ||
                    responseCode == HttpURLConnection.HTTP_ACCEPTED )  {
                    // A 200 or 202 reply without a JSON body, where readJSONBody returned null,
                    // still gives an empty non-null JSONObject, so callers need not null-check
                    // Response.body.
                    return new Response(responseCode, Objects.requireNonNullElseGet(jsonResponse, JSONObject::new));
                } else {
                    // Any other status becomes an XciException, including 2xx codes such as 204.
                    // It is thrown inside the try, so the XciException catch below rethrows it as
                    // it is rather than wrapping it again.
                    throw exceptionFromErrorResponse(url, responseCode, jsonResponse);
                }
            } finally {
                // Runs on both the return path and the throw path, after the body has been read.
                connection.disconnect();
            }
        } catch (XciException xciE) {
            // just forward
            throw xciE;
        } catch (Exception e) {
            // Other exceptions, such as an IOException or a JSON parse error, are wrapped with the
            // URL and the original message and keep the cause.
            String errorMsg = "request on " + url + " failed: " + e.getMessage();
            throw new XciException(errorMsg , e);
        }
    }

    /**
     * Sends requestData.toJson() as a UTF-8 JSON body to endpoint?requestType=...; unlike get, it
     * adds no further query parameters. The status handling is the same as in get: 200 and 202
     * return a Response, and any other code throws.
     */
    protected Response post(String endpoint, XCIJsonRequestData requestData) throws XciException {
        
        // build full POST request URL
        String url = endpoint + "?requestType=" + URLEncoder.encode(requestType, StandardCharsets.UTF_8);
        
        try {
            // prepare connection
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            // Output must be enabled before getOutputStream is called below to write the body.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-type", "application/json; charset=utf-8");
    
            // get parameters as JSON object
            JSONObject params = requestData.toJson();
    
            // write JSON parameters to output stream
            try (OutputStream os = connection.getOutputStream()) {
                // getOutputStream has already opened the connection, so the later connect call has
                // no further effect.
                os.write(params.toString().getBytes(StandardCharsets.UTF_8));
                os.flush();
            } 
            LOG.info("sending request: POST {}", url);
            // make the request to the server
            connection.connect();
    
            // read result from input, blocks until data available
            try {
                int responseCode = connection.getResponseCode();
                
                // parse JSON response body
                JSONObject jsonResponse = readJSONBody(connection);
                
                if (LOG.isDebugEnabled()) LOG.debug("response received, code {}, body: {}", responseCode, jsonResponse);
                else if (LOG.isInfoEnabled()) LOG.debug("response received, code {}", responseCode);
    
                // return result
                if (responseCode == HttpURLConnection.HTTP_OK ||
                    responseCode == HttpURLConnection.HTTP_ACCEPTED)  {
                    return new Response(responseCode, Objects.requireNonNullElseGet(jsonResponse, JSONObject::new));
                } else {
                    throw exceptionFromErrorResponse(url, responseCode, jsonResponse);
                }
            } finally {
                connection.disconnect();
            }
        } catch (XciException xciE) {
            // just forward
            throw xciE;
        } catch (Exception e) {
            String errorMsg = "request on " + url + " failed: " + e.getMessage();
            throw new XciException(errorMsg , e);
        }
    }

    /**
     * Posts the JSON request through openPOSTConnection. On a 200 reply with an
     * application/octet-stream content type, it streams the body into targetFolder under the name
     * from the server's filename response header and returns that path.
     */
    protected Path downloadFile(String endpoint, XCIJsonRequestData requestData, Path targetFolder) throws XciException {
        // build full POST request URL
        String url = endpoint + "?requestType=" + URLEncoder.encode(requestType, StandardCharsets.UTF_8);
        
        try {
            
            HttpURLConnection connection = openPOSTConnection(url, requestData.toJson());
            try {
                int responseCode = connection.getResponseCode();

                // Only 200 counts as success here, whereas the other methods also accept 202. The
                // error body is read as JSON so that its message field can go into the exception.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    // read JSON response body
                    JSONObject jsonResponse = readJSONBody(connection);
                    // return result
                    throw exceptionFromErrorResponse(url, responseCode, jsonResponse);
                } else {
                    
                    // check reponse type, filename is stored in response header
                    String contentType = connection.getContentType();
                    // A 200 reply that is not binary, such as a JSON body, is rejected and nothing
                    // is saved.
                    if (!contentType.startsWith("application/octet-stream")) {
                        throw new XciException("Invalid response content type for file download, not application/octet-stream");
                    }
                    
                    // --> download and save file here

                    String fileName = connection.getHeaderFields().get("filename").get(0);
                    Path filePath = targetFolder.resolve(fileName);
                    Path baseFolder = targetFolder.toAbsolutePath().normalize();
                    Path normalizedFile = filePath.toAbsolutePath().normalize();
                    // Compares normalized absolute paths before anything is written. With
                    // targetFolder /tmp/d, the name ../x resolves to /tmp/x, which is outside
                    // /tmp/d, so it is rejected; the name . resolves to the folder itself and is
                    // also rejected.
                    if (!normalizedFile.startsWith(baseFolder) || normalizedFile.equals(baseFolder)) {
                        throw new XciException("Invalid file name for download, not inside target folder: " + fileName);
                    }
                    try (InputStream is = connection.getInputStream()){
                        // REPLACE_EXISTING overwrites a file of the same name; without it,
                        // Files.copy would throw when the file already exists.
                        Files.copy(is, filePath, StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException e) {
                        LOG.atError().withThrowable(e).log("failed to store downloaded file: {}", e.getMessage());
                        // Storage failures are logged and rethrown with the target path, and the
                        // outer XciException catch forwards them unchanged.
                        throw new XciException("Failed to store file " + filePath, e);
                    }
                    LOG.info("downloaded file: {}", filePath);
                    // Returns targetFolder.resolve(fileName) as resolved, not the normalized form
                    // used for the check.
                    return filePath;
                }
            } finally {
                connection.disconnect();
            }
        } catch (XciException e) {
            // just forward
            throw e;
        } catch (Exception e) {
            String errorMsg = "file download request on " + url + " failed: " + e.getMessage();
            throw new XciException(errorMsg , e);
        }
    }

    /**
     * Posts a multipart body with two parts: one named info holding requestData.toJson() as UTF-8
     * JSON, and one named file holding the file's bytes. The reply is then handled as in post,
     * with 200 and 202 returning a Response.
     */
    protected Response uploadFile(String endpoint, XCIJsonRequestData requestData, Path file) throws XciException {
        // build full POST request URL
        String url = endpoint + "?requestType=" + URLEncoder.encode(requestType, StandardCharsets.UTF_8);

        try {
            // create connection
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            
            // build multipart HTTP request body
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            
            builder.addTextBody("info", requestData.toJson().toString(), ContentType.APPLICATION_JSON.withCharset(StandardCharsets.UTF_8));
            // The part's filename is the URL-encoded file name, so my file.txt is sent as
            // my+file.txt.
            builder.addBinaryBody("file", file.toFile(), ContentType.DEFAULT_BINARY.withCharset(StandardCharsets.UTF_8), 
                                  URLEncoder.encode(file.getFileName().toString(), StandardCharsets.UTF_8));
            
            // Building the entity fixes the multipart boundary, so the length and content type
            // read from it below match the bytes that writeTo sends.
            HttpEntity entity = builder.build();

            // write entity properties and HTTP body
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.addRequestProperty("Content-length", String.valueOf(entity.getContentLength()));
            // Copies the entity's multipart content type, including its boundary, into the request
            // header; the receiver needs the boundary to split the parts.
            connection.addRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());

            try (OutputStream os = connection.getOutputStream()) {
                entity.writeTo(os);
            } catch (IOException e) {
                // The write failure is thrown inside the outer try and forwarded unchanged, with
                // the file path in the message.
                throw new XciException("Failed to write file [" + file + "] to upload request: " + e.getMessage(), e);
            }
            LOG.info("sending file upload request: POST {} {}", url, file);
            // make the request to the server
            connection.connect();

            // read result from input stream, blocks until data available
            try {
                int responseCode = connection.getResponseCode();
                
                // parse JSON response body
                JSONObject jsonResponse = readJSONBody(connection);
                
                if (LOG.isDebugEnabled()) LOG.debug("response received, code {}, body: {}", responseCode, jsonResponse);
                else if (LOG.isInfoEnabled()) LOG.debug("response received, code {}", responseCode);
    
                // return result
                if (responseCode == HttpURLConnection.HTTP_OK ||
                    responseCode == HttpURLConnection.HTTP_ACCEPTED )  {
                    return new Response(responseCode, Objects.requireNonNullElseGet(jsonResponse, JSONObject::new));
                } else {
                    throw exceptionFromErrorResponse(url, responseCode, jsonResponse);
                }
            } finally {
                connection.disconnect();
            }
        } catch (XciException xciE) {
            // just forward
            throw xciE;
        } catch (Exception e) {
            // The wrapped message names both the URL and the file being uploaded.
            String errorMsg = "file upload request on " + url + " failed [" + file + "]: " + e.getMessage() ;
            throw new XciException(errorMsg , e);
        }
    }
    
    
    // private methods

    private JSONObject readJSONBody(HttpURLConnection connection) throws XciException {
        // readJSONBody returns null unless the reply declares a positive Content-Length and a JSON
        // content type. A reply whose length is unknown, where getContentLength gives -1,
        // therefore yields null even if it contains JSON.
        JSONObject readBody = null;
        if (connection.getContentLength() > 0 && connection.getContentType().contains("application/json")) {
            // Codes of 400 and up are read from the error stream, because getInputStream throws
            // for them; this lets error replies supply their message field.
            try (BufferedReader in = new BufferedReader(
                                            new InputStreamReader((connection.getResponseCode() >= 400 ? connection
                                                            .getErrorStream()
                                                        : connection.getInputStream()), StandardCharsets.UTF_8))) {
                // The servlets answer JSON in UTF-8.
                readBody = new JSONObject(new JSONTokener(in));
            } catch (IOException e) {
                // Only I/O failures are wrapped here; a JSON syntax error from JSONTokener is a
                // runtime exception and reaches the caller's generic catch instead.
                throw new XciException("Failed to read JSON body of response from " + connection.getURL(), e);
            }
          }
        return readBody;
    }
    
    /**
     * Builds the error for a failed status and adds the server's message field when there is one.
     * For example, a 500 reply with message disk full gives "Request [url] failed 500: disk full",
     * and a 404 reply without a body gives "Request [url] failed 404!".
     */
    private XciException exceptionFromErrorResponse(String requestURL, int responseCode, JSONObject jsonResponse) {
        String message;
        if (jsonResponse != null && jsonResponse.has("message")) {
            String errorMsg = jsonResponse.getString("message");
                message = "Request [" + requestURL + "] failed " + responseCode + ": " + errorMsg;
        } else {
            message = "Request [" + requestURL + "] failed " + responseCode + "!";
        }
        return new XciException(message);
    }
    
    /**
     * Writes body as UTF-8 JSON and connects, then leaves reading the reply and disconnecting to
     * the caller; downloadFile is its only user. An IOException here propagates to downloadFile's
     * generic catch.
     */
    private HttpURLConnection openPOSTConnection(String url, JSONObject body) throws IOException {
        // prepare connection
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-type", "application/json; charset=utf-8");
        
        // write JSON parameters to output stream 
        try (OutputStream os = connection.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            os.flush();
        } 

        LOG.info("sending request: POST {}", url);
        // make the request to the server
        connection.connect();
        return connection;
    }
    
    // public classes
    
    /**
     * Response of a JSON API request.
     */
    public record Response (int code, JSONObject body) {}

}
