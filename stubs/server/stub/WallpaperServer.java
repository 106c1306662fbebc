// Stand-in for the wallpaper server: a small HTTP server that serves the files under
// stubs/server/data by the request's URL path, whatever the host, with Content-Length, and 404 for
// a missing file. start() points the JVM's http.proxyHost / http.proxyPort at it, so the app's
// own URLs reach it unchanged.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class WallpaperServer {
	public static final File DATA = new File("stubs/server/data");
	private final HttpServer server;

	private WallpaperServer(HttpServer server) {
		this.server = server;
	}

	/** Starts on a free port of 127.0.0.1 and makes it the JVM's HTTP proxy. */
	public static WallpaperServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", WallpaperServer::serve);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return new WallpaperServer(server);
	}

	private static void serve(HttpExchange exchange) throws IOException {
		File file = new File(DATA, exchange.getRequestURI().getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
}
