/*
 * Replacement server (stand-in for the company web service and the messaging service, which can't
 * be had): plain Java on the JDK's HTTP server, keeping its data in memory, seeded from
 * stubs/server/seed.txt.
 *
 *   POST /carserws/<version>/<Operation>   company web service (form parameters in, XML out)
 *   POST /tbsmsgr/<Operation>              messaging service (device profiles, messages, accounts)
 *   GET  /files/<name>                     the photos, images and reports it stores
 *
 * Replies: <boolean>..</boolean>, <string>..</string>, or <Root><Item><field>..</field></Item></Root>.
 * An error is an HTTP 500 whose body is the message. The rules each operation applies are written
 * at the operation. Plainest choices taken where the app leaves them open:
 * - a phone matches when its digits equal the stored country code and number, or the number alone;
 * - a password reset sets a new six-digit password and "sends" it as an SMS (the sms table);
 * - an agent without an app background image shows its distributor's;
 * - one transaction PIN per agent (mobile_topup_pin) guards every kind of transaction;
 * - a KYC customer has at most four beneficiaries, and a passport no. is registered once;
 * - remittance charges come from the charge band of the country, payment mode and amount;
 * - a remittance paid from a wallet debits the remit amount; one paid in cash debits nothing;
 * - a payment with its proof marks the remittance Paid at once (no approval step);
 * - top-ups and bills debit the agent's airtime (a bill with its service charge); the
 *   distributor's airtime is only checked; the same amount to the same number within ten minutes
 *   is refused;
 * - a sponsored agent or member gets its sponsor's distributor and a six-digit password by SMS;
 *   a type may sponsor only the types below it, and anyone a member;
 * - a card no. is registered once; reports are one-page PDFs of the stored record.
 *
 * Start: java -cp target/test-classes agentserver.AgentServer [port] [seed file]
 */
package agentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class AgentServer {

	/** An operation: the form parameters in, the XML reply out. */
	public interface Op {
		String call(Map<String, String> p) throws Exception;
	}

	/** A refusal whose message the app shows. */
	public static class Fault extends Exception {
		public Fault(String message) {
			super(message);
		}
	}

	public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	public final Map<String, Op> carserOps = new HashMap<>();
	final Map<String, Op> msgrOps = new HashMap<>();
	final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final HttpServer http;
	private final String baseUrl;

	public AgentServer(int port, Path seedFile) throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		baseUrl = "http://localhost:" + http.getAddress().getPort();
		load(seedFile);
		CoreOps.register(this);
		RemitOps.register(this);
		AirtimeOps.register(this);
		MemberOps.register(this);
		AccountOps.register(this);
		LegacyOps.register(this);
		http.createContext("/", this::handle);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("agentserver.port", 8099);
		Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.txt");
		AgentServer server = new AgentServer(port, seed);
		server.start();
		System.out.println("Replacement server at " + server.baseUrl());
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public String baseUrl() {
		return baseUrl;
	}

	// ---- data

	/** Seed lines: table|field=value|field=value; "\n" in a value is a line break, {base} this server's URL. */
	private void load(Path seedFile) throws IOException {
		for (String line : Files.readAllLines(seedFile, StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\|");
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				row.put(parts[i].substring(0, eq), parts[i].substring(eq + 1).replace("\\n", "\n").replace("{base}", baseUrl));
			}
			if ("image".equals(parts[0])) {
				files.put(row.get("name"), solidPng(Color.decode("#" + row.get("color"))));
			} else {
				insert(parts[0], row);
			}
		}
	}

	public synchronized List<Map<String, String>> rows(String table) {
		return tables.computeIfAbsent(table, t -> new ArrayList<>());
	}

	public synchronized List<Map<String, String>> select(String table, Predicate<Map<String, String>> where) {
		List<Map<String, String>> result = new ArrayList<>();
		for (Map<String, String> row : rows(table)) {
			if (where.test(row)) {
				result.add(row);
			}
		}
		return result;
	}

	/** The row whose field equals value, or null. */
	public Map<String, String> find(String table, String field, String value) {
		List<Map<String, String>> found = select(table, r -> value != null && value.equals(r.get(field)));
		return found.isEmpty() ? null : found.get(0);
	}

	public synchronized Map<String, String> insert(String table, Map<String, String> row) {
		rows(table).add(row);
		return row;
	}

	/** The next number of a table's running id field. */
	public synchronized int nextId(String table, String field) {
		int max = 0;
		for (Map<String, String> row : rows(table)) {
			max = Math.max(max, Integer.parseInt(row.getOrDefault(field, "0")));
		}
		return max + 1;
	}

	public static String now() {
		return new SimpleDateFormat(DATE_TIME).format(new Date());
	}

	/** A typed date such as 2024/3/5 as the padded 2024/03/05; text without three numbers stays as it is. */
	public static String day(String text) {
		String[] n = text == null ? new String[0] : text.trim().split("\\D+");
		return n.length < 3 ? text : String.format("%04d/%02d/%02d", Integer.parseInt(n[0]), Integer.parseInt(n[1]), Integer.parseInt(n[2]));
	}

	/** A typed date and time such as 2024/3/5 9:07 as 2024-03-05 09:07:00. */
	public static String dateTime(String text) {
		String[] n = text.trim().split("\\D+");
		int[] v = new int[6];
		for (int i = 0; i < Math.min(6, n.length); i++) {
			v[i] = Integer.parseInt(n[i]);
		}
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", v[0], v[1], v[2], v[3], v[4], v[5]);
	}

	public static String digits(String text) {
		return text == null ? "" : text.replaceAll("[^0-9]", "");
	}

	/** Stores bytes as a file this server serves, and returns its URL. */
	public String storeFile(String name, byte[] data) {
		files.put(name, data);
		return baseUrl + "/files/" + name;
	}

	// ---- replies

	public static String bool(boolean value) {
		return "<boolean>" + value + "</boolean>";
	}

	public static String string(String value) {
		return "<string>" + xml(value == null ? "" : value) + "</string>";
	}

	/** Every field of each row but those starting with "_", which stay on the server. */
	public static String list(String root, String item, List<Map<String, String>> rows) {
		StringBuilder out = new StringBuilder("<" + root + ">");
		for (Map<String, String> row : rows) {
			out.append('<').append(item).append('>');
			for (Map.Entry<String, String> field : row.entrySet()) {
				if (!field.getKey().startsWith("_")) {
					out.append('<').append(field.getKey()).append('>').append(xml(field.getValue())).append("</").append(field.getKey()).append('>');
				}
			}
			out.append("</").append(item).append('>');
		}
		return out.append("</").append(root).append('>').toString();
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
	}

	// ---- http

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		byte[] body;
		String type = "text/xml; charset=utf-8";
		try {
			String[] parts = path.split("/");
			if (path.startsWith("/files/") && files.containsKey(parts[2])) {
				body = files.get(parts[2]);
				type = parts[2].endsWith(".pdf") ? "application/pdf" : parts[2].endsWith(".png") ? "image/png" : "image/jpeg";
			} else {
				Op op = path.startsWith("/carserws/") && parts.length == 4 ? carserOps.get(parts[3])
						: path.startsWith("/tbsmsgr/") && parts.length == 3 ? msgrOps.get(parts[2]) : null;
				if (op == null) {
					status = 404;
					body = ("No such operation: " + path).getBytes(StandardCharsets.UTF_8);
				} else {
					body = op.call(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			status = 500;
			type = "text/plain; charset=utf-8";
			body = (e instanceof Fault ? e.getMessage() : e.toString()).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> params = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static byte[] solidPng(Color color) throws IOException {
		BufferedImage image = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 320, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

}
