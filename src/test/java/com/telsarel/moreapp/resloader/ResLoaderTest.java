/*
 * Tests ResLoader end to end against a LocalServer. Queued tasks are fetched, written to the cache
 * directory and reported back to this test, which registers itself as the notifier, and a 404 must
 * arrive as an error. The loader is a singleton, so the notifier is removed after each test. The
 * last test pins down the cache file name format.
 */
package com.telsarel.moreapp.resloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telsarel.moreapp.LocalServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResLoaderTest implements ResLoadNotifier {
	/**
	 * Synchronized lists, because the loader calls back from its own threads.
	 */
	final List<String> finished = Collections.synchronizedList(new ArrayList<>());
	final List<String> errors = Collections.synchronizedList(new ArrayList<>());
	final byte[] body = "image bytes".getBytes();
	final ResLoader loader = ResLoader.getInstance();

	{
		loader.addResNotifier(this);
	}

	@After
	public void stop() {
		loader.clearResNotifier();
	}

	@Override
	public void onLoadFinish(ResTask _task) {
		finished.add(_task.getUrl());
	}

	@Override
	public void onLoadError(ResTask _task, String _err) {
		errors.add(_task.getUrl());
	}

	@Test
	public void queuedTasksLandInCache() throws Exception {
		try (LocalServer server = new LocalServer(body)) {
			// the same url twice while pending is loaded once
			loader.addTask(new ResTask(server.url("/img/a.png"), 1));
			loader.addTask(new ResTask(server.url("/img/a.png"), 1));
			loader.addTask(new ResTask(server.url("/img/b.png"), 2));
			assertTrue(LocalServer.await(() -> finished.size() == 2));
			// A pause after both tasks finish, so a late second fetch of a.png would still show up
			// in the request count.
			Thread.sleep(200);
			assertEquals(2, server.requests.size());
			assertEquals(2, finished.size());
			for (String url : finished) {
				// The cache path is the cache directory string joined directly to the file name.
				assertArrayEquals(body, Files.readAllBytes(new File(ResLoaderUtil.getCacheDir() + ResLoaderUtil.getCacheFileName(url)).toPath()));
			}
		}
	}

	@Test
	public void notFoundGivesLoadError() throws Exception {
		try (LocalServer server = new LocalServer(body)) {
			server.status = 404;
			loader.addTask(new ResTask(server.url("/missing.png"), 1));
			assertTrue(LocalServer.await(() -> !errors.isEmpty()));
			assertEquals(Collections.singletonList(server.url("/missing.png")), errors);
			assertTrue(finished.isEmpty());
		}
	}

	@Test
	public void cacheFileNameIsUrlHashAndName() {
		String url = "http://downloads.example/pic/cover.big.png";
		// For cover.big.png the name is the url's hashCode, an underscore, and the last path
		// segment without its final extension.
		assertEquals(url.hashCode() + "_cover.big", ResLoaderUtil.getCacheFileName(url));
		// An empty url gives an empty name rather than a hash.
		assertEquals("", ResLoaderUtil.getCacheFileName(""));
	}
}
