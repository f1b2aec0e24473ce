/*
 * Stand-in for the outside servers the app talks to, run on this machine (127.0.0.1:443 over HTTPS):
 * - the weather server www.aviationweather.gov (MetarFetcher): /adds/metars/?station_ids=A+B&...&hoursStr=
 *   answers from the reports in <data>/metars.txt and <data>/tafs.txt (one report per line);
 * - the app's station-update server (STATIONS_URL): /stations/ gives <data>/stations/level, /stations/N
 *   gives <data>/stations/N;
 * - the ping URLs (PING_URL, PING_PRO_URL): /ping/... counts the pings and answers the count.
 * The JVM reaches it through -Djdk.net.hosts.file=stubs/hosts and trusts its certificate (pom.xml).
 * Standalone: java stubs/server/StandInServer.java <data folder> <keystore> <password> [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	private static final Pattern TIME = Pattern.compile("\\b(\\d{2})(\\d{2})(\\d{2})Z\\b");
	private static final Pattern HOURS = Pattern.compile("past (\\d+) hours?");

	private final Path data;
	private final HttpsServer server;
	private final Map<String, Integer> pings = new ConcurrentHashMap<String, Integer>();

	public StandInServer(Path data, String keystore, String password, int port) throws Exception {
		this.data = data;
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore)) {
			ks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/adds/metars/", this::reports);
		server.createContext("/stations/", this::stations);
		server.createContext("/ping/", this::ping);
		server.start();
	}

	/** Started with the keystore the test JVM is given (pom.xml), on port 443. */
	public static StandInServer start(Path data) throws Exception {
		return new StandInServer(data, System.getProperty("standin.keystore"), System.getProperty("standin.password"), 443);
	}

	public void stop() {
		server.stop(0);
	}

	public int pings(String path) {
		return pings.getOrDefault(path, 0);
	}

	private void reports(HttpExchange ex) throws IOException {
		String stations = "", hours = "";
		for (String param : ex.getRequestURI().getRawQuery().split("&")) {
			String[] kv = param.split("=", 2);
			if (kv[0].equals("station_ids")) stations = kv[1].replace('+', ' ');
			if (kv[0].equals("hoursStr")) hours = kv[1].replace('+', ' ');
		}
		// Reports are reread from the two data files on every request, so edits to them take
		// effect at once; the real weather service answers from its own stored observations, not
		// from these files.
		List<String> metars = read("metars.txt"), tafs = read("tafs.txt");
		Matcher past = HOURS.matcher(hours);
		StringBuilder page = new StringBuilder("<html><body>\n");
		for (String icao : stations.trim().split(" +")) {
			List<String> own = ofStation(metars, icao);
			if (past.matches()) {
				ZonedDateTime since = ZonedDateTime.now(ZoneOffset.UTC).minusHours(Integer.parseInt(past.group(1)));
				for (String m : own) {
					if (!time(m).isBefore(since)) page.append("<FONT FACE=\"Monospace,Courier\">").append(m).append("</FONT><BR>\n");
				}
			} else {
				if (!own.isEmpty()) page.append("<FONT FACE=\"Monospace,Courier\">").append(own.get(0)).append("</FONT><BR>\n");
				List<String> ownTafs = ofStation(tafs, icao);
				if (!ownTafs.isEmpty()) page.append("<font face=\"Monospace,Courier\" size=\"+1\">").append(ownTafs.get(0)).append("</font><BR>\n");
			}
		}
		send(ex, 200, page.append("</body></html>\n").toString());
	}

	private void stations(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/stations/".length());
		Path file = data.resolve("stations").resolve(name.isEmpty() ? "level" : name);
		if (Files.isRegularFile(file)) send(ex, 200, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
		else send(ex, 404, "not found\n");
	}

	private void ping(HttpExchange ex) throws IOException {
		send(ex, 200, pings.merge(ex.getRequestURI().getPath(), 1, Integer::sum) + "\n");
	}

	private List<String> read(String name) throws IOException {
		Path file = data.resolve(name);
		return Files.exists(file) ? Files.readAllLines(file, StandardCharsets.UTF_8) : new ArrayList<String>();
	}

	/** The station's reports, newest first. */
	private static List<String> ofStation(List<String> reports, String icao) {
		List<String> own = new ArrayList<String>();
		for (String r : reports) {
			for (String word : r.trim().split(" +")) {
				if (word.matches("METAR|SPECI|TAF|AMD|COR")) continue;
				if (word.equals(icao)) own.add(r.trim());
				break;
			}
		}
		own.sort(Comparator.comparing(StandInServer::time).reversed());
		return own;
	}

	/** DDHHMMZ of the report, as the latest such time not after now. */
	private static ZonedDateTime time(String report) {
		Matcher m = TIME.matcher(report);
		ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
		if (!m.find()) return now.minusYears(1);
		// Report times carry only day, hour and minute, so the stub rebuilds month and year from
		// the current UTC clock, up to 62 days back. A real report was issued at one fixed moment,
		// so the same line here can be counted as recent or old depending on when the test runs.
		ZonedDateTime t = now.withSecond(0).withNano(0).withHour(Integer.parseInt(m.group(2))).withMinute(Integer.parseInt(m.group(3)));
		int day = Integer.parseInt(m.group(1));
		while (t.isAfter(now) || t.getDayOfMonth() != day) {
			t = t.minusDays(1);
			if (now.toLocalDate().toEpochDay() - t.toLocalDate().toEpochDay() > 62) return now.minusYears(1);
		}
		return t;
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws Exception {
		new StandInServer(Paths.get(args[0]), args[1], args[2], args.length > 3 ? Integer.parseInt(args[3]) : 443);
		System.out.println("stand-in servers on 127.0.0.1:" + (args.length > 3 ? args[3] : "443"));
	}
}
