// Stand-in for the app's backend (not the real service), on the JDK's com.sun.net.httpserver.
// Paths: /httpaccess/... the app's API (Api), /control/... coach and gateway steps (Control),
// GET /files/{key} the pictures behind downUrlByKey, POST / the Qiniu-style form upload.
// Start: java -cp <classes>:gson-2.10.1.jar com.teltebex.stubserver.StubServer 6666
package com.teltebex.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
	private final HttpServer server;
	private final ExecutorService pool;
	private final Store store;
	private final Api api;
	private final Control control;

	private StubServer(HttpServer server, Store store) {
		this.server = server;
		this.store = store;
		this.api = new Api(store);
		this.control = new Control(store);
		this.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
	}

	/** Starts on 127.0.0.1:port (0 picks a free port), seeded from -Dlili.seed or stubs/server/seed.json. */
	public static StubServer start(int port) {
		try {
			File seed = new File(System.getProperty("lili.seed", "stubs/server/seed.json"));
			HttpServer hs = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			final StubServer s = new StubServer(hs, new Store(seed));
			hs.createContext("/", s::handle);
			hs.setExecutor(s.pool);
			hs.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stub server: " + e, e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The last code sent by "SMS" to mobile, or null. */
	public String lastAuthCode(String mobile) {
		synchronized (store) {
			Store.Code c = store.codes.get(mobile);
			return c == null ? null : c.code;
		}
	}

	/** The control path without HTTP, e.g. control("orders/100001/accept", null): the same JSON answer. */
	public String control(String path, Map<String, String> params) {
		return control.call(path, params == null ? new HashMap<>() : params).toString();
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 6666);
		System.out.println("Stub server listening on http://127.0.0.1:" + s.port()
				+ "  (API /httpaccess, control /control, files /files)");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String method = ex.getRequestMethod();
			if (path.startsWith("/files/") && method.equals("GET")) {
				byte[] data;
				synchronized (store) {
					data = store.file(URLDecoder.decode(path.substring(7), "UTF-8"));
				}
				if (data == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, data.length > 3 && data[1] == 'P' ? "image/png" : "image/jpeg", data);
				return;
			}
			if (path.equals("/") && method.equals("POST")) {
				upload(ex);
				return;
			}
			Map<String, String> p = params(ex);
			JsonObject answer;
			if (path.startsWith("/httpaccess/")) {
				String host = ex.getRequestHeaders().getFirst("Host");
				answer = api.call(method, path.substring(12), p, ex.getRequestHeaders().getFirst("token"),
						host == null ? "127.0.0.1:" + port() : host);
			} else if (path.startsWith("/control/")) {
				answer = control.call(path.substring(9), p);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			json(ex, 200, answer.toString());
		} catch (Exception e) {
			e.printStackTrace();
			json(ex, 500, "{\"code\":1}");
		} finally {
			ex.close();
		}
	}

	private static void json(HttpExchange ex, int status, String body) throws IOException {
		send(ex, status, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** The query string, then a form body (POST and PUT). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		decode(ex.getRequestURI().getRawQuery(), p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) decode(new String(body(ex), StandardCharsets.UTF_8), p);
		return p;
	}

	private static void decode(String s, Map<String, String> p) throws IOException {
		for (String pair : s == null ? new String[0] : s.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Qiniu-style form upload: multipart fields token, key (optional) and file; answers key and hash. */
	private void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			json(ex, 400, "{\"error\":\"multipart/form-data expected\"}");
			return;
		}
		String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
		// ISO-8859-1 maps every byte to one char, so the file's bytes survive the round trip.
		String all = new String(body(ex), StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<>();
		byte[] file = null;
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) continue;
			String field = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			if (field.equals("file")) file = value.getBytes(StandardCharsets.ISO_8859_1);
			else fields.put(field, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("X-Reqid", "standin" + System.nanoTime());
		synchronized (store) {
			String studentId = store.upTokens.get(fields.get("token"));
			if (studentId == null || file == null) {
				json(ex, 401, "{\"error\":\"" + (file == null ? "file not specified" : "bad token") + "\"}");
				return;
			}
			String hash = Api.b64(Store.digest("SHA-1", file));
			String key = fields.containsKey("key") ? fields.get("key") : "avatar/" + studentId + "/" + Store.md5(hash);
			store.uploads.put(key, file);
			json(ex, 200, Store.obj("key", key, "hash", hash).toString());
		}
	}
}
