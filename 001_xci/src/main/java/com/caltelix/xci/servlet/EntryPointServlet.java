/*
 * Renders the entry point page named by the ep parameter. After the login check it writes the page
 * shell, the escaped name as heading, a content table from the service database, and the lines of
 * any warning.txt in the entry point's folder under the persistent directory. The database
 * transaction context is taken from DBServiceConnection for that block and released in a finally.
 * The folder is read only after isInsideDirectory confirms that the persistent directory plus ep
 * resolves inside that directory. Errors in the block are written into the page; other errors are
 * logged and rethrown.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.settings.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Servlet implementation class EntryPointServlet
 */
public class EntryPointServlet extends OperationServlet {

    private static final long serialVersionUID = -3798542576153440548L;

    private static final Logger LOG = LogManager.getLogger(EntryPointServlet.class);

    public EntryPointServlet() {
    }

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException  {
        // POST is served the same as GET.
        doGet(request, response);
    }

    /**
     * returns the page with the content of the entry point given by the parameter ep
     * and the warnings of its persistent directory, if there are any.
     * writes a hint if the parameter is not set.
     * 
     * {@inheritDoc}
     */
    @Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String functionName = "EntryPointServlet.doGet";
        Tasklogger.startFunction(functionName);
        LOG.debug("running EntryPointServlet");

        try {
            // Headers are set first, so they also apply to the login redirect.
            setResponseHeader(response);

            String sessionUser = getSessionUser(request);
            if (StringUtil.isNullOrEmpty(sessionUser)) {
                redirectToLogin(request, response);
                return;
            }

            // parameters
            String entryPoint = getParameter(request, "ep");

            response.setCharacterEncoding("UTF-8");
            PrintWriter writer = response.getWriter();

            writeHtmlStart(writer);
            String[] jsHeaderTags = new String[]{
            	"<script src='./js/ToggleOpVisibility.js'></script>"
            };
            writeHtmlHead(writer, response.getCharacterEncoding(), "EntryPoint", jsHeaderTags);

            writeBodyStart(writer);
            writeNavBar(writer, "EntryPoint", sessionUser);

            writeContentStart(writer);
            writeXciHeader(writer, "Entry Point");
            // ep is escaped before it enters the heading. A missing parameter leaves the heading
            // empty and writes the hint below.
            writer.print("<h2>" + (entryPoint == null ? "" : escapeHtml(entryPoint)) + "</h2>");
            writer.println("<hr>");

            if (entryPoint == null) {
                writer.println("entry point parameter is missing");
            } else {
            	try {
            		TransactionContext context = DBServiceConnection.getInstance().getServiceTransactionContext();
					// A null context is only logged. The page then continues without table or
					// warnings, and the finally block still releases the context.
					if (context == null) {
						LOG.error("Failed to retrieve service database connection");
					} else {
	            		writeEntryPointContentTable(writer, entryPoint, context);
	
		                // Any failed check below skips the warnings section without a message.
		                String baseDirPath = Settings.admin().getAdministration().getPersistentDir();
		                File baseDir = new File(baseDirPath);
		                if ( baseDir.isDirectory() && baseDir.canRead() ) {
		                	File entryPointDir = new File(baseDir, entryPoint);
		                	// Example: with base /data/persist, ep "../other" resolves to
		                	// /data/other, fails the prefix test, and its folder is not read.
		                	if ( isInsideDirectory(baseDir, entryPointDir) && entryPointDir.isDirectory() && entryPointDir.canRead() ) {
		                		File warningFile = new File(entryPointDir, "warning.txt");
		                		if ( warningFile.exists() && warningFile.canRead() ) {
		            				writer.println("<h2>Warnings:</h2>");
		            				try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(warningFile), "UTF-8"))) {
		        						String line = null;
		        						writer.println("<p>");
		        						while( (line = br.readLine()) != null ) {
		        							writer.println(line+"<br>");
		        						}
		        						writer.println("</p>");
		        						br.close();
		        					} catch (IOException e) {
		        						ExceptionFormater.logException(LOG, "failed to read warning file", e);
		        					}
		                		}
		                	}
		                }
					}
            	} catch (Exception e) {
                    // The exception message is written into the page, and the footer is still
                    // written after it.
                    writer.println("Error while processing persistent directory: " + e.getMessage());
                    LOG.error(e.getMessage(), e);
                } finally {
        			// Runs after success, after a null context and after an exception alike. It is
        			// reached only when ep is set.
        			DBServiceConnection.getInstance().releaseServiceTransactionContext();
        		}
            }

            writeContentEnd(writer);

            writeFooter(writer);
            writeBodyEnd(writer);
            writeHtmlEnd(writer);

            writer.flush();
            writer.close();

            response.setStatus(HttpServletResponse.SC_OK);
        } catch (Throwable e) {
            // The precise rethrow compiles because the try body throws only IOException,
            // ServletException or unchecked types.
            LOG.error("EntryPointServlet " +  e.getMessage(), e);
            // rethrow to let the container answer with status 500
            throw e;
        } finally {
            LOG.debug("EntryPointServlet finished");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * checks whether a file lies below a base directory
     * 
     * @param baseDir - the base directory
     * @param file - the file to check
     * @return true if the file is located below the base directory
     * @throws IOException if a canonical path cannot be determined
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        // Canonical paths resolve "..", "." and symbolic links, so the comparison works on the
        // actual locations.
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is appended so that a sibling such as /data/ep2 does not match a base of
        // /data/ep. The base itself also fails, so ep "" or "." is rejected.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * escapes the html special characters of a text
     * 
     * @param text - the text to escape
     * @return the escaped text
     */
    private static String escapeHtml(String text) {
        // text must not be null; the only caller passes ep after its null check. Five characters
        // are replaced, for example "a<b" becomes "a&lt;b", and all others are copied unchanged.
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

}
