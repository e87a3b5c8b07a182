/*
 * Stand-in for the game's server at os.example (not rebuilt here): a JDK HttpServer on 127.0.0.2:80,
 * where the test JVM's hosts file (src/test/resources/hosts) points os.example.
 * userLogin.php answers 1 for a device's first login of a date for a game and 0 after that;
 * ver_cmp.php answers "verok_0791" when appVersion is the newest version it was given, else
 * "verup_0790*<apk URL>*<message>"; the apk it was given is served at /android_push/<apkName>
 * (an empty one goes out chunked, with no length). hold() keeps userLogin.php's answer back until
 * answer(); answered lists the paths answered.
 */
package cn.allerix.archery.mm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {

	private static final String ROOT = "/android_push/";
	private final HttpServer server;
	private final Set<String> logins = ConcurrentHashMap.newKeySet();
	private volatile CompletableFuture<Void> held = CompletableFuture.completedFuture(null);
	public final List<String> answered = new CopyOnWriteArrayList<>();

	public GameServer(String newestVersion, String apkName, byte[] apk) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.2", 80), 0);
		server.createContext(ROOT + "userLogin.php", ex -> {
			Map<String, String> form = form(ex);
			held.join();
			boolean first = logins.add(form.get("time") + " " + form.get("imsi_code") + " " + form.get("gameName"));
			send(ex, (first ? "1" : "0").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext(ROOT + "ver_cmp.php", ex -> send(ex, (newestVersion.equals(form(ex).get("appVersion"))
				? "verok_0791"
				: "verup_0790*http://os.example" + ROOT + apkName + "*发现新版本 " + newestVersion + "，是否升级？")
				.getBytes(StandardCharsets.UTF_8)));
		server.createContext(ROOT + apkName, ex -> send(ex, apk));
		server.start();
	}

	public void hold() {
		held = new CompletableFuture<>();
	}

	public void answer() {
		held.complete(null);
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return form;
	}

	private void send(HttpExchange ex, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
		answered.add(ex.getRequestURI().getPath());
	}
}
