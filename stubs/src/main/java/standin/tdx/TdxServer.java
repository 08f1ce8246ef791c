/*
 * Stand-in for the 3DEXPERIENCE web services, not the real server: a small HTTP server on
 * localhost (the JDK's com.sun.net.httpserver) with the passport login (login ticket, credential
 * post, service ticket and CSRF token), the 3DSpace services of TdxSpace behind the session
 * cookie, the CSRF header and the SecurityContext header, and a file store for the check-in and
 * download tickets, all in memory. Users are given as "user:password"; a wrong password is
 * refused.
 *
 * Start (org.json in stubs/target/lib): java -cp "stubs/target/stubs-1.0.0-SNAPSHOT.jar:stubs/target/lib/*"
 *   standin.tdx.TdxServer PORT USER:PASSWORD [USER:PASSWORD ...]
 * The settings then name http://localhost:PORT/3dpassport as passport URL and
 * http://localhost:PORT/3dspace as space URL.
 */
package standin.tdx;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TdxServer {

	/** Name of the ticket parameter of the file service. */
	static final String TICKET_PARAM = "__fcs__jobTicket";
	/** Name of the CSRF header. */
	static final String CSRF_HEADER = "ENO_CSRF_TOKEN";

	private final HttpServer http;
	private final ExecutorService executor = Executors.newFixedThreadPool(8);
	private final String baseUrl;
	private final Map<String, String> users = new ConcurrentHashMap<>();
	private final Map<String, List<String>> securityContexts = new ConcurrentHashMap<>();
	private final Map<String, Boolean> loginTickets = new ConcurrentHashMap<>();
	/** Ticket granting cookie value to user. */
	private final Map<String, String> grantingTickets = new ConcurrentHashMap<>();
	/** Service ticket to user, each good for one use. */
	private final Map<String, String> serviceTickets = new ConcurrentHashMap<>();
	/** Space session id to user and CSRF value. */
	private final Map<String, String[]> sessions = new ConcurrentHashMap<>();
	private final Map<String, Boolean> uploadTickets = new ConcurrentHashMap<>();
	/** Download ticket to receipt and file name. */
	private final Map<String, String[]> downloadTickets = new ConcurrentHashMap<>();
	private final TdxSpace space;
	private final TdxExchange exchange;

	private TdxServer(int port, String... credentials) throws IOException {
		for (String credential : credentials) {
			int colon = credential.indexOf(':');
			if (colon <= 0) {
				throw new IllegalArgumentException("user:password expected, got [" + credential + "]");
			}
			users.put(credential.substring(0, colon), credential.substring(colon + 1));
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		baseUrl = "http://localhost:" + http.getAddress().getPort();
		space = new TdxSpace(this, getSpaceUrl());
		exchange = new TdxExchange(this, space);
		http.createContext("/", this::serve);
		http.setExecutor(executor);
		http.start();
	}

	/**
	 * Starts a server on the port (0 takes a free one) for the given "user:password" entries; for
	 * tests to run it in-process.
	 */
	public static TdxServer start(int port, String... credentials) throws IOException {
		return new TdxServer(port, credentials);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: TdxServer PORT USER:PASSWORD [USER:PASSWORD ...]");
			System.exit(1);
		}
		String[] credentials = new String[args.length - 1];
		System.arraycopy(args, 1, credentials, 0, credentials.length);
		TdxServer server = start(Integer.parseInt(args[0]), credentials);
		System.out.println("3DEXPERIENCE web services stand-in: passport " + server.getPassportUrl() + ", space "
				+ server.getSpaceUrl() + ", exchange " + server.getExchangeUrl());
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public String getPassportUrl() {
		return baseUrl + "/3dpassport";
	}

	public String getSpaceUrl() {
		return baseUrl + "/3dspace";
	}

	public String getExchangeUrl() {
		return baseUrl + "/3dexchange";
	}

	String fcsUploadUrl() {
		return baseUrl + "/fcs/upload";
	}

	String fcsDownloadUrl() {
		return baseUrl + "/fcs/download";
	}

	String newUploadTicket() {
		String ticket = UUID.randomUUID().toString();
		uploadTickets.put(ticket, Boolean.TRUE);
		return ticket;
	}

	String newDownloadTicket(String receipt, String name) {
		String ticket = UUID.randomUUID().toString();
		downloadTickets.put(ticket, new String[] { receipt, name });
		return ticket;
	}

	void rememberSecurityContext(String user, String securityContext) {
		List<String> contexts = securityContexts.computeIfAbsent(user, k -> new ArrayList<>());
		synchronized (contexts) {
			if (!contexts.contains(securityContext)) {
				contexts.add(securityContext);
			}
		}
	}

	/** The security contexts a known user worked with, or null for an unknown user. */
	List<String> securityContexts(String user) {
		return users.containsKey(user) ? new ArrayList<>(securityContexts.getOrDefault(user, new ArrayList<>())) : null;
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, List<String>> params = parseQuery(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/3dpassport/")) {
				reply = passport(ex, path.substring("/3dpassport".length()), params, body);
			} else if (path.startsWith("/fcs/")) {
				reply = files(ex, path.substring("/fcs".length()), params, body);
			} else if (path.startsWith("/3dspace/") || path.startsWith("/3dexchange/")) {
				boolean isSpace = path.startsWith("/3dspace/");
				reply = service(ex, isSpace, path.substring(isSpace ? "/3dspace".length() : "/3dexchange".length()), params, body);
			} else {
				reply = Reply.error(404, "Not found: " + path);
			}
		} catch (RuntimeException e) {
			reply = Reply.error(500, "Internal error: " + e);
		}
		for (Map.Entry<String, String> h : reply.headers.entrySet()) {
			ex.getResponseHeaders().add(h.getKey(), h.getValue());
		}
		if (reply.contentType != null) {
			ex.getResponseHeaders().set("Content-Type", reply.contentType);
		}
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static Map<String, List<String>> parseQuery(String raw) {
		Map<String, List<String>> params = new LinkedHashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
			}
		}
		return params;
	}

	private static String cookie(HttpExchange ex, String name) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			for (String part : header.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) {
					return kv[1];
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- passport

	private Reply passport(HttpExchange ex, String path, Map<String, List<String>> params, byte[] body) {
		String method = ex.getRequestMethod();
		if ("/login".equals(path) && "GET".equals(method) && "get_auth_params".equals(first(params, "action"))) {
			String lt = "LT-" + UUID.randomUUID();
			loginTickets.put(lt, Boolean.TRUE);
			return Reply.ok(TdxSpace.obj("lt", lt, "url", getPassportUrl() + "/login"));
		}
		if ("/login".equals(path) && "POST".equals(method)) {
			Map<String, List<String>> form = parseQuery(new String(body, StandardCharsets.UTF_8));
			if (loginTickets.remove(String.valueOf(first(form, "lt"))) == null) {
				return Reply.error(400, "Invalid or missing login ticket");
			}
			String user = first(form, "username");
			String password = users.get(String.valueOf(user));
			if (password == null || !password.equals(first(form, "password"))) {
				return Reply.error(401, "Invalid user name or password");
			}
			String tgc = "TGC-" + UUID.randomUUID();
			grantingTickets.put(tgc, user);
			return Reply.ok(TdxSpace.obj("result", "success", "user", user)).header("Set-Cookie",
					"CASTGC=" + tgc + "; Path=/3dpassport");
		}
		if ("/login".equals(path) && "GET".equals(method) && first(params, "service") != null) {
			String user = grantingTickets.get(String.valueOf(cookie(ex, "CASTGC")));
			// Without a CASTGC session, this stub answers 401. A CAS server would show its login
			// form instead.
			if (user == null) {
				return Reply.error(401, "Not logged in");
			}
			String service = first(params, "service");
			String st = "ST-" + UUID.randomUUID();
			serviceTickets.put(st, user);
			return new Reply(302, new byte[0], null).header("Location", service + (service.contains("?") ? "&" : "?") + "ticket=" + st);
		}
		if ("/logout".equals(path)) {
			String tgc = cookie(ex, "CASTGC");
			if (tgc != null) {
				grantingTickets.remove(tgc);
			}
			return Reply.ok(TdxSpace.obj("result", "logged out"));
		}
		return Reply.error(404, "Not found: /3dpassport" + path);
	}

	private static String first(Map<String, List<String>> params, String name) {
		List<String> values = params.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	// ---------------------------------------------------------------- space and exchange

	private Reply service(HttpExchange ex, boolean isSpace, String path, Map<String, List<String>> params, byte[] body) {
		String method = ex.getRequestMethod();
		if (isSpace && "/resources/v1/application/CSRF".equals(path)) {
			String st = first(params, "ticket");
			String user = st == null ? null : serviceTickets.remove(st);
			String sessionId = cookie(ex, "JSESSIONID");
			String[] session = sessionId == null ? null : sessions.get(sessionId);
			if (user != null) {
				sessionId = UUID.randomUUID().toString();
				session = new String[] { user, UUID.randomUUID().toString().replace("-", "") };
				sessions.put(sessionId, session);
			}
			if (session == null) {
				return Reply.error(401, "No valid service ticket or session");
			}
			return Reply.ok(TdxSpace.obj("success", Boolean.TRUE, "csrf", TdxSpace.obj("name", CSRF_HEADER, "value", session[1])))
					.header("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
		}
		String sessionId = cookie(ex, "JSESSIONID");
		String[] session = sessionId == null ? null : sessions.get(sessionId);
		if (session == null) {
			return Reply.error(401, "Not authenticated");
		}
		if (!"GET".equals(method) && !session[1].equals(ex.getRequestHeaders().getFirst(CSRF_HEADER))) {
			return Reply.error(403, "Missing or wrong CSRF token");
		}
		String securityContext = ex.getRequestHeaders().getFirst("SecurityContext");
		securityContext = securityContext == null ? null : URLDecoder.decode(securityContext, StandardCharsets.UTF_8);
		if (path.startsWith("/resources/v1/modeler/") && (securityContext == null || securityContext.isEmpty())) {
			return Reply.error(403, "Missing SecurityContext header");
		}
		String text = new String(body, StandardCharsets.UTF_8);
		return isSpace ? space.handle(method, path, params, text, session[0], securityContext)
				: exchange.handle(method, path, params, text, session[0]);
	}

	// ---------------------------------------------------------------- files

	private Reply files(HttpExchange ex, String path, Map<String, List<String>> params, byte[] body) {
		if ("/download".equals(path) && "GET".equals(ex.getRequestMethod())) {
			String[] file = downloadTickets.get(String.valueOf(first(params, TICKET_PARAM)));
			byte[] content = file == null ? null : space.download(file[0], file[1]);
			if (content == null) {
				return Reply.error(404, "Unknown download ticket");
			}
			return new Reply(200, content, "application/octet-stream").header("Content-Disposition",
					"attachment; filename=\"" + file[1] + "\"");
		}
		if ("/upload".equals(path) && "POST".equals(ex.getRequestMethod())) {
			Map<String, String> fields = new LinkedHashMap<>();
			Map<String, byte[]> uploaded = new LinkedHashMap<>();
			parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body, fields, uploaded);
			String ticket = fields.containsKey(TICKET_PARAM) ? fields.get(TICKET_PARAM) : ex.getRequestHeaders().getFirst(TICKET_PARAM);
			if (ticket == null || uploadTickets.remove(ticket) == null) {
				return Reply.error(403, "Invalid or missing upload ticket");
			}
			if (uploaded.isEmpty()) {
				return Reply.error(400, "No file uploaded");
			}
			return Reply.text(200, space.storeUpload(uploaded));
		}
		return Reply.error(404, "Not found: /fcs" + path);
	}

	/** Splits a multipart/form-data body into its text fields and its files (by file name). */
	private static void parseMultipart(String contentType, byte[] body, Map<String, String> fields, Map<String, byte[]> files) {
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return;
		}
		String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].replace("\"", "").trim();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName != null) {
				files.put(fileName, content.getBytes(StandardCharsets.ISO_8859_1));
			} else if (name != null) {
				fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String headers, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
	}
}
