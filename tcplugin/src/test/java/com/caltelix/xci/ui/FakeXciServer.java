package com.caltelix.xci.ui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

/**
 * A small XCI server for the plug-in's tests, on the URL the plug-in reads (XCI_SERVER_URL): it
 * records each XML request posted to /XCIRequest and answers it with the content set for its
 * request name, inside the server's Response element.
 */
public class FakeXciServer
{
	public final List<String> requests = new CopyOnWriteArrayList<>();
	public final Map<String, String> answers = new ConcurrentHashMap<>();
	private final HttpServer server;

	public FakeXciServer(String xciServerUrl) throws Exception
	{
		URI uri = URI.create(xciServerUrl);
		server = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
		server.createContext(uri.getPath() + "/XCIRequest", exchange -> {
			String request;
			try (InputStream in = exchange.getRequestBody())
			{
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				in.transferTo(bytes);
				request = bytes.toString(StandardCharsets.UTF_8);
			}
			requests.add(request);
			String name = requestName(request);
			String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><XCI><Response id=\"" + name + "\" name=\"" + name + "\">"
					+ answers.getOrDefault(name, "") + "</Response></XCI>";
			byte[] out = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody())
			{
				os.write(out);
			}
		});
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static String requestName(String request)
	{
		Matcher m = Pattern.compile("<Request name=\"([^\"]*)\"").matcher(request);
		return m.find() ? m.group(1) : "";
	}

	/** The value of the request's Attribute element with that name, or null. */
	public static String attribute(String request, String name)
	{
		Matcher m = Pattern.compile("<Attribute name=\"" + Pattern.quote(name) + "\" value=\"([^\"]*)\"").matcher(request);
		return m.find() ? m.group(1) : null;
	}

	/** The last request of that name, or null. */
	public String last(String requestName)
	{
		String found = null;
		for (String r : requests)
			if (requestName.equals(requestName(r)))
				found = r;
		return found;
	}
}
