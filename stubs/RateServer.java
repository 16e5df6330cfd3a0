// Stand-in for the real exchange rate server, which cannot be had here. It answers
// GET /rates?base=CODE from its own table below, computing each cross rate per request.
// Run: java stubs/RateServer.java [port]   (default 8765, listens on 127.0.0.1)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class RateServer {

	// Units of each currency per 1 USD; covers every code of res/raw/exchange_table.
	static final Map<String, Double> VALUE = new LinkedHashMap<>();
	static {
		VALUE.put("USD", 1.0);
		VALUE.put("JPY", 150.0);
		VALUE.put("EUR", 0.9);
		VALUE.put("GBP", 0.78);
		VALUE.put("CNY", 7.2);
		VALUE.put("KRW", 1350.0);
		VALUE.put("AUD", 1.5);
		VALUE.put("CAD", 1.36);
		VALUE.put("CHF", 0.88);
		VALUE.put("HKD", 7.8);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port);
		System.out.println("RateServer on http://127.0.0.1:" + port + "/rates?base=CODE");
	}

	// Also called by the exchange test, which stops the returned server with stop(0).
	static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/rates", RateServer::handle);
		server.start();
		return server;
	}

	// One line "CODE,RATE" per currency: units of CODE per 1 unit of base. Unknown base: 404.
	static void handle(HttpExchange ex) throws IOException {
		String base = null;
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("base=")) {
					base = pair.substring(5);
				}
			}
		}
		Double baseValue = base == null ? null : VALUE.get(base);
		if (baseValue == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Double> e : VALUE.entrySet()) {
			sb.append(e.getKey()).append(',').append(Double.toString(e.getValue() / baseValue)).append('\n');
		}
		byte[] body = sb.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
