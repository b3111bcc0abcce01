package standin.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A stand-in for the push server (pi.php, pd.php and the alarm channel), for tests and the start.
 * It keeps its registrations in memory.
 */
public class StandInPushServer {
	static final String RC4_KEY = "RC4_KEY_PLACEHOLDER";

	private final int port;
	private HttpServer server;
	private ExecutorService pool;
	/** Push ids of the registered phones. */
	private final Set<String> phones = ConcurrentHashMap.newKeySet();
	/** "company|id" to the phones (push id to its name for the device) that want its alarms. */
	private final Map<String, Map<String, String>> alarms = new ConcurrentHashMap<>();
	/** Push id to the alarm lines ("channel|device name") not yet sent to that phone. */
	private final Map<String, BlockingDeque<String>> pending = new ConcurrentHashMap<>();

	public StandInPushServer(int port) {
		this.port = port;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.createContext("/pi.php", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				answer(ex, "pi.php");
			}
		});
		server.createContext("/pd.php", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				answer(ex, "pd.php");
			}
		});
		server.createContext("/alarm", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				stream(ex);
			}
		});
		server.start();
	}

	public void stop() {
		pool.shutdownNow();
		server.stop(0);
	}

	/** Queues the alarm for every phone that registered this device's alarm. */
	public void raiseAlarm(String companyAndId, int channel) {
		Map<String, String> wanted = alarms.get(companyAndId);
		if (wanted == null) {
			return;
		}
		for (Map.Entry<String, String> e : wanted.entrySet()) {
			queue(e.getKey()).add(channel + "|" + e.getValue());
		}
	}

	private BlockingDeque<String> queue(String pushId) {
		return pending.computeIfAbsent(pushId, k -> new LinkedBlockingDeque<String>());
	}

	private synchronized String code(String script, String c) {
		return script.equals("pi.php") ? phone(c) : device(c);
	}

	private void answer(HttpExchange ex, String script) throws IOException {
		// The query value c is read raw: Base64's '+' is not a space.
		String c = null;
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("c=")) {
					c = pair.substring(2);
				}
			}
		}
		byte[] body = Base64.getEncoder().encode(rc4(code(script, c).getBytes(StandardCharsets.UTF_8)));
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** pi.php: pushId|phoneType|type. A push id needs a phone id after its '/'. */
	private String phone(String c) {
		String[] f = read(c, 3);
		if (f == null) {
			return "-1";
		}
		int slash = f[0].indexOf('/');
		if (slash <= 0 || slash == f[0].length() - 1) {
			return "3";
		}
		return phones.add(f[0]) ? "2" : "1";
	}

	/** pd.php: company|id|name|pushId|authevent|language|flag, flag 1 on and 0 off. */
	private String device(String c) {
		String[] f = read(c, 7);
		if (f == null) {
			return "-1";
		}
		String device = f[0] + "|" + f[1];
		String pushId = f[3];
		if (f[6].equals("1")) {
			if (!phones.contains(pushId)) {
				return "3";
			}
			Map<String, String> wanted = alarms.computeIfAbsent(device,
					k -> new ConcurrentHashMap<String, String>());
			return wanted.putIfAbsent(pushId, f[2]) == null ? "2" : "1";
		}
		if (f[6].equals("0")) {
			Map<String, String> wanted = alarms.get(device);
			return wanted != null && wanted.remove(pushId) != null ? "4" : "5";
		}
		return "-1";
	}

	/** The fields of c (Base64 of RC4), or null when c can't be read or has another count. */
	private String[] read(String c, int count) {
		if (c == null) {
			return null;
		}
		try {
			String text = new String(rc4(Base64.getDecoder().decode(c)), StandardCharsets.UTF_8);
			String[] f = text.split("\\|", -1);
			return f.length == count ? f : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The alarm channel: a GET with the push id that streams one line per alarm until closed. */
	private void stream(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String pushId = URLDecoder.decode(query.substring(query.indexOf("id=") + 3), "UTF-8");
		BlockingDeque<String> lines = queue(pushId);
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		try {
			while (true) {
				String line = lines.take();
				try {
					out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
				} catch (IOException e) {
					// the phone went away: keep the alarm for its next connection
					lines.addFirst(line);
					return;
				}
			}
		} catch (InterruptedException e) {
			// stop()
		} finally {
			ex.close();
		}
	}

	private static byte[] rc4(byte[] data) {
		try {
			Cipher rc4 = Cipher.getInstance("ARCFOUR");
			rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(RC4_KEY.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
			return rc4.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
