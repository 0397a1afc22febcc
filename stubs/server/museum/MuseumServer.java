/*
 * Stand-in for the museum's server, which can't be had here. A small program on the JDK's own
 * HTTP server that answers the two calls the app makes (POST, empty body):
 *   /version  [{"MSG":"<version>"}], the version being a checksum of the data file, so that
 *             editing the data makes the app reload it at its next launch;
 *   /data     the data file itself: a JSON array of exhibits.
 * The file is read at each call. Run it by itself with
 *   java stubs/server/museum/MuseumServer.java <port> <data file>
 * The tests and the start run it in-process.
 */
package museum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.CRC32;

public class MuseumServer {
	private final HttpServer _server;

	public MuseumServer(int port, final Path data) throws IOException {
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_server.createContext("/version", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				CRC32 crc = new CRC32();
				crc.update(Files.readAllBytes(data));
				answer(exchange, "[{\"MSG\":\"" + Long.toHexString(crc.getValue()) + "\"}]");
			}
		});
		_server.createContext("/data", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
			}
		});
		_server.start();
	}

	public void stop() {
		_server.stop(0);
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		exchange.getRequestBody().readAllBytes();
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		new MuseumServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("museum server stand-in on localhost:" + args[0] + ", data " + args[1]);
	}
}
