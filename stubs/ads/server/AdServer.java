// Stand-in for the ad server that ad.fetch.AdView's work thread talks to: a small HTTP server on
// 127.0.0.1. /AdaClient/apbn_get answers the next of the ads it was given (JSON: adUrl, fwdUrl,
// ctId, chId, interval), or 204 when it holds none; /AdaClient/image?ad=N serves ad N's banner;
// /AdaClient/apbn_click records the click feedback it is sent. start() sets the system property
// "ad.server" that points the work thread's URLs here.
package ads.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdServer {

	/** {banner image, target URL, content id, channel id, interval in seconds} */
	private final List<Object[]> m_Ads = new CopyOnWriteArrayList<>();
	/** The query of each click feedback received. */
	public final List<String> m_Clicks = new CopyOnWriteArrayList<>();
	private final AtomicInteger m_Next = new AtomicInteger();
	private final HttpServer m_Server;

	private AdServer() throws IOException {
		m_Server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_Server.createContext("/AdaClient/apbn_get", this::ad);
		m_Server.createContext("/AdaClient/image", this::image);
		m_Server.createContext("/AdaClient/apbn_click", this::click);
		m_Server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ad-standin");
			t.setDaemon(true);
			return t;
		}));
		m_Server.start();
	}

	/** Starts a server on a free loopback port and points the ad work thread at it. */
	public static AdServer start() throws IOException {
		AdServer server = new AdServer();
		System.setProperty("ad.server", server.url());
		return server;
	}

	public String url() {
		return "http://127.0.0.1:" + m_Server.getAddress().getPort();
	}

	public void stop() {
		System.clearProperty("ad.server");
		m_Server.stop(0);
	}

	public void addAd(byte[] image, String targetUrl, String ctId, String chId, int interval) {
		m_Ads.add(new Object[] { image, targetUrl, ctId, chId, interval });
	}

	private void ad(HttpExchange ex) throws IOException {
		if (m_Ads.isEmpty()) {
			send(ex, 204, "text/plain", new byte[0]);
			return;
		}
		int n = Math.floorMod(m_Next.getAndIncrement(), m_Ads.size());
		Object[] ad = m_Ads.get(n);
		String json = "{\"adUrl\":\"" + url() + "/AdaClient/image?ad=" + n + "\",\"fwdUrl\":\"" + ad[1] + "\",\"ctId\":\"" + ad[2]
				+ "\",\"chId\":\"" + ad[3] + "\",\"interval\":" + ad[4] + "}";
		send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private void image(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getQuery();
		int n = -1;
		try {
			n = Integer.parseInt(query.substring(query.indexOf("ad=") + 3));
		} catch (RuntimeException e) {
			// no such ad
		}
		if (n < 0 || n >= m_Ads.size())
			send(ex, 404, "text/plain", new byte[0]);
		else
			send(ex, 200, "image/png", (byte[]) m_Ads.get(n)[0]);
	}

	private void click(HttpExchange ex) throws IOException {
		m_Clicks.add(String.valueOf(ex.getRequestURI().getRawQuery()));
		send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
