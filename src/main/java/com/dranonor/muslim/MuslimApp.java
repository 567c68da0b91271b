/*
 * Application class that keeps a static handle to itself, registers notification channels on
 * Android O and later, and prepares two bundled databases on a background thread. The thread
 * unpacks the Quran database from a zipped asset if it is missing, and the geography database if
 * it is missing or its MD5 differs from the expected value. It then sets dataReady, which
 * SplashActivity polls before moving on. A static stack of activities lets callers finish all of
 * them at once.
 */
package com.dranonor.muslim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.ads.MobileAds;
import com.dranonor.muslim.mediaplay.MediaPlayService;
import com.dranonor.muslim.mediaplay.MediaPlayerManager;
import com.dranonor.muslim.notification.NotificationHelper;
import com.dranonor.muslim.util.AssetCopier;
import com.dranonor.muslim.util.FileUtils;
import com.dranonor.muslim.util.Md5Utils;
import com.dranonor.muslim.util.NotificationUtils;
import com.dranonor.muslim.util.ZipUtil;

import java.io.File;
import java.util.Stack;

public class MuslimApp extends Application {
	private static MuslimApp instance;

	private static Stack<Activity> activityStack;
	private static boolean dataReady = false;

	public MuslimApp() {
		// Setting the singleton in the constructor lets getInstance return the application even
		// before onCreate runs.
		MuslimApp.instance = this;

	}

	public static MuslimApp getInstance() {
		return MuslimApp.instance;
	}

	@SuppressLint("MissingPermission")
	@Override
	public void onCreate() {
		super.onCreate();

		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

		// Notification channels exist only from API 26, so older versions skip this block.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create a NotificationChannel
			NotificationUtils.createNotificationChannel(this,
					"ticker");
			NotificationUtils
					.createNotificationChannel(
							this,
							"quran_play");
			NotificationUtils
					.createNotificationChannel(
							this,
							"prayer_time");
			NotificationUtils.createNotificationChannel(this,
					"fm");

		}

		/** 在后台线程中复制数据库 */

		new Thread() {
			@Override
			public void run() {
				File dbFile = new File(
						FileUtils.ensureTrailingSeparator(getFilesDir().getAbsolutePath())
								+ "quran_v2.db");

				// When the v2 database is missing, any v1 file is deleted and v2 is unpacked from
				// its zipped asset.
				if (!dbFile.exists()) {
					String desPath = FileUtils
							.ensureTrailingSeparator(getFilesDir().getAbsolutePath());
					File oldDbFile = new File(desPath + "quran_v1.db");
					if (oldDbFile.exists()) {
						oldDbFile.delete();
					}
					AssetCopier.copyAsset("quran_v2.zip", desPath
							+ "quran_v2.zip");
					ZipUtil.extractZip(desPath + "quran_v2.zip", desPath
							+ "quran_v2.db");
				}

				// 地理数据库
				dbFile = new File(FileUtils.ensureTrailingSeparator(
						getFilesDir().getAbsolutePath()) + "geography.db");
				if (!dbFile.exists()) {
					String desPath = FileUtils
							.ensureTrailingSeparator(getFilesDir().getAbsolutePath());
					AssetCopier.copyAsset("geography.zip", desPath
							+ "geography.zip");
					ZipUtil.extractZip(desPath + "geography.zip", desPath
							+ "geography.db");
				} else {
					// 校验md5
					String md5 = Md5Utils.fileMd5(dbFile);
					// An existing geography database whose hash differs, compared
					// case-insensitively, is deleted and unpacked again.
					String rightmd5 = "7046B5F15BA7E7A180697629853C0316";
					if (!md5.equalsIgnoreCase(rightmd5)) {
						dbFile.delete();
						String desPath = FileUtils
								.ensureTrailingSeparator(getFilesDir()
										.getAbsolutePath());
						AssetCopier.copyAsset("geography.zip", desPath
								+ "geography.zip");
						ZipUtil.extractZip(desPath + "geography.zip", desPath
								+ "geography.db");
					}

				}
				// Set only after both database checks; an exception thrown before this line leaves
				// it false.
				dataReady = true;

			}
		}.start();

	}

	public static boolean isDataReady() {
		return dataReady;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Releases the playback service, stops it, and cancels notifications with ids 1000, 2000
		// and 1002.
		MediaPlayerManager.getInstance(instance).releaseService("quran");
		stopService(new Intent(this, MediaPlayService.class));
		NotificationHelper.getInstance(instance).cancelNotification(1000);
		NotificationHelper.getInstance(instance).cancelNotification(2000);
		NotificationHelper.getInstance(instance).cancelNotification(1002);
	}

	/**
	 * 
	 * 描述：记录启动的Activity
	 */
	public static void addActivity(Activity activity) {
		// The stack is created lazily and holds each activity at most once.
		if (activityStack == null)
			activityStack = new Stack<Activity>();
		if (!activityStack.contains(activity))
			activityStack.add(activity);
	}

	/**
	 * 
	 * 描述：移除活动的Activity
	 */
	public static void removeActivity(Activity activity) {
		// Requires that addActivity ran first, since the stack stays null until then.
		activityStack.remove(activity);
	}

	/**
	 * 
	 * 描述：获取活动Activity的队列
	 */
	public static Stack<Activity> getActivityStack() {
		return activityStack;
	}

	/**
	 * 
	 * 描述：结束所有的Activity
	 * 
	 */
	public static void finishAllActivities() {
		// Finishes every recorded non-null activity in insertion order, then empties the stack.
		if (activityStack != null) {
			int size = activityStack.size();

			for (int i = 0; i < size; i++) {
				if (null != activityStack.get(i)) {
					activityStack.get(i).finish();
				}
			}
			activityStack.clear();
		}
	}

}
