/*
 * Exercises the REST API in two ways: one request through the running web app via
 * XciWebApp.request, and direct calls to single endpoints' handleRequest and to APIServlet.doGet.
 * Sessions, requests and responses are built with java.lang.reflect.Proxy; each answers only the
 * few methods its test relies on and returns null for every other call. Settings changed by a
 * test, such as the features, are put back in finally.
 */
package com.caltelix.xci.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.communication.client.APIResultJSON;
import com.caltelix.xci.communication.client.APIResultSimple;
import com.caltelix.xci.communication.client.APIServlet;
import com.caltelix.xci.communication.client.endpoint.ListValidateEndpoint;
import com.caltelix.xci.communication.client.endpoint.LoginEndpoint;
import com.caltelix.xci.communication.client.endpoint.ProcessStatusEndpoint;
import com.caltelix.xci.communication.client.endpoint.ProcessSubmitEndpoint;
import com.caltelix.xci.jobs.JobRunner;
import com.caltelix.xci.servlet.XciWebApp;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Features;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The REST API: the licence refusal through the running server, and its endpoints behind the check. */
public class APIServletTest {

	@Test
	public void apiAnswersTheLicenceRefusal() throws Exception {
		// These are the same credentials that loginChecksTheAdminPassword accepts, so the 403
		// comes from the licence check and not from the login.
		XciWebApp.Answer answer = XciWebApp.request("/api/Login", null, "application/json; charset=utf-8", "{\"username\":\"xci-admin\",\"password\":\"admin\"}");
		assertEquals(403, answer.status());
		JSONObject body = new JSONObject(answer.body());
		assertEquals(403, body.getInt("status"));
		assertEquals("License not valid!", body.getString("message"));
	}

	@Test
	public void loginChecksTheAdminPassword() {
		Map<String, Object> attributes = new HashMap<>();
		// The proxy session records setAttribute calls in the map and reports a maximum inactive
		// interval of 1800 seconds.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "setAttribute" -> attributes.put((String) args[0], args[1]);
					case "getMaxInactiveInterval" -> 1800;
					default -> null;
				});
		JSONObject wrong = new JSONObject().put("username", "xci-admin").put("password", "wrong");
		// A wrong password gives 401; the session is not checked afterwards.
		assertEquals(401, new LoginEndpoint().handleRequest(session, "POST", "Login", Map.of(), Map.of(), wrong).getHttpCode());

		JSONObject right = new JSONObject().put("username", "xci-admin").put("password", "admin");
		APIResultJSON result = (APIResultJSON) new LoginEndpoint().handleRequest(session, "POST", "Login", Map.of(), Map.of(), right);
		assertEquals(200, result.getHttpCode());
		// expiresIn mirrors the session's inactive interval, 1800 from the proxy, and the user
		// name is kept in the session under username.
		assertEquals(1800, result.toJSON().getInt("expiresIn"));
		assertEquals("xci-admin", attributes.get("username"));
	}

	@Test
	public void statusOfAnUnknownProcessIsNotFound() {
		// The session is null and the path parameter ID carries the unknown job id; the 404
		// message must repeat that id.
		APIResultSimple result = (APIResultSimple) new ProcessStatusEndpoint().handleRequest(null, "GET", "Process/{ID}", Map.of(), Map.of("ID", "no-such-job"), null);
		assertEquals(404, result.getHttpCode());
		assertTrue(result.toJSON().toString(), result.toJSON().getString("message").contains("no-such-job"));
	}

	@Test
	public void configurationTransfersSubmitTheirOwnType() throws Exception {
		// This session answers every getAttribute with the admin user name, so the endpoint sees a
		// logged-in user.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(proxy, method, args) -> "getAttribute".equals(method.getName()) ? "xci-admin" : null);
		String uid = JobRunner.tcRevision("CFG-1", "Configured part").getUid();
		// The Features returned here are what finally puts back into the general settings after
		// all features were switched on.
		Features features = JobRunner.enableAllFeatures();
		try {
			// Both configuration transfer types go through the same submit path; each refusal must
			// start with its own type name, so a mix-up between the two would show.
			for (String type : new String[] { "SEND_CONFIGURATION_TO_3DX", "SEND_ATTACHED_CONFIGURATION_TO_3DX" }) {
				JSONObject body = new JSONObject().put("type", type).put("parameters", new JSONObject().put("uid", uid));
				// behind the licence check no job is stored: the refusal names the type that was submitted
				String message = ((APIResultSimple) new ProcessSubmitEndpoint().handleRequest(session, "POST", "Process", Map.of(), Map.of(), body)).toJSON().getString("message");
				assertTrue(message, message.startsWith("Failed to submit " + type + " process:"));
			}
		} finally {
			Settings.general().setFeatures(features);
		}
	}

	@Test
	public void a3dxListThatCannotBeValidatedIsAnError() {
		// nothing listens at the 3DEXPERIENCE server of the sample settings (localhost:8096)
		JSONObject row = new JSONObject().put("type", "VPMReference").put("name", "PRD-1").put("revision", "A");
		JSONObject body = new JSONObject().put("list", new JSONArray().put(row));
		// The failure to reach the server comes back as a 500 JSON answer with a fixed message
		// prefix, not as an exception.
		APIResultJSON result = (APIResultJSON) new ListValidateEndpoint().handleRequest(null, "POST", "List/3DX/Validate", Map.of(), Map.of(), body);
		assertEquals(result.toJSON().toString(), 500, result.getHttpCode());
		assertTrue(result.toJSON().toString(), result.toJSON().getString("message").startsWith("Error while validating list: "));
	}

	@Test
	public void jsonAnswerWithUmlautsDeclaresItsByteLength() {
		// The path holds ö and ß, each two bytes in UTF-8, so the answer's character count and
		// byte count differ.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "getPathInfo" -> "/Größe";
					case "getMethod" -> "GET";
					case "getRequestURI" -> "/xci/api/Größe";
					case "getHeaderNames" -> Collections.emptyEnumeration();
					default -> null;
				});
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Collects whatever the servlet writes, so the bytes can be counted against the declared
		// length.
		ServletOutputStream out = new ServletOutputStream() {
			@Override
			public void write(int b) {
				body.write(b);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener listener) {
			}
		};
		// A one-element array lets the lambda keep the value passed to setContentLength; -1 stays
		// if it is never called.
		int[] length = { -1 };
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "getOutputStream" -> out;
					case "setContentLength" -> length[0] = (Integer) args[0];
					// The proxy reports 404 from getStatus whatever status the servlet set.
					case "getStatus" -> 404;
					default -> null;
				});
		APIServlet servlet = new APIServlet();
		servlet.init();
		servlet.doGet(request, response);
		// The declared length must equal the bytes written, not the characters of the message.
		assertEquals(body.size(), length[0]);
		assertEquals("Resource [GET Größe] not found!", new JSONObject(body.toString(StandardCharsets.UTF_8)).getString("message"));
	}
}
