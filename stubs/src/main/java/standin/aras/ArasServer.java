/*
 * Stand-in for the Aras Innovator server, not the real server: a small HTTP server on localhost
 * (the JDK's com.sun.net.httpserver) answering the calls of the XCI Aras client from an
 * in-memory store: the SOAP/AML requests to InnovatorServer.aspx, the OAuth discovery and token
 * calls, and the vault's file upload and download.
 */
package standin.aras;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.aras.ItemStore.Item;

/**
 * Start with {@code java standin.aras.ArasServer PORT [DATABASE USER PASSWORD]} (defaults
 * InnovatorSolutions, admin, innovator), or in-process with {@link #start}. The server URL to put
 * in the settings is {@link #getUrl()}: http://localhost:PORT/InnovatorServer/Server/InnovatorServer.aspx.
 */
public class ArasServer {

	private static final String BASE = "/InnovatorServer";

	private final HttpServer http;
	private final ExecutorService executor;
	private final String database;
	private final ItemStore store;
	/** access token to user */
	private final Map<String, Item> tokens = new ConcurrentHashMap<>();

	private ArasServer(int port, String database, String user, String password) throws IOException {
		this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.database = database;
		this.store = new ItemStore(baseUrl() + BASE + "/vault/vaultserver.aspx", user, password);
		this.executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.createContext("/", this::handle);
	}

