package com.caltelix.xci.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.communication.client.APIResultJSON;
import com.caltelix.xci.communication.client.APIResultSimple;
import com.caltelix.xci.communication.client.endpoint.LoginEndpoint;
import com.caltelix.xci.communication.client.endpoint.ProcessStatusEndpoint;
import com.caltelix.xci.servlet.XciWebApp;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.json.JSONObject;
import org.junit.Test;

/** The REST API: the licence refusal through the running server, and its endpoints behind the check. */
public class APIServletTest {

	@Test
	public void apiAnswersTheLicenceRefusal() throws Exception {
		XciWebApp.Answer answer = XciWebApp.request("/api/Login", null, "application/json; charset=utf-8", "{\"username\":\"xci-admin\",\"password\":\"admin\"}");
		assertEquals(403, answer.status());
		JSONObject body = new JSONObject(answer.body());
		assertEquals(403, body.getInt("status"));
		assertEquals("License not valid!", body.getString("message"));
	}

	@Test
	public void loginChecksTheAdminPassword() {
		Map<String, Object> attributes = new HashMap<>();
		HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(proxy, method, args) -> switch (method.getName()) {
					case "setAttribute" -> attributes.put((String) args[0], args[1]);
					case "getMaxInactiveInterval" -> 1800;
					default -> null;
				});
		JSONObject wrong = new JSONObject().put("username", "xci-admin").put("password", "wrong");
		assertEquals(401, new LoginEndpoint().handleRequest(session, "POST", "Login", Map.of(), Map.of(), wrong).getHttpCode());

		JSONObject right = new JSONObject().put("username", "xci-admin").put("password", "admin");
		APIResultJSON result = (APIResultJSON) new LoginEndpoint().handleRequest(session, "POST", "Login", Map.of(), Map.of(), right);
		assertEquals(200, result.getHttpCode());
		assertEquals(1800, result.toJSON().getInt("expiresIn"));
		assertEquals("xci-admin", attributes.get("username"));
	}

	@Test
	public void statusOfAnUnknownProcessIsNotFound() {
		APIResultSimple result = (APIResultSimple) new ProcessStatusEndpoint().handleRequest(null, "GET", "Process/{ID}", Map.of(), Map.of("ID", "no-such-job"), null);
		assertEquals(404, result.getHttpCode());
		assertTrue(result.toJSON().toString(), result.toJSON().getString("message").contains("no-such-job"));
	}
}
