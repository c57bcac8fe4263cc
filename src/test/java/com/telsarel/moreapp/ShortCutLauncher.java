/*
 * Launches ShortCutActivity once, as a launcher would, and prints what a person would see, so a
 * run can be judged from its output. After the launch and an optional tap, it spins the main
 * looper and prints each new toast and each change of the download notification's progress. This
 * goes on until the helper's service is cleared or five minutes pass. It then lists every started
 * activity intent with its file's size. launch and installCompanion are shared with
 * ShortCutActivityTest.
 */
package com.telsarel.moreapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;

import com.telsarel.moreapp.downloadapk.BabyTingApkDownLoad;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs ShortCutActivity in Robolectric as the launcher would, doing only what the device
 * and the user would. Properties: companion=launchable|nolaunch (com.telsarel.babyting installed, with
 * or without a launch activity), apk=FILE (placed as the downloaded APK), tap=ok|cancel (on the dialog).
 */
@RunWith(RobolectricTestRunner.class)
public class ShortCutLauncher {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String companion = System.getProperty("companion");
		if (companion != null) {
			installCompanion(app, companion.equals("launchable"));
		}
		if (System.getProperty("apk") != null) {
			// Copies to the path the download writes, so the activity treats the APK as already
			// downloaded; Files.copy throws if a file is already there.
			Files.copy(new File(System.getProperty("apk")).toPath(), new File(BabyTingApkDownLoad.getApkPath("BabyTing")).toPath());
		}
		System.out.println("external storage: " + Environment.getExternalStorageDirectory());

		Activity activity = launch(app);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A launch that opens the companion or installs at once shows no dialog, and then tap is
		// ignored.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("screen: dialog with buttons [" + text(dialog, R.id.button_install_ok) + "] [" + text(dialog, R.id.button_cancel) + "]");
			String tap = System.getProperty("tap");
			if (tap != null) {
				System.out.println("tap: " + tap);
				// Any tap value other than ok taps cancel.
				dialog.findViewById(tap.equals("ok") ? R.id.button_install_ok : R.id.button_cancel).performClick();
			}
		}
		System.out.println("activity finished: " + activity.isFinishing());

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		InstallBabyTingHelper helper = InstallBabyTingHelper.getInstance();
		int lastProgress = -1;
		int toasts = 0;
		// Five minutes leaves room for a full APK download.
		long end = System.currentTimeMillis() + 300000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			// Prints the latest toast whenever the count has grown, so two toasts within one 20 ms
			// pass show only the second.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			Notification notification = shadowOf(notifications).getNotification(1000);
			if (notification != null) {
				// Inflates the notification's RemoteViews against the app to read the progress
				// bar's current value.
				ProgressBar bar = notification.contentView.apply(app, null).findViewById(R.id.progress_horizontal);
				// Only changes are printed, so each percentage appears once.
				if (bar.getProgress() != lastProgress) {
					lastProgress = bar.getProgress();
					System.out.println("notification: progress " + lastProgress + "%");
				}
			} else if (lastProgress >= 0) {
				System.out.println("notification: removed");
				lastProgress = -1;
			}
			Thread.sleep(20);
		} while (helper.service != null && System.currentTimeMillis() < end);
		System.out.println("activity finished: " + activity.isFinishing());

		// Drains the queue of started activities, since getNextStartedActivity removes each intent
		// it returns.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
			System.out.println("started: " + started);
			if (started.getData() != null) {
				System.out.println("  file: " + started.getData().getPath() + " (" + new File(started.getData().getPath()).length() + " bytes)");
			}
		}
	}

	/** Starts ShortCutActivity with the intent that the launcher gives it. */
	static ShortCutActivity launch(Application app) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, ShortCutActivity.class);
		return Robolectric.buildActivity(ShortCutActivity.class, intent).setup().get();
	}

	/** Installs com.telsarel.babyting, with or without a launch activity. */
	static void installCompanion(Application app, boolean launchable) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.telsarel.babyting";
		// Installs a package with no activities. Only launchable adds a MAIN/LAUNCHER activity,
		// which gives the package a resolvable launch intent.
		shadowOf(app.getPackageManager()).installPackage(info);
		if (launchable) {
			ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		}
	}

	static CharSequence text(Dialog dialog, int id) {
		return ((Button) dialog.findViewById(id)).getText();
	}
}