	/** Starts a stand-in server; port 0 takes a free port. */
	public static ArasServer start(int port, String database, String user, String password) throws IOException {
		ArasServer server = new ArasServer(port, database, user, password);
		server.http.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
		ArasServer server = start(port, args.length > 1 ? args[1] : "InnovatorSolutions",
				args.length > 2 ? args[2] : "admin", args.length > 3 ? args[3] : "innovator");
		System.out.println("Aras stand-in server listening at " + server.getUrl() + " (database " + server.database + ")");
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** the URL of InnovatorServer.aspx, as the admin settings name it */
	public String getUrl() {
		return baseUrl() + BASE + "/Server/InnovatorServer.aspx";
	}

	/** Adds a user who may log in with the given password. */
	public void addUser(String login, String password) {
		store.addUser(login, password);
	}

	private String baseUrl() {
		return "http://localhost:" + http.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().toLowerCase();
			if (path.endsWith("/innovatorserver.aspx") && "POST".equals(ex.getRequestMethod())) {
				applyAml(ex);
			} else if (path.endsWith("/oauthserverdiscovery.aspx")) {
				send(ex, 200, "application/json", "{\"locations\":[{\"uri\":\"" + baseUrl() + BASE + "/OAuthServer/\"}]}");
			} else if (path.endsWith("/oauthserver/.well-known/openid-configuration")) {
				send(ex, 200, "application/json", "{\"token_endpoint\":\"" + baseUrl() + BASE + "/OAuthServer/connect/token\"}");
			} else if (path.endsWith("/oauthserver/connect/token") && "POST".equals(ex.getRequestMethod())) {
				token(ex);
			} else if (path.endsWith("/vaultserver.aspx")) {
				vault(ex);
			} else {
				send(ex, 404, "text/plain", "not found: " + path);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	// ------------------------------------------------------------------------------------------
	// login

	/**
	 * The user of a request: a bearer token, or AUTHUSER with AUTHPASSWORD (the MD5 or SHA-256 hex
	 * of the password) and DATABASE. Null when these do not match.
	 */
	private Item authenticate(HttpExchange ex, String databaseParam) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("Bearer ")) {
			return tokens.get(auth.substring("Bearer ".length()).trim());
		}
		String db = ex.getRequestHeaders().getFirst("DATABASE");
		return checkPassword(ex.getRequestHeaders().getFirst("AUTHUSER"), ex.getRequestHeaders().getFirst("AUTHPASSWORD"),
				db != null ? db : databaseParam);
	}

	private Item checkPassword(String login, String hash, String db) {
		String password = store.password(login);
		if (password == null || hash == null || !database.equalsIgnoreCase(db)
				|| !(hash.equalsIgnoreCase(hex("MD5", password)) || hash.equalsIgnoreCase(hex("SHA-256", password)))) {
			return null;
		}
		for (Item u : store.byType("User")) {
			if (login.equalsIgnoreCase(u.props.get("login_name"))) {
				return u;
			}
		}
		return null;
	}

	private static String hex(String algorithm, String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** OAuth password grant: form fields username, password (hashed) and database. */
	private void token(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		Item user = "password".equals(form.get("grant_type"))
				? checkPassword(form.get("username"), form.get("password"), form.get("database"))
				: null;
		if (user == null) {
			send(ex, 400, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"invalid_username_or_password\"}");
			return;
		}
		String token = ItemStore.newId();
		tokens.put(token, user);
		// This stub stores the token forever, so it never expires despite the expires_in value.
		// The Aras OAuth server rejects a token once its lifetime has passed.
		send(ex, 200, "application/json", "{\"access_token\":\"" + token + "\",\"expires_in\":3600,\"token_type\":\"Bearer\"}");
	}

	// ------------------------------------------------------------------------------------------
	// AML

	private void applyAml(HttpExchange ex) throws Exception {
		Element aml = findAml(parse(ex.getRequestBody()).getDocumentElement());
		String soapAction = ex.getRequestHeaders().getFirst("SOAPAction");
		if (soapAction == null && aml != null) {
			soapAction = ((Element) aml.getParentNode()).getLocalName();
		}
		answer(ex, authenticate(ex, null), soapAction, aml, null);
	}

	/** Writes the SOAP answer: a login fault, a fault for a request without AML, or the AML's result. */
	private void answer(HttpExchange ex, Item user, String soapAction, Element aml, Map<String, byte[]> files) throws Exception {
		Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element env = out.createElementNS(AmlEngine.SOAP_NS, "SOAP-ENV:Envelope");
		Element body = out.createElementNS(AmlEngine.SOAP_NS, "SOAP-ENV:Body");
		out.appendChild(env);
		env.appendChild(body);
		if (user == null) {
			String login = ex.getRequestHeaders().getFirst("AUTHUSER");
			body.appendChild(AmlEngine.fault(out, "SOAP-ENV:Server.Authentication",
					"Authentication failed for " + (login == null ? "the access token" : login)));
		} else if (aml == null) {
			body.appendChild(AmlEngine.fault(out, "SOAP-ENV:Client", "The request holds no AML"));
		} else {
			new AmlEngine(store, user, files, out).run(aml, soapAction, body);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		t.transform(new DOMSource(out), new StreamResult(bytes));
		send(ex, 200, "text/xml; charset=utf-8", bytes.toString(StandardCharsets.UTF_8));
	}

	private static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(in);
	}

	// ------------------------------------------------------------------------------------------
	// vault

	/**
	 * POST: a multipart upload whose XMLDATA part holds the AML (in a SOAP envelope) and whose
	 * other parts, named by File id, hold the bytes. GET: ?dbName=..&fileID=..&fileName=..
	 * gives the bytes of the File.
	 */
	private void vault(HttpExchange ex) throws Exception {
		if ("POST".equals(ex.getRequestMethod())) {
			Map<String, byte[]> parts = multipart(ex);
			byte[] xml = parts.remove("XMLDATA");
			Element aml = null;
			if (xml != null) {
				Document req = parse(new ByteArrayInputStream(xml));
				aml = findAml(req.getDocumentElement());
			}
			answer(ex, authenticate(ex, null), "ApplyAML", aml, parts);
			return;
		}
		Map<String, String> query = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		if (authenticate(ex, query.get("dbName")) == null) {
			send(ex, 401, "text/plain", "Authentication failed");
			return;
		}
		Item file = store.get(query.get("fileID"));
		if (file == null || file.content == null) {
			send(ex, 404, "text/plain", "no file " + query.get("fileID"));
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, file.content.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(file.content);
		}
	}

	private static Element findAml(Element e) {
		if ("AML".equals(e.getTagName())) {
			return e;
		}
		for (Element c : AmlEngine.children(e, null)) {
			Element found = findAml(c);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The parts of a multipart/form-data body by their name. */
	private static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
		Map<String, byte[]> parts = new LinkedHashMap<>();
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0) {
			return parts;
		}
		String boundaryValue = contentType.substring(b + "boundary=".length()).split(";")[0].replace("\"", "").trim();
		byte[] boundary = ("--" + boundaryValue).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = ex.getRequestBody().readAllBytes();
		int pos = indexOf(data, boundary, 0);
		while (pos >= 0) {
			int start = pos + boundary.length;
			if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
				break;
			}
			int next = indexOf(data, boundary, start);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd > 0 && headerEnd < next) {
				String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				if (m.find()) {
					int end = next - 2; // the CRLF before the boundary
					byte[] content = new byte[Math.max(0, end - (headerEnd + 4))];
					System.arraycopy(data, headerEnd + 4, content, 0, content.length);
					parts.put(m.group(1), content);
				}
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int status, String contentType, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}
}
