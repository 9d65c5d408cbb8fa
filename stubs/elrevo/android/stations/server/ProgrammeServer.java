// Stand-in for the programme server (outside code that can't be had): serves, over plain HTTP, one station's
// programmes in the format StationReader reads (GET /stations/{id}) and the latest app version (GET /version),
// from a plain data file (programmes.txt beside this file) read at start. Any other request gets 404.
package elrevo.android.stations.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

/**
 * Data file lines: "V|version", "S|id|groupId|name" and "P|id|stationId|days|HH:mm|title|info|description|details|imdb",
 * where days is a day offset from today or a range "-1..2". A programme is served on each of those days with the id
 * epochDay * 10000 + id, so ids are unique and stable while the dates stay current.
 */
public final class ProgrammeServer {

	private long version;

	private final Map<Integer, String[]> stations = new HashMap<>();

	private final Map<Integer, List<String[]>> programmes = new HashMap<>();

	private final HttpServer http;

	private ProgrammeServer(final String host, final int port, final String dataFile) throws IOException {
		for(final String line: Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			final String[] f = line.split("\\|", -1);

			if (f[0].equals("V")) {
				this.version = Long.parseLong(f[1]);
			} else if (f[0].equals("S")) {
				this.stations.put(Integer.valueOf(f[1]), f);
			} else if (f[0].equals("P")) {
				this.programmes.computeIfAbsent(Integer.valueOf(f[2]), k -> new ArrayList<>()).add(f);
			}
		}

		this.http = HttpServer.create(new InetSocketAddress(host, port), 0);
		this.http.createContext("/", this::handle);
		this.http.start();
	}

	/**
	 * Port 0 picks a free port; see getPort.
	 */
	public static ProgrammeServer start(final String host, final int port, final String dataFile) throws IOException {
		return new ProgrammeServer(host, port, dataFile);
	}

	public int getPort() {
		return this.http.getAddress().getPort();
	}

	public void stop() {
		this.http.stop(0);
	}

	private void handle(final HttpExchange ex) throws IOException {
		final String path = ex.getRequestURI().getPath();
		byte[] body = null;

		if (ex.getRequestMethod().equals("GET")) {
			if (path.equals("/version")) {
				body = Long.toString(this.version).getBytes(StandardCharsets.US_ASCII);
			} else if (path.matches("/stations/\\d{1,9}")) {
				body = station(Integer.parseInt(path.substring(10)));
			}
		}

		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);

			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}

		ex.close();
	}

	/**
	 * The station, its programmes for today's dates and a closing station id 0, gzip'd; null for an unknown station.
	 */
	private byte[] station(final int sid) throws IOException {
		final String[] s = this.stations.get(sid);

		if (s == null) {
			return null;
		}

		final ZoneId zone = ZoneId.systemDefault();
		final LocalDate today = LocalDate.now(zone);
		final TreeMap<Long, String[]> byStart = new TreeMap<>();
		final Map<Long, Integer> ids = new HashMap<>();

		for(final String[] p: this.programmes.getOrDefault(sid, new ArrayList<>())) {
			final String[] days = p[3].split("\\.\\.");
			final int last = Integer.parseInt(days[days.length - 1]);

			for(int d = Integer.parseInt(days[0]); d <= last; d++) {
				final LocalDate day = today.plusDays(d);
				final long start = day.atTime(LocalTime.parse(p[4])).atZone(zone).toInstant().toEpochMilli();

				byStart.put(start, p);
				ids.put(start, (int)(day.toEpochDay() * 10000 + Integer.parseInt(p[1])));
			}
		}

		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(bytes))) {
			out.writeInt(sid);
			out.writeInt(Integer.parseInt(s[2]));
			writeString(out, s[3]);
			// no icon
			out.writeInt(-1);

			out.writeInt(byStart.size());

			for(final Map.Entry<Long, String[]> e: byStart.entrySet()) {
				final String[] p = e.getValue();
				final Long next = byStart.higherKey(e.getKey());

				out.writeInt(ids.get(e.getKey()));

				for(int k = 5; k <= 9; k++) {
					writeString(out, p[k]);
				}

				out.writeLong(e.getKey());
				out.writeLong(next != null ? next : -1);
				// event type
				out.writeInt(0);
			}

			out.writeInt(0);
		}

		return bytes.toByteArray();
	}

	private static void writeString(final DataOutputStream out, final String s) throws IOException {
		out.writeBoolean(!s.isEmpty());

		if (!s.isEmpty()) {
			out.writeUTF(s);
		}
	}

	/**
	 * Arguments: port (default 8080) and data file (default the programmes.txt beside this file).
	 */
	public static void main(final String[] args) throws IOException {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		final String data = args.length > 1 ? args[1] : "stubs/elrevo/android/stations/server/programmes.txt";
		final ProgrammeServer server = start("127.0.0.1", port, data);

		System.out.println("Serving " + data + " on http://127.0.0.1:" + server.getPort() + "/");
	}
}
