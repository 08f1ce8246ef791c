package com.caltelix.xci.servlet;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The XCI server web application over its real web.xml in an embedded Jetty, started once for all
 * tests. Requests go through an HttpClient without cookie handler (the server installs a default
 * one in the JVM), so each request carries only the cookie it is given.
 */
public class XciWebApp {

	private static String url;
	/**
	 * Redirects are never followed, so tests see the 302 and its Location header.
	 */
	private static final HttpClient CLIENT = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();

	/** What a request answered. */
	public record Answer(int status, String location, String cookie, String body) {}

	/**
	 * Starts the server on the first call only; synchronized so that concurrent first calls start
	 * one server.
	 */
	public static synchronized String url() throws Exception {
		if (url == null) {
			// The path is relative to the working directory, which is either the project root or
			// the module directory.
			File webapp = new File("xci/src/main/webapp");
			// Port 0 lets the system pick a free port, read back from the connector after start.
			Server server = new Server(0);
			WebAppContext context = new WebAppContext((webapp.exists() ? webapp : new File("src/main/webapp")).getAbsolutePath(), "/xci");
			// Classes come from the test class path first, so the server sees the settings objects
			// the tests change.
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
			url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/xci";
		}
		return url;
	}

	/** GET (body null) or POST the path with the cookie; redirects are not followed. */
	public static Answer request(String path, String cookie, String contentType, String body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url() + path));
		if (cookie != null) {
			request.header("Cookie", cookie);
		}
		if (body != null) {
			request.header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofString(body));
		}
		HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
		// Only the name=value part of the first Set-Cookie is kept, e.g. "JSESSIONID=abc.node0;
		// Path=/xci" gives "JSESSIONID=abc.node0".
		return new Answer(response.statusCode(), response.headers().firstValue("Location").orElse(null),
				response.headers().firstValue("Set-Cookie").map(c -> c.split(";")[0]).orElse(null), response.body());
	}

	/**
	 * A session cookie that the pages take as logged in. No licence passes the web login, so the
	 * session is entered in the login's own table behind the check.
	 */
	public static String loggedInCookie() throws Exception {
		String cookie = request("/Auth", null, null, null).cookie();
		// The session id is the cookie value without its last dot suffix, e.g. "abc.node0" gives
		// "abc".
		new XCIServlet().addSessionId(cookie.substring(cookie.indexOf('=') + 1).replaceFirst("\\.[^.]*$", ""), "xci-admin");
		return cookie;
	}

	static void assertPage(Answer answer, String title) {
		// The whole answer goes into the error, so a failure shows status and body.
		if (answer.status() != 200 || !answer.body().contains("<title>TCI - " + title + "</title>")) {
			throw new AssertionError(title + ": " + answer);
		}
	}
}
