// Stand-in for the single sign-on server that com.melrodor.login.LoginManager talks to: a small
// HTTP server on 127.0.0.1. Its login page issues a token for the user id sent to it and sends the
// browser on to the app's success URL; it answers login-data queries for a token it issued, refuses
// unknown tokens, and logs tokens out. start() sets "melrodor.sso.server" to point LoginManager here.
package com.melrodor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class SsoServer {

	/** token -> {uid, keep_alive} */
	private final Map<String, String[]> m_Sessions = new ConcurrentHashMap<>();

	private final HttpServer m_Server;

	private SsoServer() throws IOException {
		m_Server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_Server.createContext("/auth/member_login_client.jsp", this::login);
		m_Server.createContext("/auth/get_login_data.jsp", this::loginData);
		m_Server.createContext("/auth/logout_client.jsp", this::logout);
		m_Server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "sso-standin");
			t.setDaemon(true);
			return t;
		}));
		m_Server.start();
	}

	/** Starts a server on a free loopback port and points LoginManager at it. */
	public static SsoServer start() throws IOException {
		SsoServer server = new SsoServer();
		System.setProperty("melrodor.sso.server", server.url());
		return server;
	}

	public String url() {
		return "http://127.0.0.1:" + m_Server.getAddress().getPort();
	}

	public void stop() {
		m_Server.stop(0);
	}

	/** Without a uid: the sign-in form. With one: a new token, sent on to the success URL. */
	private void login(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		String uid = q.get("uid");
		if (uid == null || uid.isEmpty()) {
			StringBuilder form = new StringBuilder("<html><body><form method=\"get\">");
			for (Map.Entry<String, String> e : q.entrySet())
				form.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"").append(e.getValue()).append("\">");
			form.append("User id <input name=\"uid\"> <input type=\"submit\" value=\"Sign in\"> <a href=\"ssoconn://cancel\">Cancel</a></form></body></html>");
			send(ex, 200, "text/html", form.toString());
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		String keepAlive = q.getOrDefault("keep_alive", "");
		m_Sessions.put(token, new String[] { uid, keepAlive });
		ex.getResponseHeaders().set("Location", "ssoconn://success?token=" + token);
		send(ex, 302, "text/plain", "");
	}

	private void loginData(HttpExchange ex) throws IOException {
		String[] session = m_Sessions.get(String.valueOf(query(ex).get("token")));
		if (session == null)
			json(ex, "{\"ret_code\":\"1\"}");
		else
			json(ex, "{\"ret_code\":\"0\",\"uid\":\"" + session[0] + "\",\"keep_alive\":\"" + session[1] + "\"}");
	}

	private void logout(HttpExchange ex) throws IOException {
		boolean known = m_Sessions.remove(String.valueOf(query(ex).get("token"))) != null;
		json(ex, "{\"ret_code\":" + (known ? 0 : 1) + "}");
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String p : raw.split("&")) {
				String[] kv = p.split("=", 2);
				q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return q;
	}

	private static void json(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "application/json", body);
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
