/*
 * The shop server's stand-in: the real one can't be had, so this serves what the app's tasks call
 * (properties?productID=N from stubs/products, POST cart, images/NAME from stubs/images) on this
 * machine. From the project's root: java stubs/ShopServer.java [port, 8765 as server_url says]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ShopServer {

	private static final List<String> cart = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/properties", exchange -> {
			String query = String.valueOf(exchange.getRequestURI().getQuery());
			sendFile(exchange, "products", query.replaceFirst("^productID=", "") + ".json");
		});
		server.createContext("/images/", exchange ->
				sendFile(exchange, "images", exchange.getRequestURI().getPath().substring("/images/".length())));
		server.createContext("/cart", exchange -> {
			String product = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replaceAll("\\s*\n\\s*", "");
			synchronized (cart) {
				cart.add(product);
				System.out.println("cart: " + product);
			}
			send(exchange, 200, "{\"success\":true}".getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		System.out.println("Shop server on port " + port);
	}

	private static void sendFile(HttpExchange exchange, String folder, String name) throws IOException {
		Path file = Path.of("stubs", folder, name);
		if (name.matches("[\\w.-]+") && Files.isRegularFile(file)) {
			send(exchange, 200, Files.readAllBytes(file));
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
