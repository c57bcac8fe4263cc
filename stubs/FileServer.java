/*
 * Stand-in for the download server (http://downloads.example/...), which can't be had here.
 * Serves the files of FOLDER by URL path, with Content-Length; a Range request (bytes=N-) gets 206
 * and the rest of the file; a missing file gets 404. Requests in the absolute form that an HTTP
 * proxy receives are served by their path too, so the code reaches it through
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT with its URLs unchanged.
 *
 * Run: java stubs/FileServer.java PORT FOLDER
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

public class FileServer {
	public static void main(String[] args) throws IOException {
		File root = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> serve(exchange, root));
		server.start();
		System.out.println("serving " + root.getAbsolutePath() + " on port " + args[0]);
	}

	static void serve(HttpExchange exchange, File root) throws IOException {
		File file = new File(root, exchange.getRequestURI().getPath());
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		int code = 200;
		if (range != null && range.startsWith("bytes=")) {
			// Only the start of the range is read, so bytes=N-M still gets the rest of the file
			// from N, where a server that honours HTTP ranges would stop at M.
			int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
			body = Arrays.copyOfRange(body, Math.min(from, body.length), body.length);
			code = 206;
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
