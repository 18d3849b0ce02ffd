// Stand-in for the map-update server and its download host (see the class comment below).
package com.quanotra.server;

import com.quanotra.MioDownloadV2.ConnectServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the map-update server (the XML requests ConnectServer POSTs to SMarket.action) and
 * its download host (MapLoad.xml, map files, the resources' version.txt and HDD.zip). It runs on
 * 127.0.0.1 and answers from its data folder: maps/&lt;version&gt;/ holds the map files of each
 * version (the last one by name is the current one), and every other path is served as the file
 * of that path. Its licence operations always refuse. start() points ConnectServer.m_szServerHost
 * at it; stop() (or 10 minutes) ends it.
 */
public class MapUpdateServer {
	public static final String REFUSED = "E00001";
	private final File m_dataDir;
	private final HttpServer m_server;

	public MapUpdateServer(File dataDir) throws IOException {
		m_dataDir = dataDir;
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
		m_server.createContext("/", this::handle);
	}

	/** Starts serving and returns the base URL, e.g. http://127.0.0.1:40123. */
	public String start() {
		m_server.start();
		ConnectServer.m_szServerHost = "http://127.0.0.1:" + m_server.getAddress().getPort();
		new Timer(true).schedule(new TimerTask() { public void run() { stop(); } }, 10 * 60 * 1000);
		return ConnectServer.m_szServerHost;
	}

	public void stop() {
		m_server.stop(0);
	}

	/** Writes a small data folder: maps of version 2.05 and the resources of the three resolutions. */
	public static File sampleData(File dir) throws IOException {
		write(new File(dir, "maps/2.05/BaseMap.img"), new byte[1 << 20]);
		write(new File(dir, "maps/2.05/Detail.img"), new byte[2 << 20]);
		for (String res : new String[] {"480x272", "800x480", "1280x720"}) {
			String folder = "android/twn/retailer/resources/" + res + "/";
			write(new File(dir, folder + "version.txt"), "1.1".getBytes(StandardCharsets.UTF_8));
			new File(dir, folder).mkdirs();
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, folder + "HDD.zip")))) {
				zip.putNextEntry(new ZipEntry("HDD/"));
				zip.putNextEntry(new ZipEntry("HDD/APP/"));
				zip.putNextEntry(new ZipEntry("HDD/APP/res.txt"));
				zip.write(res.getBytes(StandardCharsets.UTF_8));
				zip.putNextEntry(new ZipEntry("HDD/APP/version.txt"));
				zip.write("1.1".getBytes(StandardCharsets.UTF_8));
			}
		}
		return dir;
	}

	private static void write(File f, byte[] data) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (ex.getRequestMethod().equals("POST")) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			reply(ex, 200, answer(body).getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/MapLoad.xml") && new File(m_dataDir, path).getParentFile().isDirectory()) {
			reply(ex, 200, mapLoad(new File(m_dataDir, path).getParentFile()).getBytes(StandardCharsets.UTF_8));
		} else if (new File(m_dataDir, path).isFile()) {
			reply(ex, 200, Files.readAllBytes(new File(m_dataDir, path).toPath()));
		} else
			reply(ex, 404, new byte[0]);
	}

	private static void reply(HttpExchange ex, int code, byte[] data) throws IOException {
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	/** The answer to one &lt;MioMoreUpdate&gt; request, in the layout ParseXML reads for its type. */
	private String answer(String request) {
		Map<String, String> param = new HashMap<String, String>();
		Matcher m = Pattern.compile("<param name=\"(\\w+)\" value=\"([^\"]*)\"/>").matcher(request);
		while (m.find())
			param.put(m.group(1), m.group(2));
		String type = String.valueOf(param.get("type"));
		if (type.equals("MioSMarketMapData")) {
			File version = currentVersion();
			if (version == null)
				return result("E00002", "no map data");
			return "<MioMoreUpdate><response><mapload>" + ConnectServer.m_szServerHost + "/maps/" + version.getName()
				+ "/MapLoad.xml</mapload><version>" + version.getName() + "</version><payFlag>false</payFlag><regionid>TW</regionid></response>"
				+ result("S00000", "success") + "</MioMoreUpdate>";
		}
		if (type.equals("MioSMarketCheckRegAP"))
			return "<MioMoreUpdate><response><status>false</status></response>" + result("S00000", "not registered") + "</MioMoreUpdate>";
		if (Arrays.asList("MioSMarketRegAP", "MioSMarketTrialRegAP", "MioSMarketApplyMapUpdate", "MioSMarketRecoverySigreg", "MioSMarketProtect").contains(type))
			return "<MioMoreUpdate>" + result(REFUSED, "product key does not exist") + "</MioMoreUpdate>";
		return "<MioMoreUpdate>" + result("E00003", "unknown request " + type) + "</MioMoreUpdate>";
	}

	private static String result(String code, String error) {
		return "<code>" + code + "</code><error>" + error + "</error>";
	}

	private File currentVersion() {
		File[] versions = new File(m_dataDir, "maps").listFiles(File::isDirectory);
		if (versions == null || versions.length == 0)
			return null;
		Arrays.sort(versions);
		return versions[versions.length - 1];
	}

	/** MapLoad.xml of a version folder: its version and each file with the size it has. */
	private static String mapLoad(File dir) {
		StringBuilder sb = new StringBuilder("<MiNaviMappingDataBaseSet><MiNaviMappingDataBase><map_version map_version=\"" + dir.getName() + "\"/>");
		File[] files = dir.listFiles(File::isFile);
		Arrays.sort(files);
		for (File f : files)
			sb.append("<BaseMap image_file=\"").append(f.getName()).append("\" filesize=\"").append(f.length()).append("\"/>");
		return sb.append("</MiNaviMappingDataBase></MiNaviMappingDataBaseSet>").toString();
	}
}
