/*
 * Tests MoreAppDataManager's config reload and APK url lookup against its shared preferences, and
 * checks that no connection is opened without a network. The reload test routes the code's own
 * config url to a LocalServer through the JVM's HTTP proxy properties. clear then removes those
 * properties and every stored preference, so each test starts from empty.
 */
package com.telsarel.moreapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreAppDataManagerTest {
	static final String DEFAULT_APK = "http://downloads.example/BabyTingPicAudio/MoreApp/babyting.apk";
	/**
	 * The manager is a singleton, so every test works on the same preferences object, and anything
	 * left in it would leak into later tests.
	 */
	final MoreAppDataManager manager = MoreAppDataManager.getInstance().init(RuntimeEnvironment.getApplication());
	final SharedPreferences preferences = manager.preferences;

	@After
	public void clear() {
		preferences.edit().clear().commit();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void reloadFetchesConfigOnlyAfterThreeDays() throws Exception {
		String cfg = "{\"babyTing\":{\"babyTingApk\":\"http://downloads.example/other.apk\"}}";
		try (LocalServer server = new LocalServer(cfg.getBytes("UTF-8"))) {
			// the config url is the code's own: the server is reached as its proxy
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.server.getAddress().getPort()));
			// Two days ago lies inside the three-day window, so reloadCfg must not fetch. Four
			// days ago (twoDaysAgo minus two more days) lies outside it.
			long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
			preferences.edit().putLong("LastReloadTime", twoDaysAgo).commit();
			manager.reloadCfg();
			// A fetch that must not happen has no event to wait for, so a fixed pause gives a
			// wrongly started request time to reach the server.
			Thread.sleep(300);
			assertTrue(server.requests.isEmpty());

			preferences.edit().putLong("LastReloadTime", twoDaysAgo - 2 * 24 * 3600 * 1000L).commit();
			manager.reloadCfg();
			// A finished reload stores a LastReloadTime later than twoDaysAgo, and that is the
			// sign that the fetch is done.
			assertTrue(LocalServer.await(() -> preferences.getLong("LastReloadTime", 0) > twoDaysAgo));
			// Reached as a proxy, the server still sees only the path, and the missing Range
			// header shows as null.
			assertEquals(new URL(MoreAppDataManager.mainCfgUrl).getPath() + " null", server.requests.get(0));
			assertEquals(cfg, preferences.getString("CfgStr", ""));
			assertEquals("http://downloads.example/other.apk", manager.getBabyTingApkUrl());
		}
	}

	@Test
	public void apkUrlFallsBackToDefault() {
		assertEquals(DEFAULT_APK, manager.getBabyTingApkUrl());
		// Unparsable json, a missing key and an empty value must each fall back to the default
		// url; each stored string also serves as the assertion message.
		for (String bad : new String[] { "not json", "{\"babyTing\":{}}", "{\"babyTing\":{\"babyTingApk\":\"\"}}" }) {
			preferences.edit().putString("CfgStr", bad).commit();
			assertEquals(bad, DEFAULT_APK, manager.getBabyTingApkUrl());
		}
	}

	@Test
	public void noConnectedNetworkGivesNoConnection() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		HttpManager.getInstance().init(RuntimeEnvironment.getApplication());
		// HttpManager is initialised first, because without a context it reports a network as
		// present.
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			assertNull(manager.openConnection(MoreAppDataManager.mainCfgUrl));
		} finally {
			shadowOf(cm).setActiveNetworkInfo(network);
		}
	}
}
