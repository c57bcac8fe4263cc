/*
 * Drives ShortCutActivity in Robolectric through opening an installed companion app, installing an
 * APK already on storage, and the ask dialog, whose OK downloads the APK from a LocalServer
 * through MoreAppService. The download tests wait on InstallBabyTingHelper.service, which is set
 * while a download service is in use and cleared when the download ends or is released. They then
 * check the saved APK, its tmp part file, notification 1000 and the installer intent. The helper
 * is a shared singleton, so every test ends by releasing it and joining any download thread.
 */
package com.telsarel.moreapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telsarel.moreapp.downloadapk.BabyTingApkDownLoad;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShortCutActivityTest {
	final Application app = RuntimeEnvironment.getApplication();
	final InstallBabyTingHelper helper = InstallBabyTingHelper.getInstance();
	/**
	 * 200000 bytes, so a held response sends 100000 bytes and the download can be observed half
	 * done.
	 */
	final byte[] apk = new byte[200000];
	/**
	 * The path the downloader writes; its part file is the same path with tmp appended.
	 */
	final File apkFile = new File(BabyTingApkDownLoad.getApkPath("BabyTing"));
	final File tmpFile = new File(apkFile.getPath() + "tmp");

	{
		// Every byte is 7 except a final 9, so a copy that is short or loses its last byte fails
		// assertArrayEquals.
		Arrays.fill(apk, (byte) 7);
		apk[apk.length - 1] = 9;
	}

	@After
	public void release() throws InterruptedException {
		// the helper is a singleton: leave no download behind for the next test
		helper.kpRelease();
		// Waits for a download thread that may still be writing after kpRelease, before the next
		// test touches the same files.
		joinDownload();
	}

	static void joinDownload() throws InterruptedException {
		// Finds download threads among all live threads, since the test holds no reference to
		// them; each join gives up after 10 s.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ApkDownLoadThread) {
				thread.join(10000);
			}
		}
	}

	ShortCutActivity launch() {
		return ShortCutLauncher.launch(app);
	}

	/** Launches with the APK url pointing at server and taps OK on the ask dialog. */
	ShortCutActivity launchAndTapOk(LocalServer server) {
		// Stores a config whose APK url points at the local server, which is the url
		// getBabyTingApkUrl then returns.
		MoreAppDataManager.getInstance().init(app).preferences.edit()
				.putString("CfgStr", "{\"babyTing\":{\"babyTingApk\":\"" + server.url("/babyting.apk") + "\"}}").commit();
		ShortCutActivity activity = launch();
		// The dialog is taken as the latest one shown, so the launch must already have shown it.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_install_ok).performClick();
		return activity;
	}

	void assertInstallerStarted(File file) {
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("application/vnd.android.package-archive", started.getType());
		// The installer receives the APK's absolute path as the intent data.
		assertEquals(file.getAbsolutePath(), started.getData().getPath());
	}

	boolean notificationShown() {
		// Id 1000 is the download progress notification, the same id ShortCutLauncher reads
		// progress from.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000) != null;
	}

	@Test
	public void opensInstalledCompanion() {
		ShortCutLauncher.installCompanion(app, true);
		ShortCutActivity activity = launch();
		assertEquals("com.telsarel.babyting", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void companionWithoutLaunchIntentToasts() {
		ShortCutLauncher.installCompanion(app, false);
		assertTrue(launch().isFinishing());
		assertEquals("快捷方式已失效", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installsDownloadedApk() throws Exception {
		// A BabyTing_1.apk in the save directory counts as a finished download, so the launch
		// installs it without asking.
		File downloaded = new File(BabyTingApkDownLoad.getSaveDir(), "BabyTing_1.apk");
		Files.write(downloaded.toPath(), apk);
		assertTrue(launch().isFinishing());
		assertInstallerStarted(downloaded);
		// no installer on the device
		shadowOf(app).checkActivities(true);
		// With checkActivities on, Robolectric throws when an intent resolves to no activity, so
		// this launch reaches the install failure and must toast.
		assertTrue(launch().isFinishing());
		assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void asksAndCancelFinishes() {
		ShortCutActivity activity = launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		dialog.findViewById(R.id.button_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void okDownloadsAndInstalls() throws Exception {
		try (LocalServer server = new LocalServer(apk)) {
			ShortCutActivity activity = launchAndTapOk(server);
			// The service is captured while it is set, because it is cleared when the download
			// ends and isStoppedBySelf still needs it.
			assertTrue(LocalServer.await(() -> helper.service != null));
			MoreAppService service = helper.service;
			assertTrue(LocalServer.await(() -> helper.service == null));
			assertTrue(activity.isFinishing());
			assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
			// Once the APK is complete, no tmp part file may be left.
			assertFalse(tmpFile.exists());
			assertInstallerStarted(apkFile);
			// The progress notification must be gone once the download is done.
			assertFalse(notificationShown());
			assertTrue(shadowOf(service).isStoppedBySelf());
		}
	}

	@Test
	public void partialDownloadResumesWithRange() throws Exception {
		// A 50000-byte part file makes the download ask for bytes=50000- and append only the
		// remaining 150000 bytes.
		Files.write(tmpFile.toPath(), Arrays.copyOf(apk, 50000));
		try (LocalServer server = new LocalServer(apk)) {
			launchAndTapOk(server);
			assertTrue(LocalServer.await(() -> apkFile.exists() && helper.service == null));
			// Exactly one request, starting at the part file's length.
			assertEquals(Arrays.asList("/babyting.apk bytes=50000-"), server.requests);
			assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
			// a server that ignores Range sends the whole file again
			apkFile.delete();
			Files.write(tmpFile.toPath(), Arrays.copyOf(apk, 50000));
			// The server now answers 200 with all 200000 bytes. The result must still equal apk,
			// so those bytes must not be appended to the 50000 already held.
			server.ignoreRange = true;
			launchAndTapOk(server);
			assertTrue(LocalServer.await(() -> apkFile.exists() && helper.service == null));
			assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
		}
	}

	@Test
	public void serverErrorToastsAndStops() throws Exception {
		try (LocalServer server = new LocalServer(apk)) {
			// Every request now gets 500 and no body.
			server.status = 500;
			launchAndTapOk(server);
			assertTrue(LocalServer.await(() -> helper.service != null));
			MoreAppService service = helper.service;
			assertTrue(LocalServer.await(() -> helper.service == null));
			assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
			assertFalse(notificationShown());
			assertTrue(shadowOf(service).isStoppedBySelf());
			// An error must leave no APK behind.
			assertFalse(apkFile.exists());
		}
	}

	@Test
	public void askWhileDownloadingToastsAndFinishes() throws Exception {
		try (LocalServer server = new LocalServer(apk)) {
			// hold keeps the first download open, so a second launch finds it running and must
			// toast instead of asking again.
			server.hold = true;
			launchAndTapOk(server);
			// Once the server has the request, the download is surely under way.
			assertTrue(LocalServer.await(() -> !server.requests.isEmpty()));
			assertTrue(launch().isFinishing());
			assertEquals("宝贝听听正在下载", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void okWithApkAlreadyDownloadedInstallsIt() throws Exception {
		// A plain activity hosts the dialog. With the APK already present, OK installs it and
		// finishes the host without binding any service.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Files.write(apkFile.toPath(), apk);
		helper.showInstallDialog(host, true, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_install_ok).performClick();
		assertInstallerStarted(apkFile);
		assertTrue(host.isFinishing());
		assertNull(helper.service);
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void releaseStopsDownloadAndKeepsPartialFile() throws Exception {
		try (LocalServer server = new LocalServer(apk)) {
			server.hold = true;
			launchAndTapOk(server);
			// Waits until bytes reach the part file and the notification is up, so the release
			// happens mid-download.
			assertTrue(LocalServer.await(() -> notificationShown() && tmpFile.length() > 0));
			MoreAppService service = helper.service;
			helper.kpRelease();
			assertFalse(notificationShown());
			assertNull(helper.service);
			assertTrue(shadowOf(service).isStoppedBySelf());
			assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
			Thread.sleep(600); // a slow network: the next bytes come after a progress update is due
			// The held response now sends the rest. The stopped download must neither show the
			// notification again nor complete the APK.
			server.release.countDown();
			joinDownload();
			assertFalse(notificationShown());
			assertFalse(apkFile.exists());
			// A part file between empty and full size is kept for a later resume.
			assertTrue(tmpFile.length() > 0 && tmpFile.length() < apk.length);
		}
	}
}
