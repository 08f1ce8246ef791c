/*
 * Stand-in for the 3DEXPERIENCE web services, not the real server: one answer of the stand-in
 * server (status, body, content type and extra headers).
 */
package standin.tdx;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONParserConfiguration;

final class Reply {

	final int status;
	final byte[] body;
	final String contentType;
	final Map<String, String> headers = new LinkedHashMap<>();

	Reply(int status, byte[] body, String contentType) {
		this.status = status;
		this.body = body;
		this.contentType = contentType;
	}

	static Reply json(int status, Map<String, ?> json) {
		return new Reply(status, write(json).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
	}

	/** JSON text of a map of maps, lists, strings, numbers and booleans; null values are written as null. */
	static String write(Map<String, ?> json) {
		return new JSONObject(json, new JSONParserConfiguration().withUseNativeNulls(true)).toString();
	}

	static Reply ok(Map<String, ?> json) {
		return json(200, json);
	}

	/** An error in the JSON shape the services use. */
	static Reply error(int status, String message) {
		Map<String, Object> error = new LinkedHashMap<>();
		error.put("success", Boolean.FALSE);
		error.put("error", message);
		return json(status, error);
	}

	static Reply text(int status, String text) {
		return new Reply(status, text.getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
	}

	Reply header(String name, String value) {
		headers.put(name, value);
		return this;
	}
}
