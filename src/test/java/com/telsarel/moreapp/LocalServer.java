/*
 * Runs a real HTTP server on a free loopback port for tests. It records every request and answers
 * with one fixed body, with the rest of that body from a Range offset, or with a bare error
 * status. Tests set the switches from their own thread, and later requests are answered
 * accordingly. close frees a held response and then stops the server. await spins Robolectric's
 * main looper, so callbacks that worker threads post get run while a test waits.
 */
package com.telsarel.moreapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A server on 127.0.0.1 for the tests: answers every path with body (Range: bytes=N- gets 206), or with status. */
public class LocalServer implements AutoCloseable {
	final HttpServer server;
	/** Each request as its path and its Range header. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	/**
	 * Counted down once, by close or by a test; after that a held response no longer waits,
	 * because await returns at once.
	 */
	final CountDownLatch release = new CountDownLatch(1);
	public volatile int status = 200;
	/** When set, the server sends the first half of the body and then waits for release. */
	volatile boolean hold;
	/** When set, the server answers a Range request with 200 and the whole body. */
	volatile boolean ignoreRange;

	public LocalServer(byte[] body) throws Exception {
		// Port 0 lets the system choose a free port, which url reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			requests.add(exchange.getRequestURI().getPath() + " " + range);
			if (status != 200) {
				exchange.sendResponseHeaders(status, -1);
				exchange.close();
				return;
			}
			// Keeps only the digits of the header, so bytes=50000- gives 50000. A missing header,
			// ignoreRange or bytes=0- starts from 0 and is answered with 200.
			int from = range == null || ignoreRange ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			exchange.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				// With hold set, the first write is half the remainder: for 200000 bytes from
				// offset 50000, 75000 bytes go out before the wait.
				int half = hold ? (body.length - from) / 2 : body.length - from;
				out.write(body, from, half);
				out.flush();
				if (hold) {
					// Waits at most 10 s, so a test that never releases still receives the rest of
					// the body.
					release.await(10, TimeUnit.SECONDS);
				}
				out.write(body, from + half, body.length - from - half);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		release.countDown();
		server.stop(0);
	}

	/** Runs the main looper until done, for 10 s at most. */
	public static boolean await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}
}
